/*
 * Collects a new user's nickname, sex, birth year, height and weight on one screen, then stores
 * the profile on the device and posts it to a server. Tapping a row swaps a matching edit panel
 * into a shared frame, and each panel's OK button writes its value into the activity's int fields
 * or, for the nickname, into AccountPrefs. Save checks the network, runs the field checks, then
 * calls saveData, which reads those fields and the stored nickname. A user whose saved profile
 * matches the current user id skips the form and goes straight to MenuActivity.
 */
package com.melrotro.android.vibyte.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.util.NetworkUtils;
import com.melrotro.android.vibyte.util.PermissionChecker;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.TimeUtils;
import com.melrotro.android.vibyte.util.ToastUtil;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.MenuActivity;
import com.melrotro.android.vibyte.ui.View.wheelview.LoopView;
import com.melrotro.android.vibyte.ui.View.wheelview.OnItemSelectedListener;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Single activity that acts as the click listener for the rows, the save button and every button
 * inside the panels, so onClick switches on view ids from all of these layouts.
 */
public class InputDataActivity extends BaseActvity implements View.OnClickListener {

    FrameLayout frameLayout;
    RelativeLayout layoutNick, layoutSex, layoutBirth, layoutHigh, layoutWeight;
    Button btSave;

    AjaxParams infoParams;
    FinalHttp finalHttp;

    /**
     * Panel views are inflated once on first use and reused each time the same row is tapped
     * again.
     */
    View vNick, vSex, vBirth, vHigh, vWeight;

    TextView smallNickTv, smallSexTv, smallBirthTv, smallHighTv, smallWeightTv;
    /**
     * Wheel pickers are looked up again each time their panel opens, so these always point at the
     * current panel's picker.
     */
    LoopView loopViewYear, loopViewHigh, loopViewWeight;
    String TAG="InputDataActivity";
    /**
     * Sex is 1 or 2, matching the male and female buttons. Together with the birth, height and
     * weight defaults below, every field holds a value before the user touches anything.
     */
    int sex=1;
    int birth=TimeUtils.getCurrentYear()-25;  //默认是25岁
    int high=170,weight=60;               //默认是170cm, 60kg

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored profile counts as complete only when its id equals the current user id.
        // Otherwise the form is shown.
        UserInfo userInfo= UserManager.getInstance(this).loadUserInfo();
        if(userInfo!=null && NetworkUtils.getUserId(this).equals(userInfo.getId())){
            Intent intent=new Intent(this,MenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }else{
            // The layout is only set in the else branch, so initUI, setClick and the permission
            // checks never run when the activity forwards to MenuActivity.
            setContentView(R.layout.activity_inputdata);
            setHeadTitle("设置个人信息");

            // One FinalHttp instance is kept for the save request. It is only created on this
            // path, and only this path can reach saveData.
            finalHttp=new FinalHttp();

            initUI();
            setClick();

            //检查权限
            PermissionChecker.getInstance().checkReadSmsPermission(this);
            PermissionChecker.getInstance().checkLocationPermission(this);
            PermissionChecker.getInstance().checkBluetooth(this);
            PermissionChecker.getInstance().checkAllPermissions(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Must run after setContentView, because every lookup searches the activity layout.
     */
    private void initUI(){
        smallNickTv=(TextView)findViewById(R.id.input_text_nick);
        smallSexTv=(TextView)findViewById(R.id.input_text_sex);
        smallBirthTv=(TextView)findViewById(R.id.input_text_birth);
        smallHighTv=(TextView)findViewById(R.id.input_text_high);
        smallWeightTv=(TextView)findViewById(R.id.input_text_weight);
        btSave=(Button)findViewById(R.id.inputdata_save);

        frameLayout=(FrameLayout)findViewById(R.id.changedata_layout);
        layoutNick=(RelativeLayout)findViewById(R.id.user_data_layout_nick);
        layoutSex=(RelativeLayout)findViewById(R.id.user_data_layout_sex);
        layoutBirth=(RelativeLayout)findViewById(R.id.user_data_layout_birth);
        layoutHigh=(RelativeLayout)findViewById(R.id.user_data_layout_hight);
        layoutWeight=(RelativeLayout)findViewById(R.id.user_data_layout_weight);
    }

    /**
     * The activity handles all of these clicks itself in onClick.
     */
    private void setClick(){
        layoutNick.setOnClickListener(this);
        layoutSex.setOnClickListener(this);
        layoutBirth.setOnClickListener(this);
        layoutHigh.setOnClickListener(this);
        layoutWeight.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }


    /**
     * Opening a panel replaces whatever panel the frame currently shows.
     */
    private void openNickFrame(){
        if(vNick==null)
            vNick= LayoutInflater.from(this).inflate(R.layout.frame_user_nickname,null);

        // The cached view may still be attached from an earlier opening. Removing every child
        // first keeps addView from failing on a view that already has a parent.
        frameLayout.removeAllViews();
        frameLayout.addView(vNick);
        // Listeners are set again on each opening. This is harmless, since the views and the
        // listener are the same each time.
        vNick.findViewById(R.id.data_nick_ok).setOnClickListener(this);
        vNick.findViewById(R.id.data_nick_cancel).setOnClickListener(this);

    }

    private void openSexFrame(){
        if(vSex==null)
            vSex= LayoutInflater.from(this).inflate(R.layout.frame_user_sex,null);

        frameLayout.removeAllViews();
        frameLayout.addView(vSex);
        vSex.findViewById(R.id.data_sex_male).setOnClickListener(this);
        vSex.findViewById(R.id.data_sex_female).setOnClickListener(this);
        vSex.findViewById(R.id.data_sex_cancel).setOnClickListener(this);
    }

    private void openBirthFrame(){
        if(vBirth==null)
            vBirth= LayoutInflater.from(this).inflate(R.layout.frame_user_birth,null);

        frameLayout.removeAllViews();
        frameLayout.addView(vBirth);
        vBirth.findViewById(R.id.data_birth_ok).setOnClickListener(this);
        vBirth.findViewById(R.id.data_birth_cancel).setOnClickListener(this);

        // Unlike the height and weight panels, the year wheel is set to not loop.
        loopViewYear=(LoopView) vBirth.findViewById(R.id.user_birth_picker_year);

        loopViewYear.setTextSize(this.getResources().getDimension(R.dimen.loop_text_size));
        loopViewYear.setNotLoop();               //该方法用来把轮盘设置成非重复模式
        loopViewYear.setItems(PickerData.getYearOptions());       //设置显示数据
       // The middle option is the fallback when the current year is not in the list. Otherwise the
       // wheel starts on the matching label, for example birth 1999 matches the option "1999年".
       int initItem=PickerData.getYearOptions().size()/2;
        for(int i=0;i<PickerData.getYearOptions().size();i++){
            if(PickerData.getYearOptions().get(i).equals(birth+"年")) {
                initItem=i;
                break;
            }
        }
        loopViewYear.setInitPosition(initItem);    //设置初始位置
        loopViewYear.setListener(new OnItemSelectedListener() {  //设置滚动停止事件监听
            @Override
            public void onItemSelected(int index) {
                // Drops everything from the year suffix on, so "1999年" becomes "1999". The field
                // changes as soon as scrolling stops, so cancel closes the panel without restoring
                // the earlier year.
                String year=PickerData.getYearOptions().get(index).split("年")[0];
                birth=Integer.parseInt(year);           //获取生日信息
            }
        });
    }


    /**
     * Works like the birth panel, but matches and parses labels ending in "cm".
     */
    private void openHighFrame(){
        if(vHigh==null)
            vHigh= LayoutInflater.from(this).inflate(R.layout.frame_user_high,null);

        frameLayout.removeAllViews();
        frameLayout.addView(vHigh);
        vHigh.findViewById(R.id.data_high_ok).setOnClickListener(this);
        vHigh.findViewById(R.id.data_high_cancel).setOnClickListener(this);

        loopViewHigh=(LoopView) vHigh.findViewById(R.id.user_birth_picker_high);

        loopViewHigh.setTextSize(getResources().getDimension(R.dimen.loop_text_size));    //设置字体大小
        loopViewHigh.setItems(PickerData.getHeightOptions());     //设置展示数据

        // With the default height of 170, the search looks for "170cm" and falls back to the
        // middle option if no label matches.
        int initItem=PickerData.getHeightOptions().size()/2;
        for(int i=0;i<PickerData.getHeightOptions().size();i++){
            if(PickerData.getHeightOptions().get(i).equals(high+"cm")) {
                initItem=i;
                break;
            }
        }
        loopViewHigh.setInitPosition(initItem);    //设置初始位置
        loopViewHigh.setListener(new OnItemSelectedListener() {  //设置滚动停止事件监听
            @Override
            public void onItemSelected(int index) {
                String highStr=PickerData.getHeightOptions().get(index);
                // Stripping every non-digit turns a label like "170cm" into "170" before parsing.
                highStr=highStr.replaceAll("\\D","");           //取数字
                high=Integer.parseInt(highStr);                 //获取身高信息
            }
        });
    }

    /**
     * Same pattern for weight, with labels ending in "kg" and a default of 60 that is matched as
     * "60kg".
     */
    private void openWeightFrame(){
        if(vWeight==null)
            vWeight= LayoutInflater.from(this).inflate(R.layout.frame_user_weight,null);

        frameLayout.removeAllViews();
        frameLayout.addView(vWeight);
        vWeight.findViewById(R.id.data_weight_ok).setOnClickListener(this);
        vWeight.findViewById(R.id.data_weight_cancel).setOnClickListener(this);

        loopViewWeight=(LoopView) vWeight.findViewById(R.id.user_birth_picker_weight);

        loopViewWeight.setItems(PickerData.getWeightOptions());       //设置显示数据
        int initItem=PickerData.getWeightOptions().size()/2;
        for(int i=0;i<PickerData.getWeightOptions().size();i++){
            if(PickerData.getWeightOptions().get(i).equals(weight+"kg")) {
                initItem=i;
                break;
            }
        }
        loopViewWeight.setInitPosition(initItem);    //设置初始位置
        Log.e("getWeights.size/2 = ",""+PickerData.getWeightOptions().size()/2);
        loopViewWeight.setTextSize(getResources().getDimension(R.dimen.loop_text_size));  //设置字体大小
        loopViewWeight.setListener(new OnItemSelectedListener() {  //设置滚动停止事件监听
            @Override
            public void onItemSelected(int index) {
                String weightStr=PickerData.getWeightOptions().get(index);
                // For example, "60kg" becomes "60".
                weightStr=weightStr.replaceAll("\\D","");           //取数字
                weight=Integer.parseInt(weightStr);                 //获取体重信息
            }
        });
    }


    /**
     * Releases the cached panel views so the next instance inflates fresh ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(vNick!=null){vNick=null;}
        if(vSex!=null){vSex=null;}
        if(vBirth!=null){vBirth=null;}
        if(vHigh!=null){vHigh=null;}
        if(vWeight!=null){vWeight=null;}

    }

    /**
     * Row taps clear their label and reset it to black before opening a panel, which also removes
     * any red message left by a failed save.
     */
    @Override
    public void onClick(View view) {
        String nickStr;
        switch (view.getId()){
            case R.id.user_data_layout_nick:
                smallNickTv.setText("");
                smallNickTv.setTextColor(getResources().getColor(R.color.black));
                openNickFrame();
                break;
            case R.id.user_data_layout_sex:
                smallSexTv.setText("");
                smallSexTv.setTextColor(getResources().getColor(R.color.black));
                openSexFrame();
                break;
            case R.id.user_data_layout_birth:
                smallBirthTv.setText("");
                smallBirthTv.setTextColor(getResources().getColor(R.color.black));
                openBirthFrame();
                break;
            case R.id.user_data_layout_hight:
                smallHighTv.setText("");
                smallHighTv.setTextColor(getResources().getColor(R.color.black));
                openHighFrame();
                break;
            case R.id.user_data_layout_weight:
                smallWeightTv.setText("");
                smallWeightTv.setTextColor(getResources().getColor(R.color.black));
                openWeightFrame();
                break;
            // The save checks stop at the first failing field, show a red message in that field's
            // label and skip saveData.
            case R.id.inputdata_save:

                if(!NetworkUtils.isNetworkAvailable(this)){
                    ToastUtil.getInstance(this).showErrorByCode(3);
                    break;
                }

                if(sex==-1){
                    smallSexTv.setText("性别不能为空");
                    smallSexTv.setTextColor(getResources().getColor(R.color.red));
                    break;
                }
                if(birth==0){
                    smallBirthTv.setText("生日不能为空");
                    smallBirthTv.setTextColor(getResources().getColor(R.color.red));
                    break;
                }
                if(high==-1){
                    smallHighTv.setText("身高不能为空");
                    smallHighTv.setTextColor(getResources().getColor(R.color.red));
                    break;
                }
                if(weight==-1){
                    smallWeightTv.setText("体重不能为空");
                    smallWeightTv.setTextColor(getResources().getColor(R.color.red));
                    break;
                }
                saveData();
                break;

            case R.id.data_nick_ok:
                // This lookup finds the nickname box through the activity because the nickname
                // panel is currently attached to the frame.
                EditText editText=(EditText)findViewById(R.id.data_nick_text);
                nickStr=editText.getText().toString();
                // An empty nickname closes the panel but leaves the stored nickname unchanged.
                if(nickStr!=null&&nickStr.length()>0){
                    // All zeros change no field, because setData skips zero arguments.
                    setData(0,0,0,0);
                    AccountPrefs.getInstance(this).setNick(nickStr);
                    smallNickTv.setText(nickStr);
                }
                frameLayout.removeAllViews();
                break;

            case R.id.data_nick_cancel:
                frameLayout.removeAllViews();
                break;

            case R.id.data_sex_male:
                setData(1,0,0,0);
                smallSexTv.setText("男");
                frameLayout.removeAllViews();
                break;
            case R.id.data_sex_female:
                setData(2,0,0,0);
                smallSexTv.setText("女");
                frameLayout.removeAllViews();
                break;
            case R.id.data_sex_cancel:
                frameLayout.removeAllViews();
                break;

            // The birth field was already updated by the wheel listener. Here it is passed through
            // setData and copied to the label.
            case R.id.data_birth_ok:
                setData(0,birth,0,0);
                smallBirthTv.setText(birth+"");
                frameLayout.removeAllViews();
                break;
            case R.id.data_birth_cancel:
                frameLayout.removeAllViews();
                break;

            // Height follows the same pattern, and the label shows the value with "cm" appended.
            case R.id.data_high_ok:
                setData(0,0,high,0);
                smallHighTv.setText(high+"cm");
                frameLayout.removeAllViews();
                break;
            case R.id.data_high_cancel:
                frameLayout.removeAllViews();
                break;

            // Weight follows the same pattern, and the label shows the value with "kg" appended.
            case R.id.data_weight_ok:
                setData(0,0,0,weight);
                smallWeightTv.setText(weight+"kg");
                frameLayout.removeAllViews();
                break;
            case R.id.data_weight_cancel:
                frameLayout.removeAllViews();
                break;
        }
    }

    /**
     * Each argument that is zero means "keep the current value". For example, setData(0,1990,0,0)
     * changes only birth.
     */
    private void setData(int sexB,int birthB,int highB,int weightB){
        if(sexB!=0){
            sex=sexB;
            Log.e("sex",""+sex);
        }
        if(birthB!=0){
            birth=birthB;
            Log.e("birth",""+birth);
        }
        if(highB!=0){
            high=highB;
            Log.e("high",""+high);
        }
        if(weightB!=0){
            weight=weightB;
            Log.e("weight",""+weight);
        }
    }

    /**
     * The profile is saved to the device before the request is sent, so the local copy exists even
     * when the upload fails.
     */
    private void saveData() {
        UserInfo userInfo=new UserInfo();
        String nick=AccountPrefs.getInstance(this).getNick();
        // A missing nickname is stored in UserInfo as an empty string.
        if(nick!=null)
            userInfo.setNick(nick);
        else
            userInfo.setNick("");
        // Zero fields are left unset on the UserInfo object, but the request below always sends
        // all four numbers.
        if(sex!=0)
            userInfo.setSex(sex);
        if(birth!=0)
            userInfo.setBirth(birth);
        if(high!=0)
            userInfo.setHeight(high);
        if(weight!=0)
            userInfo.setWeight(weight);

        // TAG is passed to the save call to identify this caller.
        UserManager.getInstance(this).saveUserInfo(TAG,userInfo);
        Log.e("InputDataActivity","保存用户信息成功！"+userInfo.toString());

        // Each save builds a new parameter set, so no values carry over from an earlier attempt.
        infoParams=new AjaxParams();
        infoParams.put("request_type","add");
        // The server user id is built from the stored phone number with a fixed prefix.
        infoParams.put("userId", "sjjl_"+ AccountPrefs.getInstance(this).getPhone());
        infoParams.put("name",nick);
        infoParams.put("sex",""+sex);
        infoParams.put("birthday",""+birth);
        infoParams.put("height",""+high);
        infoParams.put("weight",""+weight);

        // The character set is set before posting, so the Chinese nickname is sent as UTF-8.
        finalHttp.configCharset("utf8");
        finalHttp.post("http://www.app-server.example/vibyte_app/app/controllor/user/userInfoManager.php", infoParams, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            // Only a server success moves on. FLAG_ACTIVITY_CLEAR_TOP removes any copy of
            // MenuActivity above the root, and finish takes this form off the back stack.
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                Log.e(TAG, "添加用户信息记录-成功");
                ToastUtil.getInstance(InputDataActivity.this).showSuccess("信息保存成功！");
                Intent it=new Intent(InputDataActivity.this,MenuActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();
         }

            // A failure only shows an error toast. The user stays on the form and can save again.
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);

                ToastUtil.getInstance(InputDataActivity.this).showErrorByCode(4);
            }
        });
    }

    /**
     * Pressing back asks for confirmation instead of leaving right away.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        boolean flag = false;
        // Only the key-down event of the back key opens the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            ExitHelp.showConfirmDialog(this, "提示", "退出程序?", "确定", "取消",
                    new ExitHelp.OnExitEvent() {

                @Override
                public void onExitOk() {
                  finish();

                }

                @Override
                public void onExitCancel() {
                }
            });

            // Returning true consumes the back press whether or not the user later confirms. Only
            // onExitOk finishes the activity.
            flag = true;
        } else {
            // Every other key is passed on to the default handling.
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;

    }
}
