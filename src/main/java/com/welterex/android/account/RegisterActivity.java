/*
 * Creates an account from a phone number, SMS code, password and referral code, then signs the new
 * user in. Requesting a code works as on the find-password screen: the code button's tag is 0 when
 * a request is allowed and 1 while a sent code counts down for 60 seconds on a separate thread.
 * register checks the form locally, including the agreement checkbox, before it sends anything. On
 * success it stores the returned LoginBean and session the same way login does, finishes, and
 * broadcasts LoginActivity.ACTION_USER_REGIST so a login screen beneath it also closes.
 */
package com.welterex.android.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.welterex.android.BaseActivity;
import com.welterex.android.BaseApplication;
import com.welterex.android.R;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.welterex.android.util.ActivityUtils;
import com.welterex.android.util.DialogUtils;
import com.welterex.android.util.HtmlUrls;
import com.welterex.android.util.PreferenceUtils;
import com.welterex.android.util.Verification;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import ww.com.http.IHttpRequest;

public class RegisterActivity extends BaseActivity {

    private EditText etPhone,etPassword,etRepeatPassword,etVCode,etRCode;
    private Button verifyBtn ;
    private View btnVcode,btnToLogin,btnToProtocol ;
    private Button btnRegister ;
    private CheckBox cbProtocol;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.title_register));
        getLeftTitleBtn(R.mipmap.login_btn_arrowleft_xxh,this);

        etPhone = findView(R.id.et_phone);
        etPassword = findView(R.id.et_password);
        etRepeatPassword = findView(R.id.et_repeat_password);
        etVCode = findView(R.id.et_input_verifycode);
        etRCode = findView(R.id.et_recommendcode);

        verifyBtn = findView(R.id.btn_get_verifycode);
        // Tag 0 allows a code request. It has to be set here because onClick unboxes the tag and
        // would throw on null.
        verifyBtn.setTag(0);// 绑定0 在点击快速点击验证码时用到

        // Same id as verifyBtn, so both fields refer to one button; clicks and the tag are read
        // through v in onClick.
        btnVcode = findView(R.id.btn_get_verifycode);
        btnToLogin = findView(R.id.btn_login);
        btnToProtocol =findView(R.id.btn_protocol);
        btnRegister = findView(R.id.btn_register);

        cbProtocol = findView(R.id.checkbox_agree);
        // The agreement box starts checked, so register only blocks if the user unticks it.
        cbProtocol.setChecked(true);


    }

    @Override
    protected void initListener() {
        btnVcode.setOnClickListener(this);
        btnToLogin.setOnClickListener(this);
        btnToProtocol.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_title_left://左上角返回
                finish();
                break;
            case R.id.btn_get_verifycode://获取验证码
                // A tag of 1 means a countdown is running, so taps during it are ignored.
                if((Integer)v.getTag()==0){
                    getVCode();
                }
                break;
            case R.id.btn_login://跳转到登录界面
                finish();
                break;
            case R.id.btn_register://注册
                register();
                break;
            case R.id.btn_protocol://查看协议内容
                // Opens the agreement page in a web view under the given title; the checkbox is
                // left unchanged.
                ActivityUtils.startWebViewActivity(RegisterActivity.this,"用户隐私协议", HtmlUrls.HTML_URL_USER_AGREEMENT);
                break;
        }
    }

    /**
     * 验证码 倒计时
     */
    private void startVerifyTask(){
        // Counts down off the main thread so sleep(1000) never blocks the screen. Label changes
        // are posted through mHandler.
        new Thread(){
            public void run() {
                // The count stops once the screen is gone.
                for(int i = 60 ;i>=0 && !RegisterActivity.this.isDestroyed() ;i--){
                    // A final copy is needed because the posted Runnable cannot capture the
                    // changing i.
                    final int finalI = i;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            verifyBtn.setText(finalI +" 秒");
                            // Ticks run from 60 to 0, 61 in all. At 0 the label returns to the
                            // request text and tag 0 re-enables requests.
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
        // An invalid phone number only gets a toast; no request is made and the tag stays 0.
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
                        // The button is locked only after a confirmed send, so a rejected request
                        // can be retried at once.
                        verifyBtn.setTag(1);
                        startVerifyTask();

                    }else{
                        if(!TextUtils.isEmpty(msgContent))
                            DialogUtils.showDialog(RegisterActivity.this,msgContent);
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
            Toast.makeText(this,"请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注册
     */
    private void register(){

        // Checks run in order: phone, password format, matching repeat, non-empty code, then the
        // agreement box. Only the first failure is shown, and nothing is sent until all pass.
        if(!Verification.isMobile(etPhone.getText().toString())){
            Toast.makeText(this,"请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
        }else if(!Verification.isPassword(etPassword.getText().toString())){
            Toast.makeText(this,"请输入正确格式的密码!", Toast.LENGTH_SHORT).show();
        }else if(!etPassword.getText().toString().equals(etRepeatPassword.getText().toString())){
            Toast.makeText(this,"两次输的密码不一样!", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(etVCode.getText())){
            Toast.makeText(this,"请输入验证码!", Toast.LENGTH_SHORT).show();
        }else if(!cbProtocol.isChecked()){
            Toast.makeText(this,"请同意《用户隐私协议》!", Toast.LENGTH_SHORT).show();
        }else{
            HashMap<String, String> map =new HashMap<String, String>();
            map.put("mobile",etPhone.getText().toString());
            map.put("smsValue",etVCode.getText().toString());
            map.put("password",etPassword.getText().toString());
            // The referral field is not checked, so an empty field is sent as an empty string.
            map.put("referenceCode",etRCode.getText().toString());
            ApiRequest.requestRegister(map, new HttpRequestCompleteListener(this,true) {
                @Override
                public void start(IHttpRequest request) {

                }

                @Override
                public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent, boolean isSuccess) {
                    if(isSuccess){
                        Toast.makeText(RegisterActivity.this,"注册成功!", Toast.LENGTH_SHORT).show();

                        // Stores the user the same way a login does: the response is parsed into a
                        // LoginBean, stamped with the save time in milliseconds, stored as JSON,
                        // and its session id is set on the application.
                        ApiResponseBean.LoginBean data = JSONObject.parseObject(responsJson, ApiResponseBean.LoginBean.class);
                        data.setSaveTime(System.currentTimeMillis() + "");
                        PreferenceUtils.setLoginUser(RegisterActivity.this,JSONObject.toJSONString(data));
                        //设置用户session
                        BaseApplication.getInstance().setSession(data.getSessionId());

                        // finish() does not stop this method, so the broadcast below is still
                        // sent.
                        finish();

                        // A LoginActivity that is still registered receives this and finishes, so
                        // neither screen remains after registering.
                        RegisterActivity.this.sendBroadcast(new Intent(LoginActivity.ACTION_USER_REGIST));
                    }else{
                        // A failure with an empty message shows nothing.
                        if(!TextUtils.isEmpty(msgContent))
                            DialogUtils.showDialog(RegisterActivity.this,msgContent);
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
