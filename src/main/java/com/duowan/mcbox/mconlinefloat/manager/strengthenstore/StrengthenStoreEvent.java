/*
 * Wraps one final int, the gold value, set only at construction.
 */
package com.duowan.mcbox.mconlinefloat.manager.strengthenstore;

/** The local player's gold in the match's store now (posted sticky on the app's event bus). */
public class StrengthenStoreEvent {
    public final int data;

    public StrengthenStoreEvent(int data) {
        this.data = data;
    }
}
