/*
 * Signs a user in with phone number and password, and closes itself when either sign-in or
 * registration completes. initView registers a receiver for ACTION_USER_REGIST and onDestroy
 * unregisters it, so the receiver lives only as long as the screen. Clicks go through onClick to
 * login, or open the find-password and register screens on top of this one. A successful login
 * parses the response into a LoginBean, stores it as JSON in preferences with a save time, sets
 * the application session, and then finishes.
 */
package com.welterex.android.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welterex.android.BaseActivity;
import com.welterex.android.BaseApplication;
import com.welterex.android.R;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.welterex.android.util.Config;
import com.welterex.android.util.DialogUtils;
import com.welterex.android.util.PreferenceUtils;
import com.welterex.android.util.Verification;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import ww.com.core.log.Logger;
import ww.com.http.IHttpRequest;

/**
 * Description:登录Activity
 */
public class LoginActivity extends BaseActivity {

    /**
     * RegisterActivity broadcasts this action after a successful registration, and the receiver
     * here finishes the login screen when it arrives.
     */
    public static final  String ACTION_USER_REGIST = "user_regist_action";

    private Button btnLogin ;
    private TextView btnFindPassword ,btnRegister;
    private EditText etPhone ,etPassword ;
    /**
     * Created and registered in initView, then unregistered and set to null in onDestroy. The null
     * check there skips unregistering when no receiver was created.
     */
    private UserLoginReciver userLoginReciver ;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        //广播注册
        userLoginReciver = new  UserLoginReciver(this);
        // Registers with this activity as the context, so it has to be paired with unRegist in
        // onDestroy.
        userLoginReciver.regist();

        setTitle(getString(R.string.title_login));
        getLeftTitleBtn(R.mipmap.login_btn_arrowleft_xxh,this);

        btnLogin = findView(R.id.btn_login);
        btnFindPassword = findView(R.id.btn_findpassword);
        btnRegister = findView(R.id.btn_register);

        etPhone = findView(R.id.et_phone);
        etPassword = findView(R.id.et_password);
    }

    @Override
    protected void initListener() {

        btnLogin.setOnClickListener(this);
        btnFindPassword.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(userLoginReciver!=null){
            userLoginReciver.unRegist();
            userLoginReciver = null ;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_findpassword:
                startActivity(new Intent(this,FindPasswordActivity.class));
                break;
            case R.id.btn_register:
                // Opened on top of this screen. If registration succeeds, the broadcast it sends
                // also finishes this screen.
                startActivity(new Intent(this,RegisterActivity.class));
                break;
        }
    }

    private void login() {
        // Phone is checked first, then password format. The first failing check shows a toast and
        // no request is made.
        if(!Verification.isMobile(etPhone.getText().toString())){
            Toast.makeText(this,"请输入正确的手机号码!",Toast.LENGTH_SHORT).show();
        }else if(!Verification.isPassword(etPassword.getText().toString())){
            Toast.makeText(this,"请输入正确格式的密码!",Toast.LENGTH_SHORT).show();
        }else{
            HashMap<String ,String > map = new HashMap<>();
            // The phone number is sent as the login name.
            map.put("loginName",etPhone.getText().toString());
            map.put("password",etPassword.getText().toString());

            ApiRequest.requestLogin(map,new HttpRequestCompleteListener(this,true){
                @Override
                public void start(IHttpRequest request) {

                }

                @Override
                public void success(IHttpRequest request,String url ,String responsJson, String msgCode, String msgContent, boolean isSuccess) {
                    if (isSuccess) {

                        if (Config.IS_DEBUG) Logger.d(responsJson);
                        // The parsed bean gets a save time in milliseconds, as a string, before it
                        // is serialized back to JSON and stored. The stored user therefore records
                        // when the login happened.
                        ApiResponseBean.LoginBean data = JSONObject.parseObject(responsJson, ApiResponseBean.LoginBean.class);
                        data.setSaveTime(System.currentTimeMillis() + "");
                        PreferenceUtils.setLoginUser(LoginActivity.this, JSONObject.toJSONString(data));

                        //设置用户session
                        BaseApplication.getInstance().setSession(data.getSessionId());

                        // Finishes only after the user and session are stored, so whatever screen
                        // resumes next can read them.
                        finish();

                    }else{
                        // A failed login with an empty message shows nothing.
                        if(!TextUtils.isEmpty(msgContent))
                            DialogUtils.showDialog(LoginActivity.this,msgContent);
                    }
                }

                @Override
                public void fail(IHttpRequest request,int errorCode, String errorMsg) {

                }

                @Override
                public void end(IHttpRequest request) {

                }
            });
        }
    }

    /**
     * need regist LoginReceiver
     */
    class UserLoginReciver extends BroadcastReceiver {

        /**
         * The context used to register and unregister; the context parameter of onReceive shadows
         * it.
         */
        private Context context ;

        public UserLoginReciver(Context _context){
            context = _context ;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            //接收Receiver数据
            String action = intent.getAction();
            // A null or empty action is ignored before it is compared.
            if(!TextUtils.isEmpty(action)){
                // This is an inner, non-static class, so finish() closes the enclosing
                // LoginActivity.
                if(action.equals(ACTION_USER_REGIST)){
                    //注册完成 关闭登录界面
                    finish();
                }
            }
        }

        //注册广播
        public void regist(){
            //Receiver Regist
            IntentFilter intentFilter = new IntentFilter();
            // Only intents carrying ACTION_USER_REGIST match this filter.
            intentFilter.addAction(LoginActivity. ACTION_USER_REGIST);
            context.registerReceiver(this,intentFilter);
        }

        //反注册广播
        public void unRegist(){
            context.unregisterReceiver(this);
        }

    }

}
