/*
 * Read-only bean with getters only; reflective deserialization fills it, and the token is handed
 * on as the string received, not decoded here.
 */
package com.duowan.mconline.core.retrofit.model;

/**
 * The voice service's answer to a token request: the code and the audio token (URL-safe Base64).
 */
public class HjVoiceServiceRes {
    private int code;
    private String audiotoken;

    public int getCode() {
        return code;
    }

    public String getAudiotoken() {
        return audiotoken;
    }
}
