/*
 * Stand-in for the accessor interface that Realm's annotation processor (the Realm 1.x generation
 * that the checked-in mediators were written for) generates for TribeInfo: one realmGet$/realmSet$ pair
 * per stored field, which the model implements and a managed proxy overrides.
 */
package io.realm;

import java.util.Date;

public interface TribeInfoRealmProxyInterface {
    int realmGet$category();
    String realmGet$city();
    Date realmGet$createAt();
    String realmGet$description();
    short realmGet$grade();
    String realmGet$icon();
    long realmGet$id();
    int realmGet$illegal();
    String realmGet$illegalMsg();
    int realmGet$limitTotal();
    int realmGet$memberTotal();
    String realmGet$name();
    long realmGet$ownerId();
    String realmGet$ownerName();
    String realmGet$province();
    short realmGet$status();
    String realmGet$tagIds();
    String realmGet$typeIds();
    Date realmGet$updateAt();
    void realmSet$category(int category);
    void realmSet$city(String city);
    void realmSet$createAt(Date createAt);
    void realmSet$description(String description);
    void realmSet$grade(short grade);
    void realmSet$icon(String icon);
    void realmSet$id(long id);
    void realmSet$illegal(int illegal);
    void realmSet$illegalMsg(String illegalMsg);
    void realmSet$limitTotal(int limitTotal);
    void realmSet$memberTotal(int memberTotal);
    void realmSet$name(String name);
    void realmSet$ownerId(long ownerId);
    void realmSet$ownerName(String ownerName);
    void realmSet$province(String province);
    void realmSet$status(short status);
    void realmSet$tagIds(String tagIds);
    void realmSet$typeIds(String typeIds);
    void realmSet$updateAt(Date updateAt);
}
