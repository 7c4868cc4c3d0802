package com.melrotro.android.vibyte.update.d20;

public interface D20ProgressListener {

    /**
     * 数据更新开始
     */
    void onD20ProcessStart();

    /**
     * 更新错误
     * @param error
     */
    void onError(String error);

    /**
     * 更新进度
     * @param progress
     */
    void onProgressChanged(int progress, int error);

    /**
     * 更新完成
     */
    void onD20Completed();

}
