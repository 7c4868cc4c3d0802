/*
 * Login screen. It reads the mobile number and password, requires both to be non-empty and a
 * network to be available, hashes the password with Md5Util and posts a login request tagged with
 * device "android". A reply holding the success text stores login status, hashed password and
 * phone in AccountPrefs and opens MenuActivity. The register and find-password links are also
 * gated on connectivity. On every resume the screen asks for the first missing runtime permission.
 */
package com.melrotro.android.vibyte.ui.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.util.Md5Util;
import com.melrotro.android.vibyte.util.ToastUtil;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.MenuActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends BaseActvity {

    EditText mobileEt;//手机号输入框

    EditText passwordEt;//密码输入框

    /**
     * Filled by checkParameters on each login tap and read right after by the click handler.
     */
    String mobile;//手机号

    /**
     * Holds the typed text after checkParameters, then is overwritten with its MD5 hash before
     * login is called.
     */
    String password;//密码

    FinalHttp finalHttp;//用户登陆

    ProgressBar progressBar;//显示登陆进度

    String TAG = "LoginActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A single client is configured here and reused; login sets the charset again before each
        // post.
        finalHttp = new FinalHttp();
        finalHttp.configCharset("utf8");

        initViews();
        initEvents();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. After a permission dialog closes and the activity resumes, the
        // next missing permission in the chain is requested.
        checkPermission(this);
    }


    private void initViews(){
        mobileEt = (EditText) findViewById(R.id.login_phone_et);
        passwordEt = (EditText) findViewById(R.id.login_password_et);
        progressBar = (ProgressBar) findViewById(R.id.login_progressbar);
    }

    /**
     * 初始化控件点击监听事件
     */
    private void initEvents(){
        findViewById(R.id.login_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkParameters also fills mobile and password, so it has to run before the
                // hashing and the login call below.
                if (checkParameters()){

                    //判断网络状态
                    if(!checkNetworkState()) {
                        ToastUtil.getInstance(LoginActivity.this).showError("没有连接网络！");
                        return;
                    }

                    // The field is replaced by its hash; the next tap re-reads the text box, so
                    // the value is never hashed twice.
                    password = Md5Util.md5(password);

                    // Shown here and hidden in both onSuccess and onFailure.
                    progressBar.setVisibility(View.VISIBLE);
                    login(mobile,password);
                }
            }
        });

        //跳转至注册界面
        findViewById(R.id.login_toregister_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkNetworkState()){
                    ToastUtil.getInstance(LoginActivity.this).showError("没有连接网络！");
                } else {
                    toRegister();
                }
            }
        });

        //跳转至找回密码界面
        findViewById(R.id.login_findpassword_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkNetworkState()){
                    ToastUtil.getInstance(LoginActivity.this).showError("没有连接网络！");
                }else {
                    //完成找回密码后回到登陆界面
                    Intent intent = new Intent(LoginActivity.this, InputPhoneActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 跳转至注册界面
     */
    private void toRegister(){
        //跳转至注册界面
        Intent intent = new Intent(this,RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 检查手机号和密码是否为空
     *
     * @return 两者都不为空时返回true
     */
    private boolean checkParameters() {
        boolean result = false;
        try {
            mobile = mobileEt.getText().toString().trim();
            password = passwordEt.getText().toString().trim();

            // After trim, an all-space field is empty and takes this branch; mobile is checked
            // first, so at most one toast appears per tap.
            if (mobile == null || mobile.equals("") || mobile.equals(" ")) {
                ToastUtil.getInstance(this).showError("手机号码不能为空！");
            }else if (password == null || password.equals("") || password.equals(" ")) {
                ToastUtil.getInstance(this).showError("密码不能为空！");
            }else {
                result = true;
            }
        }catch (Exception e){

        }
        // Stays false if reading the fields throws, which is treated the same as failed
        // validation.
        return result;
    }


    /**
     * 登陆方法
     * 服务器成功返回{'status':'success','code':'0'}；
     * 账号或密码错误时返回内容包含"账号或密码错误"
     * @param phone 手机号
     * @param md5Password 加密后的密码
     */
    private void login(final String phone, final String md5Password){
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("request_type","login");
        ajaxParams.put("mobile",phone);
        ajaxParams.put("password",md5Password);
        ajaxParams.put("device","android");

        finalHttp.configCharset("utf8");
        finalHttp.post("http://www.server.example/vibyte_app/imserver/userManager.php", ajaxParams, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();

                Log.e(TAG,"开始登录。。。");
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                progressBar.setVisibility(View.GONE);

                String s = o.toString();
                Log.e(TAG,"登录成功返回："+s);
                // Success requires that exact quoted text to appear somewhere in the reply; the
                // reply is matched as a string, not parsed.
                if (s.contains("{'status':'success','code':'0'}")){
                    //登录成功
                    //设置对应字段的登陆状态
                    AccountPrefs.getInstance(LoginActivity.this).setLoginStatus(true);
                    AccountPrefs.getInstance(LoginActivity.this).setPassword(md5Password);
                    AccountPrefs.getInstance(LoginActivity.this).setPhone(phone);

                    //进入主界面
                    Intent intent = new Intent(LoginActivity.this,MenuActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else if(s.contains("账号或密码错误")){
                    ToastUtil.getInstance(LoginActivity.this).showError("登录失败:账号或密码错误！");
                }else {
                    ToastUtil.getInstance(LoginActivity.this).showError("登录失败!");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                progressBar.setVisibility(View.GONE);
                ToastUtil.getInstance(LoginActivity.this).showError("登录失败!");
                Log.e(TAG,"登录失败："+strMsg);
            }
        });
    }


    private boolean checkNetworkState(){
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection and returns false; otherwise the answer comes
        // from isAvailable.
        if(connectivityManager.getActiveNetworkInfo() != null){
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }


    /**
     * Checks contacts, phone state and SMS permissions in that order. It requests only the first
     * one missing and returns at once, so one dialog appears per resume. Request code 99 is used
     * for contacts and 98 for both of the others.
     */
    public void checkPermission(Activity context){
        //检测通讯录权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG,"没有打开READ_CONTACTS权限");
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.READ_CONTACTS},99);
            return;
        }
        //检测获取电话权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG,"没有打开 获取电话 权限");
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.READ_PHONE_STATE},98);
            return;
        }
        //检测读取短信权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG,"没有打开 读取短信 权限");
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.READ_SMS},98);
            return;
        }
    }
}
