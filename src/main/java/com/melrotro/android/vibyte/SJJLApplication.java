/*
 * Sets up process-wide state when the app process starts. It binds the Bluetooth UART service and
 * the message/phone service, registers an SMS content observer and a screen/time-tick receiver,
 * and configures the image loader. Once the UART service connects and initializes, a BLE message
 * manager is built on it, a GATT status receiver is registered, and a reconnect is tried if a
 * stored device exists. When services are discovered, a pooled task waits two seconds and queues
 * an initial record; on disconnect the shared connection flag is cleared. Other classes reach this
 * state through the static application field, the shared thread pool and getService().
 */
package com.melrotro.android.vibyte;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleTestCommandManager;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.SendHandler;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.base.BleMessageManagerBase;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.BaseRecord;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.bluetooth.manager.notification.base.NotificationServiceRestarter;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.receiver.DynamicSystemReceiver;
import com.melrotro.android.vibyte.receiver.SmsContentObserver;
import com.melrotro.android.vibyte.service.MessagePhoneService;
import com.melrotro.android.vibyte.service.UartService;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.storage.UserConfig;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SJJLApplication extends MultiDexApplication{
	private static final String TAG = "SJJLApplication";
	public static boolean hasListenMsgSport = false;
	public static boolean hasListenMsgDevice = false;
	public static boolean hasMute = false;

	public static boolean isTipUpdate = false;
	public static boolean isTipDfuUpdate = false;


	/**
	 * Assigned in onCreate, so it stays null until the application object has been created.
	 */
	public static SJJLApplication application;
	DynamicSystemReceiver dynamicSystemReceiver;

	@Override
	public void onCreate(){
		super.onCreate();

		Log.e(TAG, "-----------> 步幅 ：" + UserConfig.getInstance(this).getStepLength());
		BleTestCommandManager.testEnabled = false;
		// Published early in onCreate so other classes can reach the application through this
		// static field.
		application = this;

		ErrorReporter.report(application, TAG, "onCreate()", "app使用记录！");

		// Binding is asynchronous. mService stays null until mServiceConnection.onServiceConnected
		// runs, so a connectService call made before then only logs.
		initService();
		bindService(new Intent(this, MessagePhoneService.class), messagePhoneConnection, Context.BIND_AUTO_CREATE);

		// Guarded because the field is public and static and is also created lazily in the GATT
		// receiver; three threads run the background send tasks.
		if(fixedService==null) {
			fixedService = Executors.newFixedThreadPool(3);
		}

		NotificationServiceRestarter.restartService(this);

		String username = "sjjl_"+AccountPrefs.getInstance(this).getPhone();
		String password = AccountPrefs.getInstance(this).getPassword();

		//注册短信接收监听
		Handler smsHandler = new Handler() {
			public void handleMessage(Message msg) {
			}
		};
		// The handler ignores every message, so anything the observer posts to it is dropped.
		SmsContentObserver smsContentObserver = new SmsContentObserver(this,smsHandler);
		Uri uri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(uri, true, smsContentObserver);

		// Screen on/off and time-tick broadcasts are delivered only to receivers registered at
		// runtime, so this receiver is registered in code.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_TIME_TICK);
		dynamicSystemReceiver = new DynamicSystemReceiver();
		registerReceiver(dynamicSystemReceiver,filter);

		initImageLoader(this);

	}

	@Override
	public void onTerminate() {
		Log.e(TAG,"onTerminate");
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		Log.e(TAG,"onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.e(TAG,"onTrimMemory level="+level);
		super.onTrimMemory(level);
	}


    /**
     * 蓝牙连接服务
     */
    private UartService mService = null;

	/**
	 * Shared as a public static and created on first need with three threads.
	 */
	public static ExecutorService fixedService=null;

    private void initService(){
        //bluetoohj 服务
        bindService(new Intent(this, UartService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

	/**
	 * Set only after the UART service initializes, and built from the same instance that
	 * getService() returns.
	 */
	BleMessageManagerBase messageManager;
	MessagePhoneService messagePhoneService = null;


	ServiceConnection checkConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName classname, IBinder service) {
			// Called when the connection with the service is established
			Log.e(TAG, "onServiceConnected");
		}

		public void onServiceDisconnected(ComponentName classname) {
			// Called when the connection with the service disconnects unexpectedly
			Log.e(TAG, "onServiceDisconnected");
		}
	  };


	ServiceConnection messagePhoneConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName classname, IBinder service) {
			// Called when the connection with the service is established
			Log.e(TAG, "onServiceConnected");

			// The cast to the local binder type works only when the service runs in this same
			// process.
			messagePhoneService = ((MessagePhoneService.ServiceIBinder) service).getService();

			// Lets the service register its receiver against the application context.
			messagePhoneService.registerReceiver(SJJLApplication.this);
		}

		public void onServiceDisconnected(ComponentName classname) {
			// Called when the connection with the service disconnects unexpectedly
			Log.e(TAG, "onServiceDisconnected");
		}
	  };


    //UART service connected/disconnected
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((UartService.LocalBinder) rawBinder).getService();
            Log.d(TAG, "onServiceConnected mService= " + mService);
            Log.d(TAG,"服务已连接");
            // If initialize fails, no message manager or GATT receiver is set up and no reconnect
            // is tried, but mService is still kept.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }else{
				messageManager = BleMessageManager.getInstance(getService());

				// Registered only after initialization succeeds, so GATT events are handled only
				// for an initialized service.
				registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());

				//尝试重新连接
				if(DevicePrefs.getInstance(SJJLApplication.this).isDeviceAdded()&&DevicePrefs.getInstance(SJJLApplication.this).loadDevice()!=null){
					// Reconnects only when a device is both marked added and loadable. A cleared
					// or missing record skips this step.
					connectService(DevicePrefs.getInstance(SJJLApplication.this).loadDevice().getAddress());
				}
            }


        }

        public void onServiceDisconnected(ComponentName classname) {
        		Log.d(TAG,"服务已断开");
        		// Clearing the reference makes connectService log instead of calling into a
        		// service that is gone.
        		mService = null;
        }
    };

	public UartService getService(){
		return mService;
	}

	/**
	 * 尝试连接目标设备
	 * @param address
	 */
	public synchronized void connectService(String address){
		// Synchronized on the application, so two callers cannot call connect at the same time.
		// Connection exceptions are caught and logged rather than thrown, and the address appears
		// only in the failure log.
		if(mService != null){
			try{
				mService.connect();

			}catch (Exception e){
				Log.e(TAG,"蓝牙连接失败 error : "+e.toString());
			}
			
		}else{
			Log.e(TAG,"mService == null   连接服务失败 !!!! deviceAddress="+address);
		}
	}

	/**
	 * Forgets the stored device first, so the reconnect in mServiceConnection will not run for it
	 * on the next service connection. It then clears the shared connection flag and disconnects.
	 */
	public void disconnectService(){
		try{
			if(DevicePrefs.getInstance(SJJLApplication.this).isDeviceAdded()){
				DevicePrefs.getInstance(SJJLApplication.this).clearDevice();
				NotificationAccessService.BLUTOOTH_CONNECT_STATUS = false;
			}

	    	if(mService != null){
	    		mService.disconnect();
	    	}

		}catch(Exception e){
			Log.e(TAG,"disconnectService error : "+e.toString());
		}
	};

    /**
     * 关闭服务
     */
	public void onDestroy() {

		// Receivers are unregistered before the UART binding is dropped. All steps share one try
		// block, so the first exception skips the remaining steps without logging.
		try{
			Log.e(TAG,"application 关闭了!");
			unregisterReceiver(dynamicSystemReceiver);
			unregisterReceiver(UARTStatusChangeReceiver);
			unbindService(mServiceConnection);
			mService.stopSelf();
			mService= null;
			unbindService(checkConnection);



		}catch(Exception e){}
	}
    
    /**
     * Only these two actions reach UARTStatusChangeReceiver, and they must match the strings
     * compared in its onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {

				if(fixedService==null) {
					fixedService = Executors.newFixedThreadPool(3);
				}
				// The task runs on a pool thread, so the two-second sleep does not block the
				// broadcast thread.
				fixedService.execute(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);

							// Record with channel 1, code 255 and version 3, stamped with the
							// current time, is handed to SendHandler's queue rather than written
							// directly.
							BaseRecord baseRecord = new BaseRecord();
							baseRecord.setChannel(1);
							baseRecord.setCode(255);
							baseRecord.setVersion(3);
							baseRecord.setTimestamp(System.currentTimeMillis());

							SendHandler.getInstance().enqueueController(baseRecord);
						}catch (Exception e){
							Log.e(TAG,"UARTStatusChangeReceiver-> onReceive  error:"+e.toString());
						}

					}
				});

			}  else if(action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")){
				// Only the shared flag is cleared here. The stored device and mService are kept,
				// so a later connectService can reconnect.
				NotificationAccessService.BLUTOOTH_CONNECT_STATUS = false;
			}

		}
	};

	/**
	 * Caps decoded images at 480x800 in memory and keeps one size per image. It holds up to 2 MB
	 * in a frequency-limited memory cache and stores files under MD5 names in an unlimited disk
	 * cache. The newest queued task loads first (LIFO), with a 5 s connect timeout and a 30 s read
	 * timeout.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,"imageloader/Cache");
		ImageLoaderConfiguration config =
				new ImageLoaderConfiguration.Builder(context)
						.memoryCacheExtraOptions(480, 800)
						.threadPoolSize(3)
						.threadPriority(3)
						.denyCacheImageMultipleSizesInMemory()
						.diskCacheFileNameGenerator(new Md5FileNameGenerator())
						.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
						.memoryCacheSize(2 * 1024 * 1024)
						.diskCacheSize(50 * 1024 * 1024)
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.diskCache(new UnlimitedDiskCache(cacheDir))
						.imageDownloader(new BaseImageDownloader(context, 5000, 30000))
						.writeDebugLogs()
						.build();

		// Must run before any ImageLoader display call, which is why onCreate calls it.
		ImageLoader.getInstance().init(config);
	}

}
