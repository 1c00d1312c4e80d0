/*
 * Holds a version string, a download URL, a force flag and an info text as a Serializable bean.
 * The version stays a String, so any comparison with an installed version is left to callers.
 * force reads false until set, and its getter uses the JavaBeans isForce form for a boolean.
 */
package com.lanrefen.gusilu.bean;

import java.io.Serializable;

public class Versionbean implements Serializable {

    private String version;
    private String download_url;
    private boolean force;
    private String info;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
