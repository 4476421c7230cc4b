/*
 * Holds the metadata for one update offer: identity fields, version numbers, a full download (URL,
 * MD5, size), an optional patch (URL, MD5, size), source and base MD5 values, and a
 * normal-or-forced flag. Its two validity checks let a caller pick the mode. The patch check
 * demands everything the full-download check does plus the patch URL and MD5, so whenever the
 * patch check passes, the full-download check passes too. Apart from those checks and toString,
 * each member only reads or writes a single field without validation.
 */
package com.duowan.mcbox.zaltalix.wobupdate.bean;

import android.text.TextUtils;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class GameUpdateInfo {
    /**
     * Named codes for the forceUpdate field, so callers can compare getForceUpdate() against them
     * instead of bare 0 and 1.
     */
    public static int UPDATE_TYEP_UPDATE = 0;
    public static int UPDATE_TYEP_FORCE_UPDATE = 1;

    private String appName;
    private String resName;
    private String channel;
    private int versionCode;
    private int supportVersion;
    private String userVersion;
    private String updateContent;
    private String downloadUrl;
    private int size;
    private String md5;
    private String patchUrl;
    private String patchMd5;
    private int patchSize;
    private String sourceMd5;
    private boolean hasNewVersion;
    private String publishDate;
    private int forceUpdate;   //0 普通升级，1 强制升级

    /**
     * Not printed by toString and not checked by either validity method.
     */
    private String baseMd5;

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getBaseMd5() {
        return baseMd5;
    }

    public void setBaseMd5(String baseMd5) {
        this.baseMd5 = baseMd5;
    }

    public int getPatchSize() {
        return patchSize;
    }

    public void setPatchSize(int patchSize) {
        this.patchSize = patchSize;
    }

    //需要获取到url和md5值, 以及补丁的url和md5值, 才可以进行补丁升级.
    public boolean isValidityPatchUpdate() {
        // TextUtils.isEmpty treats null and "" alike. Example: downloadUrl, md5 and patchUrl set
        // but patchMd5 null gives false here, while isValidityDownloadAll on the same object gives
        // true. Sizes, sourceMd5 and baseMd5 are not consulted.
        return !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(patchUrl)
                && !TextUtils.isEmpty(patchMd5);
    }

    //只要获取到url地址和md5值, 就可以全量升级.
    public boolean isValidityDownloadAll() {
        // Patch fields may be empty here. Example: downloadUrl set but md5 "" gives false.
        return !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(md5);
    }

    @Override
    public String toString() {
        // Most entries start on a new line through a leading \n; forceUpdate, patchSize and
        // baseMd5 are left out.
        return "\nGameUpdateInfo{" +
                "\nappName='" + appName +
                "\n, resName='" + resName +
                "\n, channel='" + channel +
                "\n, versionCode=" + versionCode +
                ", supportVersion=" + supportVersion +
                ", userVersion='" + userVersion +
                "\n, updateContent='" + updateContent +
                "\n, downloadUrl='" + downloadUrl +
                "\n, size=" + size +
                "\n, md5='" + md5 +
                "\n, patchUrl='" + patchUrl +
                "\n, patchMd5='" + patchMd5 +
                "\n, sourceMd5='" + sourceMd5 +
                "\n, hasNewVersion=" + hasNewVersion +
                ", publishDate=" + publishDate +
                '}';
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Parameter names in these setters use snake_case while the fields are camelCase; each setter
     * simply stores its argument.
     */
    public void setAppName(String app_name) {
        this.appName = app_name;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String res_name) {
        this.resName = res_name;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int version_code) {
        this.versionCode = version_code;
    }

    public int getSupportVersion() {
        return supportVersion;
    }

    public void setSupportVersion(int support_version) {
        this.supportVersion = support_version;
    }

    public String getUserVersion() {
        return userVersion;
    }

    public void setUserVersion(String user_version) {
        this.userVersion = user_version;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String update_content) {
        this.updateContent = update_content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String download_url) {
        this.downloadUrl = download_url;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public void setPatchUrl(String patch_url) {
        this.patchUrl = patch_url;
    }

    public String getPatchMd5() {
        return patchMd5;
    }

    public void setPatchMd5(String patch_md5) {
        this.patchMd5 = patch_md5;
    }

    public String getSourceMd5() {
        return sourceMd5;
    }

    public void setSourceMd5(String source_md5) {
        this.sourceMd5 = source_md5;
    }

    /**
     * Returns the flag as stored; nothing here derives it from versionCode or supportVersion.
     */
    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean has_new_version) {
        this.hasNewVersion = has_new_version;
    }

    public String getPublishDate() {
        return publishDate;
    }

    /**
     * The publish date stays a raw string, with no parsing or format check.
     */
    public void setPublishDate(String publish_date) {
        this.publishDate = publish_date;
    }
}
