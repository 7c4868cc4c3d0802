/*
 * Base fragment with a back-key hook that does nothing unless overridden, and a helper that sets
 * the head title inside a given root view when that view exists.
 */
package com.melrotro.android.vibyte.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;

/**
 * MenuActivity 各标签页的基类。
 */
public class BaseFragment extends Fragment {

    /** MenuActivity 收到返回键时调用当前标签页的这个方法 */
    public void onKeyBack() {
    }

    public void setHeadText(View root, String text) {
        TextView tv = (TextView) root.findViewById(R.id.head_text);
        if (tv != null) {
            tv.setText(text);
        }
    }
}
