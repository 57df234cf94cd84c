/*
 * Application singleton that holds process-wide login state: session id, RongCloud connection
 * flag, OSS data, read and unread message lists, and the list of live activities that BaseActivity
 * adds and removes. onCreate publishes the static instance and then sets up RongIM, the logger,
 * ScreenUtil and ImageLoader. exitApp and userLogout both clear cookies, in-memory state and the
 * saved login, RongCloud token and my-center preferences. exitApp then finishes every tracked
 * activity except MainActivity, while userLogout finishes all of them. Static helpers build
 * ImageLoader display options.
 */
package com.welterex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.CookieManager;

import com.welterex.android.bean.ApiResponseBean;
import com.welterex.android.bean.OssBean;
import com.welterex.android.util.Config;
import com.welterex.android.util.PreferenceUtils;
import com.welterex.android.util.RongCloudUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import ww.com.core.ScreenUtil;
import ww.com.core.log.Logger;

public class BaseApplication extends Application {

    /**
     * Live activities; BaseActivity adds each one in onCreate and removes it in onDestroy.
     */
    private List<Activity> runActivity = new ArrayList<Activity>();
    private boolean isRongCloudConnect = false;
    private OssBean ossBeen;
    private List<ApiResponseBean.MessageListBean.Items> messageReadData;
    private List<ApiResponseBean.MessageListBean.Items> messageUnReadData;

    /**
     * An empty or null session means logged out: MainActivity's tab listeners test it with
     * TextUtils.isEmpty, and SplashActivity restores it from the saved login.
     */
    private String session;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other setup; getInstance returns null until this line runs.
        instance = this;
        RongIM.init(this);
        RongCloudUtils.connect(this, null, false);

        Logger.init(Config.LOG_TAG);

        ScreenUtil.init(this);

        //ImageLoader
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(configuration);
    }

    public void removeActivity(Activity activity) {
        this.runActivity.remove(activity);
    }

    public OssBean getOssBeen() {
        return ossBeen;
    }

    public void setOssBeen(OssBean ossBeen) {
        this.ossBeen = ossBeen;
    }

    public List<ApiResponseBean.MessageListBean.Items> getMessageReadData() {
        return messageReadData;
    }

    public List<ApiResponseBean.MessageListBean.Items> getMessageUnReadData() {
        return messageUnReadData;
    }

    public void setMessageReadData(List<ApiResponseBean.MessageListBean.Items> messageReadData) {
        this.messageReadData = messageReadData;
    }

    public void setMessageUnReadData(List<ApiResponseBean.MessageListBean.Items> messageUnReadData) {
        this.messageUnReadData = messageUnReadData;
    }

    public boolean isRongCloudConnect() {
        return isRongCloudConnect;
    }

    public void setRongCloudConnect(boolean rongCloudConnect) {
        isRongCloudConnect = rongCloudConnect;
    }


    /**
     * 根据业务需求，在适当的时候关闭需要结束的Activity
     */

    public void exitApp() {
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();

        setRongCloudConnect(false);
        setSession(null);
        setMessageReadData(null);
        setMessageUnReadData(null);
        // The saved login is reset to an empty string, which SplashActivity treats as no saved
        // login.
        PreferenceUtils.setLoginUser(this, "");
        PreferenceUtils.setKeyMyCenter(this, "");
        PreferenceUtils.setKeyRcToken(this, "");

        // MainActivity is kept open, so after exit the user lands back on the main tabs.
        for (Activity activity : runActivity) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * 根据业务需求，在适当的时候关闭所有Activity
     */
    public void userLogout() {
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();

        setRongCloudConnect(false);
        setSession(null);
        setMessageReadData(null);
        setMessageUnReadData(null);
        PreferenceUtils.setLoginUser(this, "");
        PreferenceUtils.setKeyMyCenter(this, "");
        PreferenceUtils.setKeyRcToken(this, "");

        // Unlike exitApp, MainActivity is finished as well.
        for (Activity activity : runActivity) {
            activity.finish();
        }
    }


    public List<Activity> getRunActivity() {
        return runActivity;
    }

    public void addRunActivity(Activity _activity) {

        // 确保不被重复添加
        if (_activity instanceof Activity || _activity instanceof Context) {
            // The contains check means the same instance added twice keeps one entry.
            if (!runActivity.contains(_activity)) {
                runActivity.add(_activity);
            }
        }
    }

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }


    /**
     * Caches images in memory and on disk and decodes them as ARGB_8888 bitmaps.
     */
    public static DisplayImageOptions getDeaultOption() {
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public static DisplayImageOptions getDisplayImageOpotions(int id) {
        // The single drawable id is shown for an empty URI, while loading and after a failure.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageForEmptyUri(id).showImageOnLoading(id)
                .showImageOnFail(id).showImageOnLoading(id)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

}
