/*
 * Stand-in for the accessor interface that Realm's annotation processor (the Realm 1.x generation
 * that the checked-in mediators were written for) generates for TribeMember: one realmGet$/realmSet$ pair
 * per stored field, which the model implements and a managed proxy overrides.
 */
package io.realm;

public interface TribeMemberRealmProxyInterface {
    String realmGet$avatarUrl();
    long realmGet$boxId();
    short realmGet$identity();
    String realmGet$nickName();
    int realmGet$sex();
    int realmGet$status();
    void realmSet$avatarUrl(String avatarUrl);
    void realmSet$boxId(long boxId);
    void realmSet$identity(short identity);
    void realmSet$nickName(String nickName);
    void realmSet$sex(int sex);
    void realmSet$status(int status);
}
