/*
 * Carries the lock request's outcome as a string code; "-1" means the service was unreachable.
 */
package com.duowan.mcbox.mconlinefloat.event;

/**
 * The answer to locking or opening the room: "200" done, else the error code.
 */
public class LockResultEvent {
    public final String code;

    public LockResultEvent(String code) {
        this.code = code;
    }
}
