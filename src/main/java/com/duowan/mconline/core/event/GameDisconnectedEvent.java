package com.duowan.mconline.core.event;

/**
 * The overlay left the room's game (a guest with no part in a running match).
 */
public class GameDisconnectedEvent {
}
