/*
 * Pairs a crc string with a msg string, both set by the constructor and kept by ProGuard.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class McClassMessage {
    String crc;
    String msg;

    McClassMessage(String crc, String msg) {
        this.crc = crc;
        this.msg = msg;
    }
}
