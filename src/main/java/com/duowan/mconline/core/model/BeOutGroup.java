/*
 * Holds one group id, set by the constructor or field.
 */
package com.duowan.mconline.core.model;

public class BeOutGroup {
    public BeOutGroup() {
    }

    public BeOutGroup(int groupId) {
        this.groupId = groupId;
    }

    public int groupId;
}
