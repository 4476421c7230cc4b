/*
 * Groups one McShare with a list of McVersionCount entries, each pairing a base type id with a
 * count; the accessors store and return references as given.
 */
package com.duowan.zaltalix.core.model.mcresource;

import java.util.ArrayList;

public class McConfig {
    /**
     * The field name is capitalised, so its setter assigns it without this; toString leaves it out
     * and prints only versionsCount.
     */
    private McShare Share;
    private ArrayList<McVersionCount> versionsCount;

    public McShare getShare() {
        return Share;
    }

    public void setShare(McShare share) {
        Share = share;
    }

    public ArrayList<McVersionCount> getVersionsCount() {
        return versionsCount;
    }

    public void setVersionsCount(ArrayList<McVersionCount> versionsCount) {
        this.versionsCount = versionsCount;
    }

    @Override
    public String toString() {
        return "McConfig{" +
                "versionsCount=" + versionsCount +
                '}';
    }
}
