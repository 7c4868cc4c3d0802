/*
 * Lets the user pick a theme .bin file, previews an image found beside it, starts the upload
 * service and mirrors upload progress in the UI. The scan button opens a FileSelectView in a
 * dialog; its callback stores the chosen path in ThemeActivity.themeFilePath and shows the start
 * button once a preview image is found. The start button, gated by ThemeActivity.isSetting and the
 * Bluetooth connection, stores a size from FileHandler in ThemeUploadPrefs and starts
 * ThemeService. Start, progress, finish and error broadcasts drive the progress display and reset
 * isSetting and the scan button.
 */
package com.melrotro.android.vibyte.theme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CustomizeThemeFragment extends Fragment{

	private static int openfileDialogId = 0;
	
	String TAG = "CustomizeThemeFragment";
	View contentView;

	boolean istarted = false;
	
	ProgressBar progressBar;
	TextView startTv,progressTv;
	LinearLayout progressLayout ;
	Button scanBt;
	ImageView themeIv1;
	Dialog dialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationAccessService.IS_UPDATE_MESSAGE = true;
        // Registered on the activity in onCreate, so broadcasts update this fragment for its whole
        // life, not only while its view is shown; onDestroy unregisters it through the same
        // activity.
        getActivity().registerReceiver(themeUpdateReceiver, makeGattUpdateIntentFilter());
	}
	
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// The view is inflated once and kept across view recreation; the lookups and listeners
		// below still run on every onCreateView call.
		if(contentView == null){
			contentView = inflater.inflate(R.layout.activity_theme_customize, null);
		}

		progressTv = (TextView) contentView.findViewById(R.id.theme_progress_tv);
		startTv = (TextView) contentView.findViewById(R.id.theme_start_tv);
		progressLayout = (LinearLayout) contentView.findViewById(R.id.theme_progress_layout);

		progressBar = (ProgressBar) contentView.findViewById(R.id.theme_progressbar);
		progressBar.setMax(100);
		progressBar.postInvalidate();
		
		themeIv1 = (ImageView) contentView.findViewById(R.id.theme_iv_1);

  		startTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts only when no upload is in progress, Bluetooth is connected and a file has
				// been chosen; each failed gate shows its own toast. isAsset is cleared before the
				// path check, so it is false even when no file was chosen.
				if (!ThemeActivity.isSetting) {
					if (SJJLApplication.application.getService().hasConnectBluetooth()) {
						ThemeActivity.isAsset = false;
  						if (ThemeActivity.themeFilePath == null) {
							Toast.makeText(getActivity(), "没有找到主题文件！", Toast.LENGTH_SHORT).show();
  						} else {
  							startUpdateEvent();
  						}
					}else{
						Toast.makeText(getActivity(), "没有连接蓝牙！" , Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), "正在设置请稍等。。。", Toast.LENGTH_SHORT).show();
				}
			}
		});
  		
  		
  		scanBt = (Button) contentView.findViewById(R.id.customize_scan_bt);
  		scanBt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Restores the start button's enabled look and label before each new pick, undoing
				// the grey in-progress state from startUpdateEvent and any earlier result text.
				startTv.setText("设置");
				startTv.setTextColor(Color.WHITE);
				startTv.setEnabled(true);
				startTv.setBackgroundColor(getResources().getColor(R.color.colorHeadBg));

				Map<String, Integer> images = new HashMap<String, Integer>();  
				images.put("/storage/emulated/0/", R.mipmap.filedialog_root);
				images.put("..", R.mipmap.filedialog_folder_up); 
				images.put(".", R.mipmap.filedialog_folder);
				images.put("bin", R.mipmap.filedialog_binfile);
				images.put("", R.mipmap.filedialog_root);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				FileSelectView fileSelectView = new FileSelectView(getActivity(), openfileDialogId, new CallbackBundle() {
					
					@Override
					public void callback(String name, String path) {
						
						// dialog is assigned below before show, so it is set by the time a file is
						// picked.
						if(dialog!=null){
							dialog.dismiss();
						}
						ThemeActivity.themeFilePath = path;

						Log.e(TAG , "================>   select      name = " + name);
						Log.e(TAG , "================>   select      path = " + path);
						
						// 文件名按字面切分，得到所在文件夹
						String[] args = path.split(Pattern.quote(name));
						// For example path "/storage/emulated/0/themes/a.bin" with name "a.bin"
						// leaves args[0] as "/storage/emulated/0/themes/"; if the name also occurs
						// earlier in the path, the folder is cut at that first occurrence.
						String rootPath = args[0];
						Log.e(TAG , "================>   select      rootPath = " + rootPath);
						

						File[] files = null;
						try {
							// listFiles returns null when the path is not a readable directory;
							// files.length then throws, the catch logs it, and files stays null so
							// no preview is searched.
							files = new File(rootPath).listFiles();
							Log.e(TAG , "================>   select      files length  = " + files.length);
						} catch (Exception e) {

							Log.e(TAG , "================>   select      files error:  = " + e.toString());
						}
						String imagePath = null ;
						if(files != null){
				            // The first image file in listFiles order becomes the preview; that
				            // order is not guaranteed, so with several images any of them may be
				            // chosen.
				            for (File file : files) {
				                
								if (file.isFile()){
									Log.e(TAG , "================>   select      list file => " + file.getPath());
									String name2 = file.getName();
									String pr2=(name2.toLowerCase());
									// For example "BG.PNG" gives suffix "png"; names without a dot
									// get an empty suffix and are skipped.
									int pos = pr2.lastIndexOf('.');//后缀名统一转为小写
									String suffix = "";
									if (!(pos < 0)){
										suffix = pr2.substring(pos + 1);
									}
									Log.e(TAG , "================>   select      list suffix => " + suffix);
					                if (suffix.length()>0)
					                {
					                	if ( suffix.equals("png") || suffix.equals("jpg") || suffix.equals("jpeg") ||suffix.equals("bmp")){
					                		imagePath = file.getPath();
					                		break;
					                	}
					                }
								}

				            }
						}
						// The start button is made visible only when a preview image was found,
						// though themeFilePath is already set either way; decodeFile returns null
						// for an undecodable image, which leaves the preview empty.
						if (imagePath != null) {
							Log.e(TAG , "================>   select      imagePath = " + imagePath);
							Bitmap bm1 = BitmapFactory.decodeFile(imagePath);
							themeIv1.setImageBitmap(bm1);
							startTv.setVisibility(View.VISIBLE);
						}else{
							Log.e(TAG , "================>   select      imagePath = null ");
						}
		            	
					}
				}, ".bin;", images);  
				builder.setView(fileSelectView);  
				dialog = builder.create();  
				dialog.setTitle("请在传入的文件夹中点击选择.bin文件");
				dialog.show();
			}
  		});
		
  		return contentView;
  		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        NotificationAccessService.IS_UPDATE_MESSAGE = false;
        try {
            getActivity().unregisterReceiver(themeUpdateReceiver);//蓝牙消息接收器
        } catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
	}
	
	
	private final BroadcastReceiver themeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // isSetting makes the start button refuse new taps, and the scan button stays disabled
            // until finish arrives.
            if (action.equals("com.melrotro.android.vibyte.theme.upload.start")) {
      			progressLayout.setVisibility(View.VISIBLE);
      			scanBt.setEnabled(false);
      			ThemeActivity.isSetting = true;
            	Log.e(TAG , "theme开始上传");
            } else if (action.equals("com.melrotro.android.vibyte.theme.upload.progress")) {
            	// The extra is a percentage string: "42" shows "42%" and fills 42 of the bar's
            	// 100; a non-numeric value still shows as text but sets the bar to 0.
            	String packnum = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
            	Log.e(TAG , "theme上传进度:" + packnum);
	  			progressTv.setText(packnum + "%");
	  			int pnum = 0;
	  			try {
					pnum = Integer.parseInt(packnum); 
				} catch (Exception e) {
				}
	  			progressBar.setProgress(pnum);
	  			progressBar.postInvalidate();

            } else if (action.equals("com.melrotro.android.vibyte.theme.upload.finish")) {
            	ThemeActivity.isSetting = false;
            	scanBt.setEnabled(true);
            	String packnum = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
            	// A finish extra of "0" means success; any other value is treated as a failure and
            	// shown as the error code. Both branches hide the start button and progress, so
            	// the button returns only after a new pick with a preview image.
            	if (packnum.equals("0")) {
                	Log.e(TAG , "theme上传完成！！！");
                	ToastUtil.getInstance(getActivity()).showSuccess("主题设置成功!");
        			startTv.setText("设置成功");
        			startTv.setVisibility(View.GONE);
        			progressLayout.setVisibility(View.GONE);
				} else {
                	Log.e(TAG , "theme上传失败！！！");
                	ToastUtil.getInstance(getActivity()).showError("主题设置失败!");
        			startTv.setText("设置失败");
        			startTv.setVisibility(View.GONE);
        			progressLayout.setVisibility(View.GONE);
        			Toast.makeText(getActivity(), "theme上传失败,请重新升级！ 错误码："+packnum, Toast.LENGTH_SHORT).show();
				}
            } else if (action.equals("com.melrotro.android.vibyte.theme.upload.error")) {
            	// The error broadcast is only logged; it does not change isSetting or the buttons.
            	Log.e(TAG , "theme上传错误！！！");
            }
        }
    };
    

    private void startUpdateEvent() {
		if (!istarted) {
				int length = FileHandler.getInstance().getAvailableSize(ThemeActivity.themeFilePath, ThemeActivity.isAsset);
	  			ThemeUploadPrefs.getInstance(getActivity()).setTotalSize(length);
			startTv.setEnabled(false);
			startTv.setText("正在设置");
			startTv.setTextColor(Color.WHITE);
			startTv.setBackgroundColor(Color.GRAY);
			Log.e(TAG, "开始运行！");
			startUpdate();
		}else{
			Log.e(TAG, "已经打开！");
		}
    }
    
    void startUpdate() {
		// After this the fragment learns of the upload only through the four broadcasts registered
		// below.
		getActivity().startService(new Intent(getActivity(), ThemeService.class));
    }
    
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.theme.upload.start");
        intentFilter.addAction("com.melrotro.android.vibyte.theme.upload.progress");
        intentFilter.addAction("com.melrotro.android.vibyte.theme.upload.finish");
        intentFilter.addAction("com.melrotro.android.vibyte.theme.upload.error");
        return intentFilter;
    }
	
}
