/*
 * Holds a list of McData snapshots, each pairing a timestamp with its resources; the getter and
 * setter pass the same list reference through unchanged.
 */
package com.duowan.zaltalix.core.model.mcresource;

import java.util.ArrayList;

public class McAllData {
    private ArrayList<McData> allData;

    public ArrayList<McData> getAllData() {
        return allData;
    }

    public void setAllData(ArrayList<McData> allData) {
        this.allData = allData;
    }

    @Override
    public String toString() {
        return "McAllData{" +
                "allData=" + allData +
                '}';
    }
}
