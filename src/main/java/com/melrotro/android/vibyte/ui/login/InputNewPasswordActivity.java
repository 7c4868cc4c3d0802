/*
 * Third step of password recovery. It receives the phone number as an extra. On confirm it trims
 * the new password, hashes it with Md5Util and posts a findPassword request with password and
 * mobile through FinalHttp. The callback hides the progress bar and inspects the reply text: the
 * success marker opens FindResultActivity, while the unregistered-number marker or any other reply
 * shows an error toast. Back jumps to InputPhoneActivity.
 */
package com.melrotro.android.vibyte.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.util.Md5Util;
import com.melrotro.android.vibyte.util.ToastUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 输入手机号码，输入对应的验证码，点击下一步，新建此界面输入密码，点击确定时向服务器返回密码，并返回登陆界面
 */
public class InputNewPasswordActivity extends Activity{

    EditText passwordEt;//密码输入框

    ProgressBar progressBar;//密码修改进度条

    /**
     * Created once in onCreate and reused for every request made from this screen.
     */
    FinalHttp finalHttp;

    String TAG = "InputNewPasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final String phone = intent.getStringExtra("phone");//接收手机号
        Log.e(TAG,phone);

        setContentView(R.layout.activity_input_passwword);

        progressBar = (ProgressBar) findViewById(R.id.newpassword_progressbar);
        passwordEt = (EditText) findViewById(R.id.input_password_et);
        finalHttp = new FinalHttp();

        findViewById(R.id.input_password_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEt.getText().toString().trim();
                // After trim, a field of only spaces has length 0 and gets the toast without any
                // request being sent.
                if(password!=null&&password.length()>0){
                    // The hash is sent instead of the typed text, matching how LoginActivity
                    // hashes the password before its login request.
                    String md5Password = Md5Util.md5(password);
                    findPassword(phone,md5Password);//向服务器发送修改密码请求
                }else {
                    ToastUtil.getInstance(InputNewPasswordActivity.this).showError("请输入密码！");
                }
            }
        });
    }

    //点击手机返回键时执行的方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to InputPhoneActivity and consumes the key, so the code-entry step is not
        // reopened.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(InputNewPasswordActivity.this, InputPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 找回密码请求,返回成功后进入找回结果界面
     * @param phone 手机号
     * @param password 加密后的新密码
     */
    private void findPassword(String phone,String password){

        // Shown before the request starts and hidden again in both onSuccess and onFailure.
        progressBar.setVisibility(View.VISIBLE);

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("request_type","findPassword");
        ajaxParams.put("password",password);
        ajaxParams.put("mobile",phone);

        // Sets UTF-8 on the shared client before this post is made.
        finalHttp.configCharset("utf8");
        finalHttp.post("http://www.server.example/vibyte_app/imserver/userManager.php", ajaxParams, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e(TAG,"开始找回密码。。。");
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                progressBar.setVisibility(View.GONE);
                String result = o.toString();
                Log.e(TAG,"找回密码成功返回："+result);
                Log.e(TAG,"结果 ："+o.toString());

                // The outcome is decided by searching the reply text for a substring, with success
                // tested first. A reply that matches neither marker gets the generic server-error
                // toast.
                if(o.toString().contains("密码修改成功")){
                    //密码修改正常
                    Intent intent = new Intent(InputNewPasswordActivity.this, FindResultActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else if(o.toString().contains("手机号没有注册")){
                    //密码修改失败，电话号没有注册
                    ToastUtil.getInstance(InputNewPasswordActivity.this).showError("密码修改失败，手机号没有注册！");
                }else {
                    //密码修改失败
                    ToastUtil.getInstance(InputNewPasswordActivity.this).showError("密码修改失败，服务器内部错误！");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                progressBar.setVisibility(View.GONE);
                ToastUtil.getInstance(InputNewPasswordActivity.this).showError("密码修改失败！");
            }
        });
    }
}
