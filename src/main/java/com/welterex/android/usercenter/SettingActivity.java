/*
 * A settings screen that shows the app version and offers cache clearing and logout. Clearing
 * wipes the image loader's disk cache and confirms after a short delay. Logout asks the server to
 * end the session, and only on success clears the local login state and opens MainActivity.
 */
package com.welterex.android.usercenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welterex.android.BaseActivity;
import com.welterex.android.BaseApplication;
import com.welterex.android.MainActivity;
import com.welterex.android.R;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.welterex.android.util.Config;
import com.welterex.android.util.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import ww.com.core.log.Logger;
import ww.com.http.IHttpRequest;

public class SettingActivity extends BaseActivity {

    Button btnLogout;

    private TextView cacheText;
    private TextView versionText;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.title_setting));
        getLeftTitleBtn(R.mipmap.login_btn_arrowleft_xxh, this);
        btnLogout = findView(R.id.btn_logout);
        cacheText = findViewById(R.id.et_clearcach);
        versionText = findViewById(R.id.et_verions_update);
    }

    @Override
    protected void initListener() {
        btnLogout.setOnClickListener(this);
        // These rows are found by id and wired to this activity's onClick without keeping
        // references to them.
        findViewById(R.id.btn_clearcach).setOnClickListener(this);
        findViewById(R.id.btn_version_update).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The version name comes from the installed package and is empty if the lookup fails.
        versionText.setText(getAppVersionStr(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_clearcach:
                // The confirmation is posted 500 ms later on mHandler and is shown whatever the
                // clear did.
                ImageLoader.getInstance().clearDiscCache();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showDialog(SettingActivity.this, "缓存清除成功!");
                    }
                }, 500);
                break;
            case R.id.btn_logout://注销
                logout();
                break;
            case R.id.btn_title_left:
                SettingActivity.this.finish();
                break;
        }
    }

    /**
     * Looks up this app's own package with no flags; a NameNotFoundException is only printed, and
     * the empty default is returned.
     */
    private String getAppVersionStr(Context mContext) {
        String appversioninfo = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appversioninfo = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appversioninfo;
    }

    /**
     * 用户退出
     */
    private void logout() {
        HashMap<String, String> param = new HashMap<String, String>();
        // The session is the only parameter sent.
        param.put("session", BaseApplication.getInstance().getSession());
        ApiRequest.requestLogout(param, new HttpRequestCompleteListener(this, true) {
            @Override
            public void start(IHttpRequest request) {

            }

            @Override
            public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent, boolean isSuccess) {
                // A failed or unsuccessful response shows nothing, and the user stays signed in
                // locally.
                if (isSuccess) {
                    if (Config.IS_DEBUG) {
                        Logger.d(responsJson);
                    }
                    // Local login state is cleared before MainActivity is started.
                    BaseApplication.getInstance().userLogout();
                    SettingActivity.this.startActivity(new Intent(SettingActivity.this, MainActivity.class));
                }
            }

            @Override
            public void fail(IHttpRequest request, int errorCode, String url) {

            }

            @Override
            public void end(IHttpRequest request) {

            }
        });
    }
}
