/*
 * Receives the item index where a LoopView comes to rest; in loop mode it is already wrapped into
 * 0..size-1.
 */
package com.melrotro.android.vibyte.ui.View.wheelview;

/**
 * LoopView 滚动停止时回调选中项的下标。
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
