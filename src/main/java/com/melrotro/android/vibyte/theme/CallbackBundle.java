package com.melrotro.android.vibyte.theme;

/**
 * 回调接口
 *
 */
public interface CallbackBundle
{
	/**
	 * 回调方法
	 * @param name 		所选文件名称
	 * @param path 		所选文件路径
	 */
    public void callback(String name , String path);
}
