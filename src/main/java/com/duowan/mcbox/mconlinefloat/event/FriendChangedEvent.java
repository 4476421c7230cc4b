package com.duowan.mcbox.mconlinefloat.event;

/**
 * The user's friends changed (a request answered in the room).
 */
public class FriendChangedEvent {
}
