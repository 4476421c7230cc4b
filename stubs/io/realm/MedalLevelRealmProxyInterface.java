/*
 * Stand-in for the accessor interface that Realm's annotation processor (the Realm 1.x generation
 * that the checked-in mediators were written for) generates for MedalLevel: one realmGet$/realmSet$ pair
 * per stored field, which the model implements and a managed proxy overrides.
 */
package io.realm;

public interface MedalLevelRealmProxyInterface {
    String realmGet$desc();
    String realmGet$icon();
    int realmGet$point();
    void realmSet$desc(String desc);
    void realmSet$icon(String icon);
    void realmSet$point(int point);
}
