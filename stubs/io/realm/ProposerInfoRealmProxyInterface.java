/*
 * Stand-in for the accessor interface that Realm's annotation processor (the Realm 1.x generation
 * that the checked-in mediators were written for) generates for ProposerInfo: one realmGet$/realmSet$ pair
 * per stored field, which the model implements and a managed proxy overrides.
 */
package io.realm;

public interface ProposerInfoRealmProxyInterface {
    int realmGet$boxId();
    int realmGet$relationId();
    String realmGet$avatarUrl();
    String realmGet$playerName();
    String realmGet$nickName();
    void realmSet$boxId(int boxId);
    void realmSet$relationId(int relationId);
    void realmSet$avatarUrl(String avatarUrl);
    void realmSet$playerName(String playerName);
    void realmSet$nickName(String nickName);
}
