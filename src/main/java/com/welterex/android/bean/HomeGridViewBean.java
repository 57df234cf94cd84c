/*
 * Plain data holder for one home grid tile. HomeGridViewAdapter resolves icon as a mipmap resource
 * name. It shows title on the tile and also passes it as the web page title, and webUrl is the
 * page the tile opens.
 */
package com.welterex.android.bean;

/**
 *
 * 首页
 * 广告Adapter Bean
 *
 */

public class HomeGridViewBean {

    private String icon;                // 图片
    private String title;               // 标题
    private String webTitle;            // web页标题
    private String webUrl;              // web页面的url

    public HomeGridViewBean() {
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    public String getWebTitle() {
        return webTitle;
    }
}
