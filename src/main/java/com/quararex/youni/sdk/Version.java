/*
 * Holds the expected wallet release. Its fields are package-private, so YouniHelper reads
 * expectedVersion directly, while code outside the package can only fill them through the setters.
 */
package com.quararex.youni.sdk;

/**
 * The wallet release that the switch server expects (CheckVersionTask fills it in).
 */
public class Version {
    int expectedVersion;
    String msg;
    String sha1;
    String pkg;
    String md5;
    String url;

    public void setExpectedVersion(int expectedVersion) {
        this.expectedVersion = expectedVersion;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
