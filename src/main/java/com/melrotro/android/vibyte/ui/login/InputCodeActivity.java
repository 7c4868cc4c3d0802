/*
 * Second step of password recovery. It takes the phone number from the "phone" extra. On the send
 * button it makes a four-digit code and passes it with the number to SmsSender on a background
 * thread, while a CountdownThread posts messages to sendHandler to relabel the button and allow
 * sending again after 60 seconds. The next-step button compares the trimmed input with realCode
 * and, on a match, passes the phone number on to InputNewPasswordActivity. realCode and canSend
 * are shared between the UI thread and the worker threads, and Back returns to InputPhoneActivity.
 */
package com.melrotro.android.vibyte.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.message.sms.code.SmsSender;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 此activity接收上一界面传递过来的手机号，并点击发送验证码按钮将验证码发送至手机上，
 * 若输入的验证码想等，到点击下一步时跳转道下一个界面，传递过来一个正确的手机号码
 */
public class InputCodeActivity extends Activity {

    TextView statusTv;//提示验证码输入错误

    EditText codeEt;//输入验证码

    Button sendBt;//发送验证码到手机上

    /**
     * Assigned on the sender thread, so it stays null until a send has run; before that no input
     * can equal it.
     */
    String realCode;//生成并发送的验证码

    String inputCode;//用户输入的验证码

    Handler sendHandler;//更新发送按钮的倒计时

    /**
     * Cleared when a send starts and set again only by the what==2 message at the end of the
     * countdown.
     */
    boolean canSend = true;//控制发送间隔，防止重复快速发送

    /**
     * Loop condition of CountdownThread; while it stays true, the loop ends only through its
     * 60-second break.
     */
    boolean canRunThread = true;//是否能够运行线程

    String TAG = "InputCodeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final String phone = intent.getStringExtra("phone");//从外部获得电话号码
        Log.e(TAG,phone);

        setContentView(R.layout.activity_input_code);

        statusTv = (TextView) findViewById(R.id.input_code_status_tv);
        sendBt = (Button) findViewById(R.id.input_code_sendcode_bt);
        codeEt = (EditText) findViewById(R.id.input_code_et);

        statusTv.setVisibility(View.GONE);//提示验证码错误，默认隐藏

        //CountdownThread 线程传递下来的数据
        sendHandler = new Handler(){
            // The Handler is built in onCreate on the main thread and bound to its looper, so
            // messages from CountdownThread are handled where the button may be changed.
            @Override
            public void handleMessage(Message msg) {
                // what 1 carries the remaining seconds in obj; what 2 marks the end of the wait.
                switch (msg.what){
                    case 1:
                        // For example, obj 58 makes the button read "58s后重发".
                        sendBt.setText(msg.obj+"s后重发");
                        break;
                    case 2:
                        canSend = true;
                        sendBt.setText("发送验证码");
                        break;
                }
            }
        };

        //点击手机发送验证码到手机上
        sendBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canSend){

                    // Cleared before any thread starts, so a second tap during the countdown falls
                    // into the toast branch.
                    canSend = false;
                    // The SMS send runs off the main thread because Android forbids network I/O on
                    // it; the countdown thread is started next to it, independently.
                    new Thread(){
                        public void run() {
                            try {
                                // The code is stored before sending, so the next-step check
                                // compares against exactly the digits that were sent.
                                realCode = createCode();
                                SmsSender.send(phone,realCode);//发送验证码
                            }catch (Exception e){

                            }
                        }
                    }.start();

                    //开始倒计时
                    new CountdownThread().start();
                }else {
                    Toast.makeText(InputCodeActivity.this,"请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //点击下一步
        findViewById(R.id.input_code_nextstep_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputCode = codeEt.getText().toString().trim();
                // getText().toString() is not null, so only the length test matters: inputs of one
                // or two characters go straight to the error. A three-character input reaches
                // equals but cannot match a four-digit code.
                if (inputCode!=null && inputCode.length()>2){
                    if(inputCode.equals(realCode)){
                        //相等  下一步,新建一个界面重新输入密码
                        statusTv.setVisibility(View.GONE);

                        // Only the phone number is forwarded; the code itself stays in this
                        // activity, which finishes.
                        Intent intent = new Intent(InputCodeActivity.this, InputNewPasswordActivity.class);
                        intent.putExtra("phone",phone);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }else {
                        //错误提示
                        statusTv.setVisibility(View.VISIBLE);
                    }
                }else{
                    //错误提示
                    statusTv.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    //生成四位数验证码
    private String createCode(){
        // Builds the code from four separately drawn digits kept as text, so leading zeros
        // survive, e.g. digits 0, 7, 3, 0 give "0730".
        String result = "";
        Random random = new SecureRandom();
        // Each line appends one digit taken from the absolute value modulo 10, e.g. nextInt -1234
        // gives 1234 and then 4.
        result += ""+Math.abs(random.nextInt())%10;
        result += ""+Math.abs(random.nextInt())%10;
        result += ""+Math.abs(random.nextInt())%10;
        result += ""+Math.abs(random.nextInt())%10;
        return result;
    }

    //监听手机返回键，点击手机返回键时执行的方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens InputPhoneActivity explicitly instead of popping the stack, and returning
        // true consumes the key so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(InputCodeActivity.this, InputPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 设置验证码发送间隔
     */
    private class CountdownThread extends Thread {
        public void run() {
            // Elapsed time is measured from this start, not by counting loop passes, so late
            // wake-ups do not stretch the 60 seconds.
            long startTime = System.currentTimeMillis();
            while (canRunThread) {
                long time = System.currentTimeMillis() - startTime;
                if (time < 60000) {
                    Message message = new Message();
                    message.what = 1;
                    // Integer division of the milliseconds, e.g. time 2300 gives 60 - 2 = 58.
                    // Because the loop wakes every 500 ms, each value is usually posted about
                    // twice.
                    message.obj = 60 - (time) / 1000;
                    sendHandler.sendMessage(message);
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                } else {
                    // Once 60000 ms have passed, a single what 2 message re-enables sending, and
                    // the break ends the thread.
                    Message message = new Message();
                    message.what = 2;
                    sendHandler.sendMessage(message);
                    break;
                }
            }
        }
    }
}
