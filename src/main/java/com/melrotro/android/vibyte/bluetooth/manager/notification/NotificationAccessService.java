/*
 * Listens for posted status bar notifications, pulls each one's text and title, and logs them when
 * both are present. When the text and title contain two fixed phrases, it sets the DFU-complete
 * flag in DfuStatusStore, and then it hands every notification to the NotificationMessageManager
 * singleton. Any exception during this is caught and logged. The other lifecycle callbacks only
 * log and defer to the framework.
 */
package com.melrotro.android.vibyte.bluetooth.manager.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.melrotro.android.vibyte.database.DfuStatusStore;

public class NotificationAccessService extends NotificationListenerService {
	 /**
	  * Public mutable statics hold one value per process, shared by every caller.
	  */
	 public static boolean BLUTOOTH_CONNECT_STATUS = false;
	 public static boolean CAN_SEND_MESSAGE = true;
	 public static final String ACTION_NEW_MESSAGESS = "com.nordicsemi.nrfUART.NEW_MESSAGE";
	 

	public void onCreate() {

		super.onCreate();
		android.util.Log.e("<通知监听服务>", "onCreate");
      
	}


	public int onStartCommand(Intent intent, int flags, int startId) {
		android.util.Log.e("<通知监听服务>", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);

	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		android.util.Log.e("<通知监听服务>", "onStart");

	}

	public IBinder onBind(Intent intent) {
		android.util.Log.e("<通知监听服务>", "onBind");
		return super.onBind(intent);
	}

	public boolean onUnbind(Intent intent) {
		android.util.Log.e("<通知监听服务>", "onUnbind");
		return super.onUnbind(intent);
	}
    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";
    public static boolean IS_UPDATE_MESSAGE = false;
    
    /**
     * Notification.extras came in API 19; this annotation only silences lint and adds no runtime
     * check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
	public void onNotificationPosted(StatusBarNotification sbn) {
    	try {

            // The text and title extras may be any CharSequence, or missing (null).
            CharSequence csText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
    		CharSequence csTitle = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
            String strText = csText != null ? csText.toString() : null;
    		String strTitle = csTitle != null ? csTitle.toString() : null;
        	String packege = sbn.getPackageName();
            if (strText!= null && strTitle!=null) {
            	
            	logNLS("<收到新的通知>------------------------------------");	
            	logNLS("<收到新的通知>--------packege = "+ packege);	
            	logNLS("<收到新的通知>--------strText = "+strText+" strTitle = "+strTitle);
            	logNLS("<收到新的通知>------------------------------------");
            }

            // contains is case-sensitive: a title of "Done" with the phrase in the text sets the
            // flag, but a title of "done" does not.
            if( strText != null && strTitle != null &&
            	( strText.contains("Application has been send successfully")) &&  
            	( 	strTitle.contains("Done")	  ))
            {
            	// Only ever set to true here; nothing in this class resets it.
            	DfuStatusStore.getInstance(getApplication()).setDfuComplete(true);
            }
            
            // Reached for every notification, whatever the package.
            NotificationMessageManager.getInstance(getApplication()).sendNotifycationMessage(sbn);
            
            
   } catch (Exception e) {
       // Catching every Exception keeps one bad notification from escaping into the framework
       // callback.
       android.util.Log.e("MyNotificationListen...", "onNotificationPosted failed", e);
   }
        }	 

	/**
	 * Removals are only logged, not forwarded.
	 */
	public void onNotificationRemoved(StatusBarNotification sbn) {
		logNLS("onNotificationRemoved()---------------3 onNotificationRemoved");
		logNLS("removed...");
	}
 
    private static void logNLS(String s) {
        android.util.Log.e("MyNotificationListen...", s);
    }
    
}
