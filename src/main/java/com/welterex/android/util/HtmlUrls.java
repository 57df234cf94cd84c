/*
 * Web page URLs built by prefixing the API host saved in preferences. Every field here is set
 * once, when the class initializes, so a host saved later through setApiHost does not reach them
 * unless they are reassigned. If no host is saved, getApiHost returns "", which leaves bare
 * relative paths. Class initialization also needs BaseApplication's instance to exist already.
 */
package com.welterex.android.util;

import com.welterex.android.BaseApplication;

public class HtmlUrls {

    /**
     * Callers pick entries by position, so inserting or reordering entries shifts their meaning;
     * the last entry is a custom scheme with no host.
     */
    public static final String[] HOME_ITEM_URLS = {
            PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/addOrder.html?business=pledge",
            PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/addOrder.html?business=pledge&houseCategory=shops", // 商铺
            PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/selectBusiness.html",
            PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/selectBusinessForOrder.html",
            PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/commission_manage.html", // 佣金规则
            PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/score_award.html", // 积分规则
            PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/product_detail.html", // 商品详情
            "ryserver://rs", // 融云
    };

    /**
     * Same page as index 3 of HOME_ITEM_URLS.
     */
    public static String ORDER_LIST_URL = PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/selectBusinessForOrder.html";

    public static String LOGIN_REDIRECT_URL = PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/login.html";

    // 联系我们
    public static String HTML_URL_CONTACT_US = PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/contact_us.html";
    // 产品说明
    public static String HTML_URL_INSTRUCTIONS = PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/instructions.html";
    // 关于我们
    public static String HTML_URL_ABOUT_US = PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/about_us.html";
    public static String HTML_URL_USER_AGREEMENT = PreferenceUtils.getApiHost(BaseApplication.getInstance()) + "brokerApp/privacy_agreement.html";
}
