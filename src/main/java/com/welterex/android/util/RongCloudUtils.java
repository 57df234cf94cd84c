/*
 * Connects the RongCloud IM client, trying the cheapest route first: with no session it can exit
 * and open the login screen; if the app already records a connection it reports success; if a
 * token is cached it connects with it; otherwise it fetches a token with the session, caches it
 * and connects. connectRC keeps BaseApplication's connection flag in step with each success or
 * error. The callback may be null, and several failure paths never call it.
 */
package com.welterex.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.welterex.android.BaseApplication;
import com.welterex.android.account.LoginActivity;
import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.alibaba.fastjson.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;

import ww.com.core.log.Logger;
import ww.com.http.IHttpRequest;

public class RongCloudUtils {

    public static void connect(final Context context, final RCConnectCallback callback, boolean isToLoginActivity) {
        if (TextUtils.isEmpty(BaseApplication.getInstance().getSession())) {
            if (isToLoginActivity) {
                // Runs only when isToLoginActivity is true; either way the method returns without
                // calling the callback.
                BaseApplication.getInstance().exitApp();

                ActivityUtils.startActivity(context, LoginActivity.class);
            }

            return;
        }

        if (BaseApplication.getInstance().isRongCloudConnect()) {
            // 融云已连接
            if (callback != null) {
                // No user id is known on this path, so "" is passed.
                callback.onRCSuccess("");
            }
            return;
        }

        String rcToken = PreferenceUtils.getKeyRcToken(context);

        if (!TextUtils.isEmpty(rcToken)) {
            connectRC(rcToken, callback);
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("session", BaseApplication.getInstance().getSession());
        ApiRequest.requestRYToken(map, new HttpRequestCompleteListener(context, false) {
            @Override
            public void start(IHttpRequest httpRequest) {

            }

            @Override
            public void success(IHttpRequest httpRequest, String requestUrl, String responseStr, String msgCode, String msgContent, boolean success) {
                // When the server reports failure, only a non-empty message is shown and the
                // callback is not told.
                if (success) {
                    if (Config.IS_DEBUG) {
                        Logger.d(responseStr);
                    }

                    try {
                        ApiResponseBean.RCTokenBean data = JSONObject.parseObject(responseStr, ApiResponseBean.RCTokenBean.class);

                        // The fetched token is cached, so the next connect skips this request.
                        PreferenceUtils.setKeyRcToken(context, data.getToken());
                        connectRC(data.getToken(), callback);
                    } catch (Exception e) {
                        // A parse failure is only printed, so neither caching nor connecting
                        // happens and the callback is not told.
                        e.printStackTrace();
                    }
                } else {
                    if (!TextUtils.isEmpty(msgContent)) {
                        DialogUtils.showDialog(context, msgContent);
                    }
                }
            }

            // Network failures are ignored, so the caller gets no result on this path.
            @Override
            public void fail(IHttpRequest httpRequest, int errorCode, String requestUrl) {

            }

            @Override
            public void end(IHttpRequest httpRequest) {

            }
        });
    }

    private static void connectRC(final String token, final RCConnectCallback callback) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                if (callback != null) {
                    callback.onRCTokenIncorrect();
                }
            }

            @Override
            public void onSuccess(String userid) {
                BaseApplication.getInstance().setRongCloudConnect(true);

                if (callback != null) {
                    callback.onRCSuccess(userid);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                BaseApplication.getInstance().setRongCloudConnect(false);

                // Only this error code clears the cached token; other errors keep it for the next
                // connect.
                if (errorCode.getValue() == 31004) {
                    PreferenceUtils.setKeyRcToken(BaseApplication.getInstance(), "");
                }

                if (callback != null) {
                    callback.onRCError(errorCode);
                }
            }
        });
    }

    public interface RCConnectCallback {
        void onRCTokenIncorrect();

        void onRCSuccess(String userid);

        void onRCError(RongIMClient.ErrorCode errorCode);
    }
}
