/*
 * Holds the URL and title that WebPage reads once in setupView; both can be set through the
 * constructor or the setters.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui;

/**
 * 运行页面时需要的参数数据
 */
public class WebData {

    private String url;

    private String title;

    public WebData(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public WebData() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
