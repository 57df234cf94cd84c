/*
 * Plain data holder for one home article row: title, content, web page title and URL, each a
 * String with a getter and setter and no checks, all null until set.
 */
package com.welterex.android.bean;

/**
 *
 * 首页
 * 文章list Adapter Bean
 *
 */

public class HomeListViewBean {

    private String title;                // 标题
    private String content;             // 文章内容
    private String webTitle;             // web页标题
    private String webUrl;              // web页面的url

    public HomeListViewBean() {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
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
