/*
 * Startup screen. initData asks the API for the service domain, and a successful reply stores the
 * domain name in preferences. The listener's end callback posts a task for 500 ms later. If a host
 * is stored and the screen has not paused, that task restores the session from the saved login
 * JSON and opens MainActivity. If no host is stored, it shows a toast. In every case the task
 * finishes the splash screen.
 */
package com.welterex.android;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.welterex.android.util.Config;
import com.welterex.android.util.PreferenceUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import ww.com.core.log.Logger;
import ww.com.http.IHttpRequest;

public class SplashActivity extends BaseActivity {
    /**
     * Set in onPause so the delayed task does not open MainActivity once the user has left the
     * screen.
     */
    private boolean isExit = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        getApiWay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isExit = true;
    }

    private void getApiWay() {
        HashMap<String, String> map = new HashMap<>();
        ApiRequest.requestWay(map, new HttpRequestCompleteListener(this, false) {
            @Override
            public void start(IHttpRequest request) {
            }

            @Override
            public void success(IHttpRequest request, String url, String responsJson, String msgCode, String msgContent, boolean isSuccess) {
                // On failure nothing is written, so a host saved on an earlier run still lets
                // startup continue.
                if (isSuccess) {
                    if (Config.IS_DEBUG) {
                        Logger.d(responsJson);
                    }
                    ApiResponseBean.WayBean data = JSONObject.parseObject(responsJson, ApiResponseBean.WayBean.class);
                    PreferenceUtils.setApiHost(SplashActivity.this, data.getDomainName());
                }
            }

            @Override
            public void fail(IHttpRequest request, int errorCode, String url) {
            }

            @Override
            public void end(IHttpRequest request) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no stored host, a toast is shown and MainActivity is never opened.
                        if (!TextUtils.isEmpty(PreferenceUtils.getApiHost(mContext))) {
                            if (!isExit) {
                                String loginUserStr = PreferenceUtils.getLoginUser(SplashActivity.this);
                                // The saved login is an empty string after exitApp or userLogout,
                                // so this branch then skips and no session is set.
                                if (!TextUtils.isEmpty(loginUserStr)) {
                                    ApiResponseBean.LoginBean data = JSONObject.parseObject(loginUserStr, ApiResponseBean.LoginBean.class);
                                    BaseApplication.getInstance().setSession(data.getSessionId());
                                }
                                startActivity(new Intent(mContext, MainActivity.class));
                            }
                        }else{
                            Toast.makeText(mContext,"获取域名地址失败",Toast.LENGTH_LONG).show();
                        }
                        // Reached in every branch, so the splash screen never stays in the back
                        // stack.
                        finish();
                    }
                }, 500);
            }
        });
    }
}
