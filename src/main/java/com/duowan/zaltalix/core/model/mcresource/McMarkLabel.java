/*
 * Holds one attribute record: numeric ids for itself, its base type and its parent, plus name,
 * code, path and icon strings, and McResource keeps one as its markLabel. Setters store values
 * with no checks, and toString prints every field, quoting the strings, so a null name shows as
 * attributeName='null'.
 */
package com.duowan.zaltalix.core.model.mcresource;

/**
 * 获取资源列表响应之属性值对象
 */
public class McMarkLabel {
    private int attributeId;
    private String attributeName;
    private int baseTypeId;
    private String attributeCode;
    /**
     * Links to another attribute's attributeId by value only; nothing here resolves or validates
     * the link, and an unset id reads 0.
     */
    private int parentId;
    /**
     * Kept as a single String; this class never splits or parses the path.
     */
    private String attributePath;
    private String attributeIcon;

    public int getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public int getBaseTypeId() {
        return baseTypeId;
    }

    public void setBaseTypeId(int baseTypeId) {
        this.baseTypeId = baseTypeId;
    }

    public String getAttributeCode() {
        return attributeCode;
    }

    public void setAttributeCode(String attributeCode) {
        this.attributeCode = attributeCode;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getAttributePath() {
        return attributePath;
    }

    public void setAttributePath(String attributePath) {
        this.attributePath = attributePath;
    }

    public String getAttributeIcon() {
        return attributeIcon;
    }

    public void setAttributeIcon(String attributeIcon) {
        this.attributeIcon = attributeIcon;
    }

    @Override
    public String toString() {
        return "McMarkLabel{" +
                "attributeId=" + attributeId +
                ", attributeName='" + attributeName + '\'' +
                ", baseTypeId=" + baseTypeId +
                ", attributeCode='" + attributeCode + '\'' +
                ", parentId=" + parentId +
                ", attributePath='" + attributePath + '\'' +
                ", attributeIcon='" + attributeIcon + '\'' +
                '}';
    }
}
