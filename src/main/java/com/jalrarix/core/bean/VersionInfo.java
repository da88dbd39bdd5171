package com.jalrarix.core.bean;

/**
 * An app version: the installed one (VersionUpgradeHelper) or the newest one the server offers
 * (HttpAPIAdapter.getAppNewVersion, filled by field name from the JSON).
 */
public class VersionInfo extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Left at 0 and null when getCurrentVersion cannot read the package, so keep that in mind when
     * comparing codes.
     */
    private int versionCode;
    private String versionName;
    /** Download address of the new version. */
    private String url;
    /** What the new version changes. */
    private String description;

    public VersionInfo() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * May be null for the installed version, which sets only the code and the name.
     */
    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
