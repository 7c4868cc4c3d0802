/*
 * First step of password recovery: it accepts a phone number and passes it as the "phone" extra to
 * InputCodeActivity, finishing itself. Back leads to LoginActivity.
 */
package com.melrotro.android.vibyte.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;

/**
 * 此界面填入正确的手机号，点击下一步验证
 */
public class InputPhoneActivity extends Activity {

    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);
        editText = (EditText) findViewById(R.id.inputphone_phone_et);
        findViewById(R.id.inputphone_nextstep_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phone = editText.getText().toString();
                // Only the length is checked and the text is not trimmed, so spaces count:
                // "123456" passes, while "12345" gets the toast.
                if(phone!=null && phone.length()>5){
                    Intent intent = new Intent(InputPhoneActivity.this, InputCodeActivity.class);
                    intent.putExtra("phone",phone);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // This screen is finished, so leaving it relies on the explicit Back handling
                    // in the later screens rather than on the back stack.
                    finish();
                }else {
                    Toast.makeText(InputPhoneActivity.this,"先输入正确手机号！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //点击手机返回键时执行的方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LoginActivity and returns true, so the default back handling does not run as
        // well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(InputPhoneActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
