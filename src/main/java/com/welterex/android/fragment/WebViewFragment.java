/*
 * Hosts a WebView that loads a URL from the fragment arguments and ties its session cookies and
 * JavaScript bridge to the saved API host. initData reads that host into urlHost first. Each load
 * then passes through updateJsBridge and syncCookie before the page is fetched, so both checks see
 * the URL about to load. That holds for the first load and for links followed in
 * shouldOverrideUrlLoading. Links starting with tel: or the login redirect prefix are taken over
 * by handUrl, page titles reach the activity by broadcast, and the title-bar button and canGoBacn
 * step back through history.
 */
package com.welterex.android.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welterex.android.BaseApplication;
import com.welterex.android.BaseFragment;
import com.welterex.android.R;
import com.welterex.android.WebViewActivity;
import com.welterex.android.account.LoginActivity;
import com.welterex.android.util.ActivityUtils;
import com.welterex.android.util.Config;
import com.welterex.android.util.HtmlUrls;
import com.welterex.android.util.JavaScriptObject;
import com.welterex.android.util.PreferenceUtils;

public class WebViewFragment extends BaseFragment {

    private WebView webView;
    private String title;
    private String url;

    /**
     * Host part of the saved API base URL, set in initData; while it is null or empty, isApiHost
     * rejects every URL.
     */
    private String urlHost;
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_order_list;
    }

    public static String KEY_TITLE = "key_title";
    public static String KEY_URL = "key_url";
    public static String JS_TAG = "broker";

    @Override
    protected void initView() {
        webView = contentView.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);

        // Each non-empty page title is broadcast with action WebViewActivity.ACTION_SET_TITLE and
        // extra "title"; empty titles send nothing.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(!TextUtils.isEmpty(title)){
                    Intent intent = new Intent(WebViewActivity.ACTION_SET_TITLE);
                    intent.putExtra("title",title);
                    getActivity().sendBroadcast(intent);
                }

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Bridge and cookies are updated before handUrl, so a followed link gets the same
                // host checks as the first load in initData.
                updateJsBridge(url);
                syncCookie(getActivity(),url);

                boolean reB =  handUrl(url);
                if(!reB) {
                    reB = super.shouldOverrideUrlLoading(view, url);
                }
                return reB;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        String baseUrl = PreferenceUtils.getApiHost(getContext());
        if(!TextUtils.isEmpty(baseUrl)) {
            Uri uri = Uri.parse(baseUrl);
            urlHost = uri.getHost();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString(KEY_TITLE);
            url = bundle.getString(KEY_URL);
        }
        updateJsBridge(url);
        syncCookie(getActivity(), url);
        webView.loadUrl(url);
    }

    private boolean isApiHost(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(urlHost)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(urlHost);
    }

    /**
     * The object named by JS_TAG is exposed to page script only while the URL is on the API host;
     * loading any other host removes it again.
     */
    private void updateJsBridge(String url) {
        if (isApiHost(url)) {
            webView.addJavascriptInterface(new JavaScriptObject(getActivity()), JS_TAG);
        } else {
            webView.removeJavascriptInterface(JS_TAG);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {
            case R.id.btn_title_left:
                // Only steps back through WebView history; with no history this does nothing
                // beyond super.onClick.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true when the URL is handled here. A tel: URL starts a call directly only if
     * CALL_PHONE is already granted; otherwise it falls through and returns false, so the WebView
     * decides. A URL starting with HtmlUrls.LOGIN_REDIRECT_URL calls exitApp and opens
     * LoginActivity. Null or empty URLs return false.
     */
    public boolean handUrl(String url) {
        boolean reB = false;

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("tel:")
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_CALL,uri);
                startActivity(intent);
                reB = true;
            } else if (url.startsWith(HtmlUrls.LOGIN_REDIRECT_URL)){
                //回到登录页面
                BaseApplication.getInstance().exitApp();
                ActivityUtils.startActivity(getActivity(), LoginActivity.class);
                reB = true;
            }

        }
        return reB;
    }

    /**
     *  将登录 session 同步到 webview 的 cookie 中
     * @param context
     * @param url
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void syncCookie(Context context, String url) {

        // Nothing is written without a session or URL, or for a URL off the API host, so other
        // sites never receive these cookies.
        String coockieKey = BaseApplication.getInstance().getSession();

        if(TextUtils.isEmpty(url)|| TextUtils.isEmpty(coockieKey)) return;

        if(!isApiHost(url)) return;

        CookieManager cookieManager = CookieManager.getInstance();

        //允许 WebView 使用 cookie
        cookieManager.setAcceptCookie(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        Log.d(Config.LOG_TAG,""+urlHost);
        // For urlHost api.example.com this gives
        // ehl.mobile=<session>;domain=api.example.com;path=/, covering every path on that host.
        String uidCookie = "ehl.mobile" + "=" + BaseApplication.getInstance().getSession() + ";"
                + "domain" + "="+ urlHost +";"
                + "path" + "=/";

        // Holds only the first eight characters of the session, so the session must be at least
        // eight characters long here.
        String uidCookieJK = "ehl.mobile__JK" + "=" + BaseApplication.getInstance().getSession().substring(0,8) + ";"
                + "domain" + "="+ urlHost +";"
                + "path" + "=/";

        cookieManager.setCookie(url, uidCookie);
        cookieManager.setCookie(url, uidCookieJK);
        // flush persists cookies from API 21 on; older versions use CookieSyncManager, which needs
        // createInstance before getInstance.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.flush();
        } else{
            CookieSyncManager.createInstance(BaseApplication.getInstance());
            CookieSyncManager.getInstance().sync();
        }


        cookieManager.getCookie(url);

    }


    /**
     * Goes back one page and returns true when history exists; otherwise returns false and changes
     * nothing.
     */
    public synchronized boolean canGoBacn() {
        boolean re = false;
        if (webView.canGoBack()) {
            webView.goBack();
            re = true;
        }
        return re;
    }

}
