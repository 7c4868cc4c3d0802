/*
 * Shows and edits the signed-in user's profile page inside the menu activity. onCreateView
 * inflates the layout once, finds the views and shows the head picture. The picture comes from the
 * app files directory, or it is loaded and downloaded from the server when only a name is known.
 * onResume fills the location and profile fields each time the page is shown, so it relies on the
 * views that onCreateView found. Tapping the head runs a picture flow: selectPicture opens a
 * gallery or camera activity, a crop activity follows, and onActivityResult routes each result by
 * request code to dealBitmap, which saves and uploads the picture. That flow shares state through
 * imageUri, tempFile and the static PHOTO_SAVE_NAME, so selectPicture must run before any result
 * that reads them.
 */
package com.melrotro.android.vibyte.ui.user;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.SendHandler;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.BaseRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.WeightRecord;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.database.DatabaseHelper2;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.ui.BaseFragment;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.MenuActivity;
import com.melrotro.android.vibyte.ui.camara_gallary.CircleImageView;
import com.melrotro.android.vibyte.ui.login.LoginActivity;
import com.melrotro.android.vibyte.util.NetworkUtils;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.TimeUtils;
import com.melrotro.android.vibyte.weather.WeatherPrefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserFragment extends BaseFragment {
    ImageLoader imageLoader;
    /**
     * Display options for the head image: the default_head picture is shown while loading, for an
     * empty URI and on failure, and images are cached in memory and on disk.
     */
    DisplayImageOptions options;

    HistoryDataManager historyDataManager;
    TodayDataManager todayDataManager;

    /**
     * Kept across onCreateView calls, so the layout is inflated only once and the same view tree
     * is reused each time the fragment's view is recreated.
     */
    View contentView;

    CircleImageView headIv;
    LinearLayout targetLy;
    LinearLayout changeDataLy;
    LinearLayout hrAreaLy;
    LinearLayout deleteDataLy;
    LinearLayout logoutLy;

    TextView sporttargetTv;
    TextView nickTv;
    ImageView locationIv;
    TextView locationTv;
    /**
     * Tip icon shown when the stored profile is missing or incomplete, and hidden once nick and
     * age are present.
     */
    ImageView userTipIv;
    TextView idTv;
    TextView sexTv;
    TextView birthTv;
    TextView highTv;
    TextView weightTv;

    /**
     * Request code for TargetActivity. It differs from the photo request codes 1 to 7, so
     * onActivityResult can tell the flows apart.
     */
    private final int TARGET = 123;
    private final String TAG = "UserFragment";

    /**
     * Camera output file for the path used below Android N. The PHOTO_REQUEST_CUT branch deletes
     * it once the crop result arrives.
     */
    private File tempFile;
    private static final String PHOTO_TEMP_FILE_NAME = "temp_head.jpg";

    /**
     * Static name for the saved head picture, built in selectPicture as
     * "<userId>_<millis>_image.jpg"; user id "42" at millis 1000 gives "42_1000_image.jpg".
     * dealBitmap and PhotoFileHelper.getCropFile read it later, and because it is static it is
     * shared by every instance of this fragment.
     */
    private static String PHOTO_SAVE_NAME;

    /**
     * Gallery pick, camera capture and crop request codes, each matched by a branch in
     * onActivityResult.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;


    /**
     * Request codes for the Android N camera flow and its crop, and for the gallery pick and its
     * crop.
     */
    private static final int PHOTO_CAREMA_RESULT_UP_7_0 = 4;
    private static final int PHOTO_CAREMA_CUT_RESULT = 5;
    private static final int CUT_PICTURE_FROM_GALLARY = 6;
    private static final int CUT_PICTURE_FROM_GALLARY_RESULT = 7;

    /**
     * Target of the current picture flow: the gallery crop's output file, or the FileProvider URI
     * of the camera file on Android N and above. onActivityResult and cropUp7_0 read it back after
     * the other activity returns.
     */
    private Uri imageUri;

    UserInfo currUser;
    String address;
    boolean checkRun = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        todayDataManager = TodayDataManager.getInstance(getActivity());
        historyDataManager = HistoryDataManager.getInstance(getActivity());

        NotificationAccessService.IS_UPDATE_MESSAGE = false;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_head)
                .showImageForEmptyUri(R.mipmap.default_head)
                .showImageOnFail(R.mipmap.default_head).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public void onPause() {
        super.onPause();
        checkRun = false;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            try {
                // A null address from WeatherPrefs hides both the location icon and its text. Any
                // other value, even an empty one, is shown.
                address = WeatherPrefs.getInstance(getActivity())
                        .getAddress();
                if (address != null) {
                    locationIv.setVisibility(View.VISIBLE);
                    locationTv.setVisibility(View.VISIBLE);
                    locationTv.setText(address);
                } else {
                    locationIv.setVisibility(View.GONE);
                    locationTv.setVisibility(View.GONE);
                }

                // 显示个人信息
                currUser = UserManager.getInstance(getActivity()).loadUserInfo();
                String nick = "-";
                if (currUser != null) {
                    // The profile counts as filled only when the nick is non-null and the age is
                    // non-zero. A user with nick "A" and age 0 still gets dashes and the tip icon.
                    if (currUser.getNick() != null && currUser.getAge() != 0) {
                        nickTv.setText(currUser.getNick());
                        idTv.setText("ID : " + currUser.getId());
                        // A sex value of 1 shows the male label; every other value shows the
                        // female label.
                        if (currUser.getSex() == 1)
                            sexTv.setText("男");
                        else
                            sexTv.setText("女");

                        // The age goes into the birth field, and height and weight are shown as
                        // bare numbers with no units.
                        birthTv.setText(currUser.getAge() + "");
                        highTv.setText(currUser.getHeight() + "");
                        weightTv.setText(currUser.getWeight() + "");
                        userTipIv.setVisibility(View.GONE);
                    } else {
                        nickTv.setText(nick);
                        sexTv.setText("-");
                        birthTv.setText("-");
                        highTv.setText("-");
                        weightTv.setText("-");
                        userTipIv.setVisibility(View.VISIBLE);
                    }
                } else {
                    nickTv.setText(nick);
                    sexTv.setText("-");
                    birthTv.setText("-");
                    highTv.setText("-");
                    weightTv.setText("-");
                    userTipIv.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
                String nick = "-";
                nickTv.setText(nick);
                sexTv.setText("-");
                birthTv.setText("-");
                highTv.setText("-");
                weightTv.setText("-");

                ErrorReporter.report(getActivity(), TAG, "onResume()",
                        e.toString());
            }
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG, "onResume()",
                    e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The layout is inflated with no parent, so that the cached view can later be handed
            // to any container.
            if (contentView == null)
                contentView = inflater.inflate(
                        R.layout.fragment_user, null);
            // A view can belong to only one parent. The cached view may still be attached to the
            // container from an earlier creation, and it must be detached before it is returned,
            // or adding it again would throw.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }

            userTipIv = (ImageView) contentView
                    .findViewById(R.id.user_data_tip_iv);
            headIv = (CircleImageView) contentView
                    .findViewById(R.id.user_head_iv);

            UserInfo headUser = UserManager.getInstance(getActivity()).loadUserInfo();
            String path = headUser == null ? null : headUser.getHead();
            // Only head names containing "png" or "jpg" are looked up. Any other name, or a
            // missing user, leaves the picture set in the layout.
            if (path != null && (path.contains("png") || path.contains("jpg"))) {
                // The name is resolved under the files directory, and the canonical check rejects
                // names that leave it. For example, "../x.jpg" logs an invalid path and shows
                // nothing.
                File imageIo = new File(PickerData.getFilesDirPath(), path);
                if (!isInsideDir(new File(PickerData.getFilesDirPath()), imageIo)) {
                    Log.e(TAG, "头像路径无效: " + path);
                } else if (imageIo.exists()) {
                    headIv.setImageURI(Uri.fromFile(imageIo));
                } else {
                    // Without a network the default picture stays. With one, the image loader
                    // shows the remote picture at once, and FinalHttp saves the same file under
                    // the files directory for the next visit.
                    if (NetworkUtils
                            .isNetworkAvailable(getActivity())) {
                        imageLoader.displayImage(
                                "http://www.app-server" +
                                        ".example/vibyte_app/app/controllor/user/image_head/" +
                                        path, headIv, options);
                        FinalHttp fh = new FinalHttp();
                        fh.download("http://www.app-server" +
                                        ".example/vibyte_app/app/controllor/user/image_head/" +
                                        path,
                                PickerData.getFilesDirPath() + "/" + path,
                                new AjaxCallBack() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        // FinalHttp hands the downloaded target as the result
                                        // object, so it is cast to File here.
                                        onHeadDownloaded((File) o);
                                    }

                                    @Override
                                    public void onFailure(Throwable t, String strMsg) {
                                        super.onFailure(t, strMsg);
                                        Log.e("UserFragment",
                                                "---------> 头像下载失败");
                                    }

                                    // Passes the file on to the base callback and logs that the
                                    // download worked. The file is already on disk at this point.
                                    public void onHeadDownloaded(File file) {
                                        super.onSuccess(file);
                                        Log.e("UserFragment",
                                                "---------> 头像下载成功");
                                    }
                                });
                    }
                }
            }
            // A new head picture is uploaded afterwards, so the tap does nothing but show a toast
            // when offline. Camera permission is checked for both the gallery and camera choices.
            // A result other than 0 (PERMISSION_GRANTED) requests it with code 99 and does not
            // open the dialog, so the user must tap again after granting.
            headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils
                            .isNetworkAvailable(getActivity())) {
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.CAMERA) != 0) {
                            Log.e(TAG, "没有打开 相机权限");
                            ActivityCompat.requestPermissions(getActivity(), new
                                    String[]{Manifest.permission.CAMERA}, 99);
                        } else
                            selectPicture();
                    } else {
                        Toast.makeText(getActivity(), "没有连接网络!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // initUI must run before setClick, because setClick attaches listeners to the layouts
            // that initUI finds.
            initUI(contentView);
            setClick();
            return contentView;
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG,
                    "onCreateView()", e.toString());
            if (contentView == null)
                contentView = inflater.inflate(
                        R.layout.fragment_user, null);
            return contentView;
        }
    }

    @Override
    public void onStart() {
        // Registers this fragment as the host's current page. The cast throws if the host is not a
        // MenuActivity, and that exception is reported here.
        try {
            super.onStart();
            ((MenuActivity) getActivity()).setCurrFragment(this);
            Log.e(TAG, "onStart()");
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG, "onStart()",
                    e.toString());
        }
    }

    /**
     * 初始化用户设置界面控件
     */
    private void initUI(View mView) {
        sporttargetTv = (TextView) mView
                .findViewById(R.id.user_sporttarget);
        int step = UserConfig.getInstance(getActivity())
                .getSportTarget();
        sporttargetTv.setText(step + "步");

        nickTv = (TextView) mView.findViewById(R.id.user_nick);
        locationIv = (ImageView) mView
                .findViewById(R.id.user_address_icon);
        locationTv = (TextView) mView.findViewById(R.id.user_address);
        idTv = (TextView) mView.findViewById(R.id.user_id);
        sexTv = (TextView) mView.findViewById(R.id.user_sex_text);
        birthTv = (TextView) mView
                .findViewById(R.id.user_birth_text);
        highTv = (TextView) mView
                .findViewById(R.id.user_high_text);
        weightTv = (TextView) mView
                .findViewById(R.id.user_weight_text);

        targetLy = (LinearLayout) mView.findViewById(R.id.user_target);
        changeDataLy = (LinearLayout) mView
                .findViewById(R.id.user_changedata);
        hrAreaLy = (LinearLayout) mView.findViewById(R.id.user_hrarea);
        deleteDataLy = (LinearLayout) mView
                .findViewById(R.id.user_deletedata);
        logoutLy = (LinearLayout) mView.findViewById(R.id.user_logout);
    }

    /**
     * 用户设置界面 点击事件响应方法
     */
    private void setClick() {
        // Opened with the TARGET request code, so onActivityResult can refresh the step text when
        // the activity returns RESULT_OK.
        targetLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intents = new Intent(getActivity(),
                        TargetActivity.class);
                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intents, TARGET);
            }
        });

        // Opens ChangeDataActivity with a bundle of the current profile values keyed by the
        // UserInfo column names, falling back to defaults when there is no stored user.
        changeDataLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo user = null;
                user = UserManager.getInstance(getActivity()).loadUserInfo();
                Intent intents = new Intent(getActivity(),
                        ChangeDataActivity.class);
                Bundle mBundle = new Bundle();
                try {
                    if (user != null) {
                        Log.e(TAG, "设置用户默认信息-------------------------（1）");

                        mBundle.putString(UserInfo.idColumn, user.getId());
                        mBundle.putString(UserInfo.headColumn, user.getHead());
                        mBundle.putString(UserInfo.nickColumn, user.getNick());
                        mBundle.putInt(UserInfo.authorityColumn, user.getStatus());
                        mBundle.putInt(UserInfo.sexColumn, user.getSex());
                        mBundle.putInt(UserInfo.birthColumn, user.getBirth());
                        mBundle.putInt(UserInfo.heightColumn, user.getHeight());
                        mBundle.putInt(UserInfo.weightColumn, user.getWeight());
                    } else {
                        // With no stored user, the defaults are: id from
                        // NetworkUtils.getDefaultId, empty head, authority 0, sex 1, height 175,
                        // weight 60, and a birth year 25 below the current one (current year Y
                        // gives Y - 25). No nick key is put in this branch.
                        Log.e(TAG, "设置用户默认信息-------------------------（2）");

                        mBundle.putString(UserInfo.idColumn,
                                NetworkUtils.getDefaultId(getActivity()));
                        mBundle.putString(UserInfo.headColumn, "");

                        mBundle.putInt(UserInfo.authorityColumn, 0);
                        mBundle.putInt(UserInfo.sexColumn, 1);
                        mBundle.putInt(UserInfo.birthColumn,
                                TimeUtils.getCurrentYear() - 25);
                        mBundle.putInt(UserInfo.heightColumn, 175);
                        mBundle.putInt(UserInfo.weightColumn, 60);
                    }
                } catch (NullPointerException e) {
                    Log.e(TAG, "设置用户默认信息-------------------------（3）");

                    mBundle.putString(UserInfo.idColumn,
                            NetworkUtils.getDefaultId(getActivity()));
                    mBundle.putString(UserInfo.headColumn, "");
                    mBundle.putString(UserInfo.nickColumn, "");
                    mBundle.putInt(UserInfo.authorityColumn, 0);
                    mBundle.putInt(UserInfo.sexColumn, 1);
                    mBundle.putInt(UserInfo.birthColumn,
                            TimeUtils.getCurrentYear() - 25);
                    mBundle.putInt(UserInfo.heightColumn, 175);
                    mBundle.putInt(UserInfo.weightColumn, 60);
                }

                intents.putExtras(mBundle);
                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intents);
            }
        });

        hrAreaLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intents = new Intent(getActivity(),
                        HrAreaActivity.class);
                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intents);
            }
        });

        // After the user confirms, queues a WeightRecord on the SendHandler with channel 11, code
        // 2, version 3 and the current time in milliseconds. Nothing is cleared locally here; the
        // request is only enqueued.
        deleteDataLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExitHelp.showConfirmDialog(getActivity(),
                        "提示", "清空数据?", "清空", "取消",
                        new ExitHelp.OnExitEvent() {
                            @Override
                            public void onExitOk() {
                                BaseRecord request = new WeightRecord();
                                request.setChannel(11);
                                request.setCode(2);
                                request.setVersion(3);
                                request.setTimestamp(System.currentTimeMillis());
                                SendHandler.getInstance().enqueueController(
                                        request);
                            }

                            @Override
                            public void onExitCancel() {
                            }
                        });
            }
        });

        // On confirm, marks the account logged out, clears the database and marks first use as
        // done. It then opens LoginActivity and finishes the host activity, so Back cannot return
        // to this page.
        logoutLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitHelp.showConfirmDialog(getActivity(), "提示",
                        "确定退出登录?", "退出", "取消",
                        new ExitHelp.OnExitEvent() {

                            @Override
                            public void onExitOk() {
                                AccountPrefs
                                        .getInstance(getActivity())
                                        .setLoginStatus(false);
                                DatabaseHelper2.clearDatabase(getActivity());
                                AccountPrefs.getInstance(getActivity()).markFirstUseDone();

                                Intent intents = new Intent(
                                        getActivity(),
                                        LoginActivity.class);
                                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intents);
                                getActivity().finish();
                            }

                            @Override
                            public void onExitCancel() {
                            }
                        });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == TARGET) {
                // The target text is re-read from UserConfig only on RESULT_OK; a cancelled
                // TargetActivity keeps the old value.
                if (resultCode == getActivity().RESULT_OK) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sporttargetTv.setText(UserConfig.getInstance(
                                            getActivity())
                                            .getSportTarget()
                                            + "步");
                        }
                    });
                }
            } else if (requestCode == PHOTO_REQUEST_GALLERY) {// 从相册返回的数据
                // This branch checks for non-null data only, not resultCode. The picked URI goes
                // straight to crop, which returns PHOTO_REQUEST_CUT.
                if (data != null) {// 得到图片的全路径
                    Uri uri = data.getData();
                    Log.e("UserFragment", "---------> 图片路径 : " + data.getData());
                    crop(uri);
                }
            } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == getActivity().RESULT_OK) {// 从相机返回的数据
                // Cropping the camera file needs mounted external storage, because tempFile lives
                // there. Otherwise only a toast is shown.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    crop(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == PHOTO_REQUEST_CUT) {// 从剪切图片返回的数据
                // crop sets return-data, so the cropped bitmap arrives in the "data" extra.
                // tempFile is deleted whether or not data came back.
                if (data != null) {
                    Bitmap bitmap = data.getParcelableExtra("data");
                    Log.e("UserFragment", "=======================>图片裁剪完成: data != null ");
                    dealBitmap(bitmap);
                }
                try {
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == CUT_PICTURE_FROM_GALLARY && data != null) {
                // 拨打图片剪切页面
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(data.getData(), "image/*");
                intent.putExtra("scale", true);
                // 设置宽高比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // 宽高
                intent.putExtra("outputX", 250);
                intent.putExtra("outputY", 250);
                intent.putExtra("outputFormat", "JPEG");
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("return-data", true);
                intent.putExtra("output", imageUri);
                startActivityForResult(intent, CUT_PICTURE_FROM_GALLARY_RESULT);
            } else if (requestCode == CUT_PICTURE_FROM_GALLARY_RESULT && resultCode == getActivity().RESULT_OK) {
                try {
                    // 把裁剪后的图片展示出来
                    InputStream in = getActivity().getContentResolver().openInputStream(imageUri);
                    try {
                        dealBitmap(BitmapFactory.decodeStream(in));
                    } finally {
                        in.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == PHOTO_CAREMA_RESULT_UP_7_0 && resultCode == getActivity().RESULT_OK) {
                // On Android N and above the camera wrote to imageUri, so that URI is cropped
                // next.
                cropUp7_0();
            } else if (requestCode == PHOTO_CAREMA_CUT_RESULT && resultCode == getActivity().RESULT_OK) {
                try {
                    // 把裁剪后的图片展示出来
                    dealBitmap(BitmapFactory.decodeFile(new PhotoFileHelper().getCropFile().getPath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG,
                    "onActivityResult()", e.toString());
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments, so "/a/files/../x.jpg" becomes "/a/x.jpg" and
     * fails the check. The separator is appended so that a sibling such as "/a/files2/x.jpg" does
     * not match the base "/a/files".
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Creates only the last missing directory (mkdir, not mkdirs), then writes the bitmap as JPEG
     * at quality 80, replacing any file of the same name. The buffered stream is closed in
     * finally, and the written file is returned. A null bitmap throws from compress.
     */
    public static File saveFile(Bitmap bm, String path, String filename)
            throws IOException {
        File dirs = new File(path);
        if (!dirs.exists()) {
            dirs.mkdir();
        }
        File file = new File(path, filename);
        FileOutputStream fos;
        fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return file;
    }

    @Override
    public void onKeyBack() {
        ExitHelp.showConfirmDialog(getActivity(), "提示", "退出程序?", "确定",
                "取消", new ExitHelp.OnExitEvent() {
                    @Override
                    public void onExitOk() {
                        getActivity().finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onExitCancel() {

                    }
                });
    }

    private void selectPicture() {
        try {
            // The save name is fixed before any picture is chosen. If there is no stored user,
            // loadUserInfo returns null, the call throws, and the catch below reports it without
            // showing the dialog.
            PHOTO_SAVE_NAME = UserManager.getInstance(SJJLApplication.application)
                    .loadUserInfo().getId() + "_" + System.currentTimeMillis()
                    + "_image.jpg";
            CharSequence[] items = {"相册", "拍照"};

            AlertDialog dlg = new AlertDialog.Builder(getActivity())
                    .setTitle("选择图片")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            // 这里item是根据选择的方式,
                            // 在items数组里面定义了两种方式, 拍照的下标为1, 所以就调用拍照方法
                            if (item == 0) {

                                // For the gallery choice, output_image.jpg in external storage is
                                // deleted and recreated empty, and imageUri points to it. The crop
                                // in the CUT_PICTURE_FROM_GALLARY branch then writes the picture
                                // there.
                                File imageStorageDir = new File(
                                        Environment.getExternalStorageDirectory(),
                                        "output_image.jpg");
                                imageUri = Uri.fromFile(imageStorageDir);

                                try {
                                    if (imageStorageDir.exists())
                                        imageStorageDir.delete();
                                    imageStorageDir.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        null);
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        imageUri);
                                startActivityForResult(intent,
                                        CUT_PICTURE_FROM_GALLARY);
                            } else {
                                // From Android N, file URIs handed to other apps throw, so that
                                // path goes through the FileProvider in openCameraUp7_0.
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    openCameraUp7_0();
                                } else {
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (Environment.getExternalStorageState()
                                            .equals(Environment.MEDIA_MOUNTED)) {
                                        // Below Android N the camera writes straight to
                                        // temp_head.jpg on external storage, and tempFile is kept
                                        // for the crop and the later delete.
                                        tempFile = new File(
                                                Environment
                                                        .getExternalStorageDirectory(),
                                                PHOTO_TEMP_FILE_NAME);

                                        // 从文件中创建uri
                                        Uri uri = Uri.fromFile(tempFile);
                                        intent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                uri);
                                        startActivityForResult(intent,
                                                PHOTO_REQUEST_CAREMA);
                                    } else {
                                        Toast.makeText(getActivity(),
                                                "未找到存储卡，无法存储照片！",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }).create();
            dlg.show();
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG,
                    "selectPicture()", e.toString());
        }
    }

    /**
     * Starts a 1:1 crop scaled to 250x250 with return-data set and no output URI. The bitmap comes
     * back in the intent, handled by the PHOTO_REQUEST_CUT branch.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private void openCameraUp7_0() {
        // Points the camera at the temp file in the vibyte/icon directory. selectPicture calls
        // this only on Android N and above, so the FileProvider branch is the one it takes. The
        // authority "vibyte.fileprovider" has to match a provider the app declares.
        try {
            PhotoFileHelper helper = new PhotoFileHelper();
            File mTempFile = helper.getTempFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(getActivity(), "vibyte.fileprovider", mTempFile);//通过FileProvider创建一个content类型的Uri
            } else {
                imageUri = Uri.fromFile(mTempFile);
            }

            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, PHOTO_CAREMA_RESULT_UP_7_0);//启动照相
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG,
                    "openCameraUp7_0()", e.toString());
        }
    }

    private void cropUp7_0() {
        // Crops the camera picture at imageUri into the crop file. return-data is false, so the
        // result is read from cropURI in the PHOTO_CAREMA_CUT_RESULT branch.
        try {
            PhotoFileHelper helper = new PhotoFileHelper();
            Uri cropURI = Uri.fromFile(helper.getCropFile());

            //构建Action为"com.android.camera.action.CROP"的Intent对象
            Intent intent = new Intent("com.android.camera.action.CROP");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("crop", "true");
            //上面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 250);
            intent.putExtra("outputY", 250);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("output", cropURI);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection

            startActivityForResult(intent, PHOTO_CAREMA_CUT_RESULT);
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG,
                    "cropUp7_0()", e.toString());
        }
    }

    private void dealBitmap(Bitmap bitmap) {

        try {
            saveFile(bitmap, PickerData.getFilesDirPath(), PHOTO_SAVE_NAME);
            UserManager.getInstance(getActivity()).loadUserInfo()
                    .setHead(PHOTO_SAVE_NAME);
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("userId",
                    UserManager.getInstance(getActivity()).loadUserInfo()
                            .getId());
            params.put(
                    "attach",
                    new File(PickerData.getFilesDirPath() + "/"
                            + PHOTO_SAVE_NAME));
            fh.post("http://www.app-server" +
                    ".example/vibyte_app/app/controllor/user/headUpload.php", params,
                    new AjaxCallBack<Object>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            Log.e(TAG,
                                    "============================> 开始上传头像");
                        }

                        @Override
                        public void onSuccess(Object o) {
                            super.onSuccess(o);
                            // Success is judged only by the response text containing "true"; any
                            // other body is logged as a failure.
                            if (o.toString().contains("true")) {
                                Log.e(TAG,
                                        "============================> 上传头像成功"
                                                + o.toString());
                                // The upload may finish after the fragment has left its activity.
                                // In that case getActivity returns null and the picture update is
                                // skipped.
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The picture is shown only after the server accepts it.
                                        // The local file is written before the upload, whatever
                                        // the outcome.
                                        headIv.setImageBitmap(bitmap);
                                        UserManager
                                                .getInstance(getActivity())
                                                .setUserName(PHOTO_SAVE_NAME);
                                    }
                                });
                            } else {
                                Log.e(TAG, "============================> 上传头像失败"
                                        + o.toString());
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            Log.e(TAG,
                                    "============================> 上传头像失败");
                        }
                    });
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG,
                    "dealBitmap()", e.toString());
        }
    }

    /**
     * Creates the vibyte/crop and vibyte/icon directories on external storage when it is mounted.
     * When it is not, both stay null and the files below resolve as bare names, because a null
     * parent makes File use the child name alone.
     */
    public class PhotoFileHelper {
        private File iconDir;
        private File cropDir;

        public PhotoFileHelper() {

            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {

                File externalStorageDirectory = Environment
                        .getExternalStorageDirectory();

                cropDir = new File(externalStorageDirectory, "/vibyte"
                        + "/crop");
                if (!cropDir.exists()) {
                    cropDir.mkdirs();
                }

                iconDir = new File(externalStorageDirectory, "/vibyte"
                        + "/icon");
                if (!iconDir.exists()) {
                    iconDir.mkdirs();
                }
            }
        }

        /**
         * Depends on PHOTO_SAVE_NAME having been set by selectPicture, so each new choice gets a
         * distinct crop file.
         */
        public File getCropFile() {
            return new File(cropDir, PHOTO_SAVE_NAME);
        }

        /**
         * Always the same temp_head.jpg name, so each capture overwrites the previous one.
         */
        public File getTempFile() {
            return new File(iconDir, PHOTO_TEMP_FILE_NAME);
        }
    }

}
