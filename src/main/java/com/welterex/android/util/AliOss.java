/*
 * Uploads byte arrays to Alibaba Cloud OSS using short-lived STS credentials fetched from the
 * app's own API. asyncUploadByData first checks the cached expiry; when it has passed, it requests
 * new credentials with the user's session and rebuilds the OSS client, then calls asyncUpload. The
 * static fields ossBean, oss and credentialProvider, and the public expiration, are shared state
 * written only by that refresh. asyncUpload and getObjectUrl both read ossBean, so they need at
 * least one successful refresh first.
 */
package com.welterex.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welterex.android.BaseApplication;
import com.welterex.android.bean.OssBean;
import com.welterex.android.network.ApiRequest;
import com.welterex.android.network.HttpRequestCompleteListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.HashMap;
import java.util.UUID;

import ww.com.core.log.Logger;
import ww.com.http.IHttpRequest;

public class AliOss {
    /**
     * Epoch seconds after which credentials count as stale; starting at 0 makes the first upload
     * always fetch credentials.
     */
    public static long expiration = 0;

    /**
     * Returns true when a refresh is needed; it compares epoch seconds, so getLongExpiration must
     * also be in seconds.
     */
    private static boolean validateToken() {
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime >= expiration) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports success immediately with the existing client while credentials are fresh, and
     * otherwise only after the STS reply has been parsed and the client rebuilt.
     */
    private static void validateToken(final Context context, final GetTokenCallBack callback) {
        if (validateToken()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("session", BaseApplication.getInstance().getSession());

            ApiRequest.requestAliOSSSTS(map, new HttpRequestCompleteListener(context, false) {
                @Override
                public void start(IHttpRequest httpRequest) {

                }

                @Override
                public void success(IHttpRequest httpRequest, String requestUrl, String responseStr, String msgCode, String msgContent, boolean success) {
                    if (Config.IS_DEBUG) {
                        Logger.d(responseStr);
                    }

                    JSONObject jsonObject = JSON.parseObject(responseStr);
                    // A null parse or a reply without "map" is reported through onFail, and the
                    // previous client and expiry stay in place.
                    if (jsonObject != null && jsonObject.containsKey("map")) {
                        OssBean bean = JSONObject.parseObject(jsonObject.get("map").toString(), OssBean.class);
                        ossBean = bean;

                        BaseApplication.getInstance().setOssBeen(ossBean);

                        // Stored before the client is built, so the next call compares against the
                        // new expiry.
                        expiration = ossBean.getLongExpiration();

                        // The provider holds this refresh's bean and builds a new token from the
                        // same fields each time the SDK asks.
                        credentialProvider = new OSSFederationCredentialProvider() {
                            @Override
                            public OSSFederationToken getFederationToken() {
                                return new OSSFederationToken(bean.getAccessKeyId(),
                                        bean.getAccessKeySecret(),
                                        bean.getSecurityToken(),
                                        bean.getExpiration());
                            }
                        };

                        // OSS初始化
                        oss = new OSSClient(BaseApplication.getInstance(), ossBean.getEndPoint(), credentialProvider);

                        callback.onSuccess(expiration);
                    } else {
                        Log.e("ssss", " failure  " + jsonObject);
                        callback.onFail();
                    }
                }

                @Override
                public void fail(IHttpRequest httpRequest, int errorCode, String requestUrl) {
                    // A network failure leaves the shared state as it was, so the next upload
                    // tries the refresh again.
                    callback.onFail();
                }

                @Override
                public void end(IHttpRequest httpRequest) {

                }
            });
        } else {
            callback.onSuccess(expiration);
        }
    }

    /**
     * Replaced as a set on each successful refresh; ossBean also supplies the bucket and endpoint
     * for URLs.
     */
    private static OSSCredentialProvider credentialProvider;
    private static OSS oss;
    private static OssBean ossBean;

    /**
     * When credentials cannot be obtained, the caller's onFailure receives null for the request
     * and both exceptions.
     */
    public static void asyncUploadByData(final Context context, final String saveFileName, final byte[] dataToUpload,
                                         final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        validateToken(context, new GetTokenCallBack() {
            @Override
            public void onSuccess(long expiration) {
                AliOss.asyncUpload(saveFileName, dataToUpload, callback);
            }

            @Override
            public void onFail() {
                callback.onFailure(null, null, null);
            }
        });
    }

    /**
     * The returned task is discarded by asyncUploadByData, so that path cannot cancel an upload.
     */
    private static OSSAsyncTask asyncUpload(String fileName, byte[] dataToUpload,
                                            OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(ossBean.getBucket(), fileName, dataToUpload);
        // 可以在上传时设置元信息或者头文件，如下代码示例
        ObjectMetadata metadata = new ObjectMetadata();
        // Every upload is tagged as PNG whatever the bytes hold.
        metadata.setContentType(OSSBucketConfig.CONTENT_TYPE_PNG);
        put.setMetadata(metadata);

        //异步上传，可以设置进度回调
        return oss.asyncPutObject(put, callback);
    }

    /**
     * For userid "42" this gives "user/42/" followed by 32 hex digits and ".png", because the
     * hyphens are stripped from the UUID.
     */
    public static String getUUIDNamePng(String userid) {
        return "user/" + userid + "/" + String.format("%1$s.png", UUID.randomUUID().toString().replace("-", ""));
    }

    public static String getObjectUrl(String objectKey) {
        return TextUtils.isEmpty(objectKey) ? "" : String.format("http://%1$s.%2$s/%3$s", ossBean.getBucket(), ossBean.getEndPoint(), objectKey);
    }

    /**
     * onSuccess receives the current expiry in epoch seconds, whether it was just fetched or
     * reused.
     */
    public interface GetTokenCallBack {
        void onSuccess(long expiration);

        void onFail();
    }
}
