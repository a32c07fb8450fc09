/*
 * Serializable holder for one app update: a version code and name, a download URL, a description
 * and a flag for a forced update. The fields are public and are also reachable through plain
 * getters and setters; the class itself checks and derives nothing.
 */
package cn.ellator.thmovie.film.bean;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    private static final long serialVersionUID = -6112574654712052530L;
    public String desc;
    /**
     * 是否强制更新
     */
    public boolean forceUpdate;
    /**
     * An integer version code, apart from the display name held in verName.
     */
    public int newVerCode;
    /**
     * The download address for the update package, kept under this field name.
     */
    public String sofewareUrl;
    public String verName;

    public int getNewVerCode() {
        return this.newVerCode;
    }

    public void setNewVerCode(int newVerCode) {
        this.newVerCode = newVerCode;
    }

    public String getVerName() {
        return this.verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getSofewareUrl() {
        return this.sofewareUrl;
    }

    public void setSofewareUrl(String sofewareUrl) {
        this.sofewareUrl = sofewareUrl;
    }

    public boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
