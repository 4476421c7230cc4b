/*
 * Stand-in for com.yy.android.udbopensdk.utils.EncryptCipher of the YY UDB open SDK (no registry
 * serves it), written from SocketThread: the stream cipher agreed in the key exchange
 * (ConnectorUtils.doExchangeKey). encrypt returns a ciphered copy of what is sent; decrypt works in
 * place on each chunk read, in order. Here: RC4 with the exchanged key, one keystream for each
 * direction, both started from the key. A peer (the stand-in login server) uses the same class:
 * its encrypt matches this side's decrypt and the other way round.
 */
package com.yy.android.udbopensdk.utils;

public class EncryptCipher {

    private final byte[] sendState;
    private final int[] sendIndex = new int[2];
    private final byte[] receiveState;
    private final int[] receiveIndex = new int[2];

    public EncryptCipher(byte[] key) {
        sendState = schedule(key);
        receiveState = schedule(key);
    }

    public byte[] encrypt(byte[] data) {
        byte[] out = data.clone();
        apply(sendState, sendIndex, out, 0, out.length);
        return out;
    }

    public void decrypt(byte[] data, int offset, int length) {
        apply(receiveState, receiveIndex, data, offset, length);
    }

    private static byte[] schedule(byte[] key) {
        byte[] s = new byte[256];
        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + (s[i] & 0xFF) + (key[i % key.length] & 0xFF)) & 0xFF;
            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        return s;
    }

    private static void apply(byte[] s, int[] index, byte[] data, int offset, int length) {
        int i = index[0];
        int j = index[1];
        for (int k = offset; k < offset + length; k++) {
            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xFF)) & 0xFF;
            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
            data[k] ^= s[((s[i] & 0xFF) + (s[j] & 0xFF)) & 0xFF];
        }
        index[0] = i;
        index[1] = j;
    }
}
