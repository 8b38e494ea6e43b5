/*
 * Holds the update server's answer as five strings read only through getters; Gson leaves a field
 * the JSON lacks null, and versionCode stays text, so comparing versions needs a parse.
 */
package com.lanberix.wanguodefenzheng.tv;

/**
 * 更新服务器的回答 (JSON，由 Gson 读入)。
 */
public class VersionCodeBean {
    private String result;
    private String content;
    private String url;
    private String versionName;
    private String versionCode;

    public String getResult() {
        return result;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
