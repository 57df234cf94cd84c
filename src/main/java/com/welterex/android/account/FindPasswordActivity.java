/*
 * Lets a user set a new password by phone number: the user asks for an SMS code, which starts a
 * 60-second countdown on the code button, and then submits the phone, code and new password.
 * Clicks arrive in onClick, which routes to getVCode or resetPassword. Both check the input
 * locally before sending anything and show a non-empty server message in a dialog. The code
 * button's tag is state shared by onClick, the request callback and the countdown thread: 0 means
 * a new code may be requested, 1 means a sent code is counting down. A successful reset closes the
 * screen.
 */
package com.welterex.android.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welterex.android.BaseActivity;
import com.welterex.android.R;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.welterex.android.util.DialogUtils;
import com.welterex.android.util.Verification;

import java.util.HashMap;

import ww.com.http.IHttpRequest;

public class FindPasswordActivity extends BaseActivity {

    private EditText etPhone,etPassword,etRepeatPassword,etVCode;
    private Button verifyBtn ;
    private View btnVcode,btnToLogin ;
    private Button btnResetPassword ;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_findpassword;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.title_findpassword));
        getLeftTitleBtn(R.mipmap.login_btn_arrowleft_xxh,this);

        etPhone = findView(R.id.et_phone);
        etPassword = findView(R.id.et_password);
        etRepeatPassword = findView(R.id.et_repeat_password);
        etVCode = findView(R.id.et_input_verifycode);

        verifyBtn = findView(R.id.btn_get_verifycode);
        // Tag 0 arms the code button, and onClick only requests a code while the tag is 0. The tag
        // must be set before any click, because unboxing a null tag in onClick would throw.
        verifyBtn.setTag(0);// 绑定0 在点击快速点击验证码时用到

        // Same id as verifyBtn, so this is the same button. Its clicks reach onClick, which reads
        // the tag from v.
        btnVcode = findView(R.id.btn_get_verifycode);
        btnToLogin = findView(R.id.btn_login);

        btnResetPassword = findView(R.id.btn_resetpassword);
    }

    @Override
    protected void initListener() {
        btnVcode.setOnClickListener(this);
        btnToLogin.setOnClickListener(this);
        btnResetPassword.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            // The back arrow and the login link both just finish, returning to whichever screen
            // started this one.
            case R.id.btn_title_left://左上角返回
                finish();
                break;
            case R.id.btn_get_verifycode://获取验证码
                // While a countdown runs the tag is 1, so repeated taps send no further code
                // requests.
                if((Integer)v.getTag()==0){
                    getVCode();
                }
                break;
            case R.id.btn_login://跳转到登录界面
                finish();
                break;
            case R.id.btn_resetpassword://重置密码
                resetPassword();
                break;
        }


    }


    /**
     * 验证码 倒计时
     */
    private void startVerifyTask(){
        // Counts down on a separate thread so sleep(1000) never blocks the screen. Each tick posts
        // its label change through mHandler instead of touching the button from this thread.
        new Thread(){
            public void run() {
                // The count stops once the screen is gone.
                for(int i = 60 ;i>=0 && !FindPasswordActivity.this.isDestroyed() ;i--){
                    // The posted Runnable needs a final copy, because i changes on every pass.
                    final int finalI = i;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            verifyBtn.setText(finalI +" 秒");
                            // The loop runs i = 60 down to 0, giving 61 ticks about a second
                            // apart. On the last tick the label goes back to the request text and
                            // tag 0 allows a new request, about 60 seconds after the code was
                            // sent.
                            if(finalI==0){
                                verifyBtn.setText(getResources().getString(R.string.text_verifycode));
                                verifyBtn.setTag(0);
                            }
                        }
                    });

                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
        }.start();
    }

    /**
     * 获取验证码
     */
    private void getVCode(){
        // An invalid phone number only shows a toast; no request is made and the tag stays 0.
        if(Verification.isMobile(etPhone.getText().toString())){
            HashMap<String, String> map =new HashMap<String, String>();
            map.put("mobile",etPhone.getText().toString());
            ApiRequest.requestVCode(map, new HttpRequestCompleteListener(this,true) {
                @Override
                public void start(IHttpRequest request) {

                }

                @Override
                public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent, boolean isSuccess) {
                    if(isSuccess){
                        // The button is locked only after the server confirms the send. On a
                        // rejected send the tag stays 0, so the user can retry at once.
                        verifyBtn.setTag(1);
                        startVerifyTask();

                    }else{
                        // A failure with an empty message shows nothing.
                        if(!TextUtils.isEmpty(msgContent))
                            DialogUtils.showDialog(FindPasswordActivity.this,msgContent);
                    }
                }

                @Override
                public void fail(IHttpRequest request, int errorCode, String errorMsg) {

                }

                @Override
                public void end(IHttpRequest request) {

                }
            });


        }else{
            Toast.makeText(this,"请输入正确的手机号码!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword(){
        // Checks run in order: phone, password format, matching repeat, then a non-empty code.
        // Only the first failure is reported, and nothing is sent until all of them pass.
        if(!Verification.isMobile(etPhone.getText().toString())){
            Toast.makeText(this,"请输入正确的手机号码!",Toast.LENGTH_SHORT).show();
        }else if(!Verification.isPassword(etPassword.getText().toString())){
            Toast.makeText(this,"请输入正确格式的密码!",Toast.LENGTH_SHORT).show();
        }else if(!etPassword.getText().toString().equals(etRepeatPassword.getText().toString())){
            Toast.makeText(this,"两次输的密码不一样!",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(etVCode.getText())){
            Toast.makeText(this,"请输入验证码!",Toast.LENGTH_SHORT).show();
        }else{
            //进行密码重置请求
            HashMap<String, String> map =new HashMap<String, String>();
            map.put("mobile",etPhone.getText().toString());
            // The code is only checked for being non-empty here; the server decides whether it
            // matches.
            map.put("smsValue",etVCode.getText().toString());
            map.put("newPassword",etPassword.getText().toString());
            ApiRequest.requestRsetPaaword(map, new HttpRequestCompleteListener(this,true) {
                @Override
                public void start(IHttpRequest request) {

                }

                @Override
                public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent, boolean isSuccess) {
                    if(isSuccess){
                        // A long toast is used because the screen closes right after it.
                        Toast.makeText(FindPasswordActivity.this,"修改密码成功!",Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        if(!TextUtils.isEmpty(msgContent))
                            DialogUtils.showDialog(FindPasswordActivity.this,msgContent);
                    }
                }

                @Override
                public void fail(IHttpRequest request, int errorCode, String errorMsg) {

                }

                @Override
                public void end(IHttpRequest request) {

                }
            });
        }
    }

}
