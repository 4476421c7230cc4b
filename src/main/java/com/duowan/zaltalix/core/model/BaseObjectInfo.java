/*
 * A mutable bean of an int id and a String name; until the setters run, id is 0 and name is null.
 */
package com.duowan.zaltalix.core.model;

/**
 * One uploaded file of a server application: its position in the list and its address.
 */
public class BaseObjectInfo {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
