/*
 * Pairs a timestamp, kept as an unparsed String, with a list of McResource items; McAllData
 * collects these, and toString nests each resource's own toString output.
 */
package com.duowan.zaltalix.core.model.mcresource;

import java.util.ArrayList;

public class McData {
    /**
     * Stored verbatim; no format is checked or converted here.
     */
    private String timestamp;
    private ArrayList<McResource> dataItems;

    @Override
    public String toString() {
        return "McData{" +
                "timestamp='" + timestamp + '\'' +
                ", dataItems=" + dataItems +
                '}';
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<McResource> getDataItems() {
        return dataItems;
    }

    public void setDataItems(ArrayList<McResource> dataItems) {
        this.dataItems = dataItems;
    }
}
