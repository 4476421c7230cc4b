/*
 * Models one resource entry with ids, text, sizes, times, status codes, author data and nested
 * objects for type, images, download and favourite statistics, versions and a mark label. It is a
 * plain mutable bean: every setter stores its argument as given and every getter returns the field
 * itself, so lists and nested objects are shared with the caller. Only isDownloaded is assigned in
 * the constructor; the rest keep Java defaults (0, 0.0f, false, null) until set. toString prints
 * nearly all fields as one line of text.
 */
package com.duowan.zaltalix.core.model.mcresource;

import java.util.ArrayList;

/**
 * 资源实体类
 */
public class McResource {
    private int id;                      // 资源id
    private String title;                // 标题
    private String coverImage;           // 封面图片
    private String iosCoverImage;        // ios封面图片
    private String briefDesc;            // 简短描述
    private String description;          // 详细描述
    private int baseTypeId;              // 基础类型id,由cas系统管理类型信息
    private int typeId;                  // 类型id,由cas系统管理类型信息
    /**
     * A long, so sizes past 2147483647 bytes (about 2 GiB) still fit; for example 5242880 means 5
     * MiB.
     */
    private long objectSize;             // 地图大小,以byte为单位
    private String address;              // 链接地址
    /**
     * createTime, publishTime and updateTime are raw longs; no unit or time zone is applied or
     * checked here, and unset ones read 0.
     */
    private long createTime;             // 添加时间
    private long publishTime;            // 发布时间
    private long updateTime;             // 更新时间
    /**
     * status, recommend, deviceType and contentType are plain ints whose setters accept any value;
     * the codes listed beside them are not enforced anywhere in this class.
     */
    private int status;                  // 当前状态,0:禁用,1:启用 2:删除
    private int recommend;               // 是否推荐,0:否,1:是
    private int deviceType;              // 所属设备,0:通用;1:电脑
    private int contentType;             // 所属内容,0:地图,1:皮肤
    private String reprintSrc;           // 转载来源
    private String reprintUrl;           // 转载来源链接
    private String authorUserId;         // 作者id
    private String authorUserName;       // 作者昵称
    /**
     * Kept apart from objectSize; neither size is derived from the other, so each must be set on
     * its own.
     */
    private long pcObjectSize;           // pc端文件大小,以byte为单位
    private int verifyStatus;            // 审核状态
    private String verifyOpinion;        // 审核意见
    /**
     * Stored as given; this class computes no digest and compares it with no file.
     */
    private String md5;
    private String ext1;                 // 扩展字段1
    private String ext2;                 // 扩展字段2
    private String ext3;                 // 扩展字段3
    /**
     * mcType, resourcesImages, statDl and statStore are nested objects held by reference and left
     * null until set; toString embeds their own toString output.
     */
    private McType mcType;
    private McResourcesImage resourcesImages;
    private McStatDl statDl;
    private McStatStore statStore;             // 收藏数据
    /**
     * Held as a String rather than a number, so any arithmetic needs parsing by the caller, and
     * toString quotes it like text.
     */
    private String commentCount;
    /**
     * definitions and attrs are opaque Strings; nothing in this class parses them.
     */
    private String definitions;
    /**
     * McVersion overrides no toString, so when this resource is printed each list entry shows in
     * Object's default class-name-and-hash form.
     */
    private ArrayList<McVersion> versions;
    /**
     * A float defaulting to 0.0f; ratingCount is a separate int, and neither is computed from the
     * other here.
     */
    private float ratingScore;
    private int ratingCount;
    private String attrs;
    private McMarkLabel markLabel;
    /**
     * Left out of toString, so printed output never shows whether a resource was downloaded.
     */
    private boolean isDownloaded;       // 是否下载过

    /**
     * Assigning false matches the default a boolean field already has, so the constructor changes
     * no observable state.
     */
    public McResource() {
        isDownloaded = false;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getDefinitions() {
        return definitions;
    }

    public void setDefinitions(String definitions) {
        this.definitions = definitions;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getBriefDesc() {
        return briefDesc;
    }

    public void setBriefDesc(String briefDesc) {
        this.briefDesc = briefDesc;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBaseTypeId() {
        return baseTypeId;
    }

    public void setBaseTypeId(int baseTypeId) {
        this.baseTypeId = baseTypeId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public long getObjectSize() {
        return objectSize;
    }

    public void setObjectSize(long objectSize) {
        this.objectSize = objectSize;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getReprintSrc() {
        return reprintSrc;
    }

    public void setReprintSrc(String reprintSrc) {
        this.reprintSrc = reprintSrc;
    }

    public String getReprintUrl() {
        return reprintUrl;
    }

    public void setReprintUrl(String reprintUrl) {
        this.reprintUrl = reprintUrl;
    }

    public String getAuthorUserId() {
        return authorUserId;
    }

    public void setAuthorUserId(String authorUserId) {
        this.authorUserId = authorUserId;
    }

    public String getAuthorUserName() {
        return authorUserName;
    }

    public void setAuthorUserName(String authorUserName) {
        this.authorUserName = authorUserName;
    }

    public long getPcObjectSize() {
        return pcObjectSize;
    }

    public void setPcObjectSize(long pcObjectSize) {
        this.pcObjectSize = pcObjectSize;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getVerifyOpinion() {
        return verifyOpinion;
    }

    public void setVerifyOpinion(String verifyOpinion) {
        this.verifyOpinion = verifyOpinion;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public McType getMcType() {
        return mcType;
    }

    public void setMcType(McType mcType) {
        this.mcType = mcType;
    }

    public McResourcesImage getResourcesImages() {
        return resourcesImages;
    }

    public void setResourcesImages(McResourcesImage resourcesImages) {
        this.resourcesImages = resourcesImages;
    }

    public McStatDl getStatDl() {
        return statDl;
    }

    public void setStatDl(McStatDl statDl) {
        this.statDl = statDl;
    }

    public ArrayList<McVersion> getVersions() {
        return versions;
    }

    /**
     * Keeps the caller's list itself and accepts null; later edits to that list change this
     * resource.
     */
    public void setVersions(ArrayList<McVersion> versions) {
        this.versions = versions;
    }

    public float getRatingScore() {
        return ratingScore;
    }

    public void setRatingScore(float ratingScore) {
        this.ratingScore = ratingScore;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public String getAttrs() {
        return attrs;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

    public McMarkLabel getMarkLabel() {
        return markLabel;
    }

    public void setMarkLabel(McMarkLabel markLabel) {
        this.markLabel = markLabel;
    }

    /**
     * Named isDownloaded and paired with setDownloaded, following the JavaBeans boolean pattern,
     * so bean-based tools see a property called downloaded.
     */
    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    /**
     * Builds the text by plain concatenation, so null fields print as the word null; for example
     * id 7 with no title gives McResource{id=7, title='null', and so on. The order here differs
     * from the declarations: versions comes before definitions, and isDownloaded is absent.
     */
    @Override
    public String toString() {
        return "McResource{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", iosCoverImage='" + iosCoverImage + '\'' +
                ", briefDesc='" + briefDesc + '\'' +
                ", description='" + description + '\'' +
                ", baseTypeId=" + baseTypeId +
                ", typeId=" + typeId +
                ", objectSize=" + objectSize +
                ", address='" + address + '\'' +
                ", createTime=" + createTime +
                ", publishTime=" + publishTime +
                ", updateTime=" + updateTime +
                ", status=" + status +
                ", recommend=" + recommend +
                ", deviceType=" + deviceType +
                ", contentType=" + contentType +
                ", reprintSrc='" + reprintSrc + '\'' +
                ", reprintUrl='" + reprintUrl + '\'' +
                ", authorUserId='" + authorUserId + '\'' +
                ", authorUserName='" + authorUserName + '\'' +
                ", pcObjectSize=" + pcObjectSize +
                ", verifyStatus=" + verifyStatus +
                ", verifyOpinion='" + verifyOpinion + '\'' +
                ", md5='" + md5 + '\'' +
                ", ext1='" + ext1 + '\'' +
                ", ext2='" + ext2 + '\'' +
                ", ext3='" + ext3 + '\'' +
                ", mcType=" + mcType +
                ", resourcesImages=" + resourcesImages +
                ", statDl=" + statDl +
                ", statStore=" + statStore +
                ", commentCount='" + commentCount + '\'' +
                ", versions=" + versions +
                ", definitions='" + definitions + '\'' +
                ", ratingScore=" + ratingScore +
                ", ratingCount=" + ratingCount +
                ", attrs='" + attrs + '\'' +
                ", markLabel=" + markLabel +
                '}';
    }

    public String getIosCoverImage() {
        return iosCoverImage;
    }

    public void setIosCoverImage(String iosCoverImage) {
        this.iosCoverImage = iosCoverImage;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public McStatStore getStatStore() {
        return statStore;
    }

    public void setStatStore(McStatStore statStore) {
        this.statStore = statStore;
    }
}
