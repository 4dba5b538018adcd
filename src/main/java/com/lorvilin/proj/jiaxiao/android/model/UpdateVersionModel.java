/*
 * Mutable bean with a plain getter and setter per field, holding one record of version data for
 * two platforms. The Android and iOS groups mirror each other field for field (MinEnvir,
 * MinVersion, NewVersion, NewVersionUrl, UpdateNote), so a field added to one group has no
 * counterpart unless added to the other too.
 */
package com.lorvilin.proj.jiaxiao.android.model;

public class UpdateVersionModel
{
    private String androidMinEnvir;
    /**
     * Versions are strings, so comparing them is left to the caller; compared as plain text,
     * "1.10" sorts before "1.9", so numeric parts need parsing for a version order.
     */
    private String androidMinVersion;
    private String androidNewVersion;
    /**
     * The URL is stored as given; nothing here checks its form.
     */
    private String androidNewVersionUrl;
    private String androidUpdateNote;
    /**
     * Timestamps are raw longs, and id and status are plain longs with no range enforced.
     */
    private long createTime;
    private long id;
    /**
     * Same shape as the Android group above, read and written independently of it.
     */
    private String iosMinEnvir;
    private String iosMinVersion;
    private String iosNewVersion;
    private String iosNewVersionUrl;
    private String iosUpdateNote;
    private long status;
    private long updateTime;

    public String getAndroidMinEnvir()
    {
        return androidMinEnvir;
    }

    public void setAndroidMinEnvir(String androidMinEnvir)
    {
        this.androidMinEnvir = androidMinEnvir;
    }

    public String getAndroidMinVersion()
    {
        return androidMinVersion;
    }

    public void setAndroidMinVersion(String androidMinVersion)
    {
        this.androidMinVersion = androidMinVersion;
    }

    public String getAndroidNewVersion()
    {
        return androidNewVersion;
    }

    public void setAndroidNewVersion(String androidNewVersion)
    {
        this.androidNewVersion = androidNewVersion;
    }

    public String getAndroidNewVersionUrl()
    {
        return androidNewVersionUrl;
    }

    public void setAndroidNewVersionUrl(String androidNewVersionUrl)
    {
        this.androidNewVersionUrl = androidNewVersionUrl;
    }

    public String getAndroidUpdateNote()
    {
        return androidUpdateNote;
    }

    public void setAndroidUpdateNote(String androidUpdateNote)
    {
        this.androidUpdateNote = androidUpdateNote;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getIosMinEnvir()
    {
        return iosMinEnvir;
    }

    public void setIosMinEnvir(String iosMinEnvir)
    {
        this.iosMinEnvir = iosMinEnvir;
    }

    public String getIosMinVersion()
    {
        return iosMinVersion;
    }

    public void setIosMinVersion(String iosMinVersion)
    {
        this.iosMinVersion = iosMinVersion;
    }

    public String getIosNewVersion()
    {
        return iosNewVersion;
    }

    public void setIosNewVersion(String iosNewVersion)
    {
        this.iosNewVersion = iosNewVersion;
    }

    public String getIosNewVersionUrl()
    {
        return iosNewVersionUrl;
    }

    public void setIosNewVersionUrl(String iosNewVersionUrl)
    {
        this.iosNewVersionUrl = iosNewVersionUrl;
    }

    public String getIosUpdateNote()
    {
        return iosUpdateNote;
    }

    public void setIosUpdateNote(String iosUpdateNote)
    {
        this.iosUpdateNote = iosUpdateNote;
    }

    public long getStatus()
    {
        return status;
    }

    public void setStatus(long status)
    {
        this.status = status;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

}
