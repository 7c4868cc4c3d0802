/*
 * Shared base for the updaters: holds the Context used for broadcasts and compares dotted version
 * strings. Both broadcast helpers put their payload as a string under the same extra key.
 */
package com.melrotro.android.vibyte.update2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 功能：下载基类
 */
public abstract class UpdateBase {

    String tag = "UpdateBase";

    protected Context context;

    protected UpdateBase(Context context){
        this.context = context;
    }

    protected void broadcastStatus(String action,int status){
        final Intent intent = new Intent(action);
        // The status is sent as text, for example 0 becomes "0", so receivers read a String extra
        // for both helpers.
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", String.valueOf(status));
        context.sendBroadcast(intent);
    }
    protected void broadcast(String action,String data){
        final Intent intent = new Intent(action);
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", data);
        context.sendBroadcast(intent);
    }

    /**
     * 判断最新版本号是不是比当前版本号更新
     * @param newVersionCode 服务器最新版本号 如 1.3.5
     * @param installedVersionCode 当前版本号
     */
    public boolean isNewerVersion(String newVersionCode, String installedVersionCode){

        boolean result = false;

        // Null, empty or single-space input on either side means not newer.
        if (null == newVersionCode  || newVersionCode.equals("")
                  || newVersionCode.equals(" ")) {
            return result;
        }
        if (installedVersionCode == null || installedVersionCode.equals("")
                || installedVersionCode.equals(" ")){
            return result;
        }
        try {
            Log.e(tag,"版本比较 : "+newVersionCode+"<---->"+installedVersionCode);

            String[] newVersionArray = newVersionCode.split("\\.");

            String[] currentVersionArray = installedVersionCode.split("\\.");
            // Segment counts must match: "1.3" against "1.3.0" returns false.
            if (newVersionArray == null || currentVersionArray ==null || newVersionArray.length == 0
                    || currentVersionArray.length == 0 || (newVersionArray.length != currentVersionArray.length)){
                return result;
            }
            boolean canUpdate = false;
            // Compares segment by segment from the left, and the first unequal segment decides; if
            // all segments are equal, canUpdate stays false. Example: "1.3.5" vs "1.2.9": 1 equals
            // 1, then 3 > 2 gives true.
            for (int i = 0;i<newVersionArray.length;i++){
                if (Integer.parseInt(newVersionArray[i]) > Integer.parseInt(currentVersionArray[i])){
                    canUpdate = true;
                    break;
                }else{
                    if (Integer.parseInt(newVersionArray[i]) < Integer.parseInt(currentVersionArray[i])){
                        canUpdate = false;
                        Log.e(tag,"不需要更新");
                        break;
                    }
                }
            }
            if(canUpdate){
                result = true;
                Log.e(tag,"需要更新");
            }
        } catch (Exception e) {
            // A non-numeric segment such as "1.3b" makes parseInt throw; the catch logs it and the
            // method returns false.
            Log.e(tag, "版本比较失败 : " + newVersionCode + "<---->" + installedVersionCode, e);
        }

        return result;

    }

}
