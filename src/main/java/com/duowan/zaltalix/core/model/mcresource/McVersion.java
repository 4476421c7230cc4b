/*
 * Holds one version attribute with the same seven fields as McMarkLabel, and McResource keeps a
 * list of these as versions. Setters store values with no checks; ints default to 0 and strings to
 * null. Unlike McMarkLabel it overrides no toString, so printing a resource shows each version in
 * Object's default class-name-and-hash form.
 */
package com.duowan.zaltalix.core.model.mcresource;

/**
 * 资源版本属性
 */
public class McVersion {
    private int attributeId;                      // 属性id
    private String attributeName;                // 属性名称
    private int baseTypeId;                  // 基类型id
    private String attributeCode;           // 属性编码
    /**
     * Refers to another attribute by id value only; nothing here looks it up, and an unset parent
     * reads 0.
     */
    private int parentId;                  // 父级id
    /**
     * Kept as one String; this class does not split it into ids.
     */
    private String attributePath;          // id集合
    private String attributeIcon;            // 属性图标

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
}
