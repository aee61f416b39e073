/*
 * Read-only holder for version-check data: latest version, latest forced version, description and
 * download address. With no setters or constructor, these fields can only be filled by reflection,
 * for example by Gson.
 */
package com.quamevik.merchants.entity;

public class VersionBean {

    private String lastVersion;

    private String lastForceVersion;

    private String versionDesc;

    private String downloadUrl;

    public String getLastVersion() {
        return lastVersion;
    }

    public String getLastForceVersion() {
        return lastForceVersion;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
