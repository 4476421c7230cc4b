/*
 * The start of Android's ANativeActivity (android/native_activity.h), as the stand-in host loader
 * (nativeactivity.c) hands it to the stand-in game (yworld.c): the fields in the NDK's order.
 */
#ifndef STANDIN_NATIVE_ACTIVITY_H
#define STANDIN_NATIVE_ACTIVITY_H

#include <jni.h>
#include <stdint.h>

typedef struct ANativeActivity {
    void *callbacks;
    JavaVM *vm;
    JNIEnv *env;
    jobject clazz;
    const char *internalDataPath;
    const char *externalDataPath;
    int32_t sdkVersion;
    void *instance;
    void *assetManager;
    const char *obbPath;
} ANativeActivity;

#endif
