/*
 * Pairs a base type id with a versions count; McConfig holds a list of these, and toString prints
 * both numbers, for example McVersionCount{baseTypeId=3, versionsCount=12}.
 */
package com.duowan.zaltalix.core.model.mcresource;

public class McVersionCount {
    private int baseTypeId;
    /**
     * An int set as given; nothing here counts McVersion entries to produce it.
     */
    private int versionsCount;

    public int getBaseTypeId() {
        return baseTypeId;
    }

    public void setBaseTypeId(int baseTypeId) {
        this.baseTypeId = baseTypeId;
    }

    public int getVersionsCount() {
        return versionsCount;
    }

    public void setVersionsCount(int versionsCount) {
        this.versionsCount = versionsCount;
    }

    @Override
    public String toString() {
        return "McVersionCount{" +
                "baseTypeId=" + baseTypeId +
                ", versionsCount=" + versionsCount +
                '}';
    }
}
