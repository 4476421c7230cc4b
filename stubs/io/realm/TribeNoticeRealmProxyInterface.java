/*
 * Stand-in for the accessor interface that Realm's annotation processor (the Realm 1.x generation
 * that the checked-in mediators were written for) generates for TribeNotice: one realmGet$/realmSet$ pair
 * per stored field, which the model implements and a managed proxy overrides.
 */
package io.realm;

import java.util.Date;

public interface TribeNoticeRealmProxyInterface {
    Date realmGet$createAt();
    String realmGet$errorDesc();
    int realmGet$fromBoxId();
    int realmGet$groupId();
    String realmGet$id();
    int realmGet$operatorId();
    String realmGet$pushData();
    boolean realmGet$read();
    int realmGet$status();
    int realmGet$toBoxId();
    int realmGet$type();
    Date realmGet$updateAt();
    void realmSet$createAt(Date createAt);
    void realmSet$errorDesc(String errorDesc);
    void realmSet$fromBoxId(int fromBoxId);
    void realmSet$groupId(int groupId);
    void realmSet$id(String id);
    void realmSet$operatorId(int operatorId);
    void realmSet$pushData(String pushData);
    void realmSet$read(boolean read);
    void realmSet$status(int status);
    void realmSet$toBoxId(int toBoxId);
    void realmSet$type(int type);
    void realmSet$updateAt(Date updateAt);
}
