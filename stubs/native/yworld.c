/*
 * Stand-in for the Netcraft game's main native library libyworld.so (with the engines it links,
 * which are built from empty.c). It holds the JNI glue only: the native methods of
 * com.next.netcraft.NCNativeActivity and the native activity's entry each forward to the Java
 * stand-in standin.YWorldGame (stubs/standin), where all the logic is. FindClass runs inside a
 * native method, so it uses that method's class loader.
 */
#include <stdarg.h>

#include "native_activity.h"

static jclass game(JNIEnv *env)
{
    return (*env)->FindClass(env, "standin/YWorldGame");
}

static void call(JNIEnv *env, const char *name, const char *signature, ...)
{
    jclass cls = game(env);
    jmethodID m;
    va_list args;
    if (cls == NULL) {
        return;
    }
    m = (*env)->GetStaticMethodID(env, cls, name, signature);
    if (m == NULL) {
        return;
    }
    va_start(args, signature);
    (*env)->CallStaticVoidMethodV(env, cls, m, args);
    va_end(args);
}

#define STRING_METHOD(name) \
    JNIEXPORT void JNICALL Java_com_next_netcraft_NCNativeActivity_##name(JNIEnv *env, jclass c, jstring s) \
    { \
        (void) c; \
        call(env, #name, "(Ljava/lang/String;)V", s); \
    }

#define INT_METHOD(name) \
    JNIEXPORT void JNICALL Java_com_next_netcraft_NCNativeActivity_##name(JNIEnv *env, jclass c, jint i) \
    { \
        (void) c; \
        call(env, #name, "(I)V", i); \
    }

STRING_METHOD(putInputResult)
STRING_METHOD(putMultlineEditetResult)
STRING_METHOD(setInputAction)
STRING_METHOD(setAndroidChannel)
STRING_METHOD(setIsCheatAppRunning)
STRING_METHOD(playAudioFinish)
INT_METHOD(saveSoftKeyboardHeight)
INT_METHOD(onScreenOff)

JNIEXPORT void JNICALL
Java_com_next_netcraft_NCNativeActivity_updateRecordInfo(JNIEnv *env, jclass c, jint volume, jint seconds)
{
    (void) c;
    call(env, "updateRecordInfo", "(II)V", volume, seconds);
}

JNIEXPORT void JNICALL
Java_com_next_netcraft_NCNativeActivity_saveDeviceInfo(JNIEnv *env, jclass c, jstring token, jstring model,
                                                       jstring version)
{
    (void) c;
    call(env, "saveDeviceInfo", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", token, model, version);
}

/* The native activity's entry: the game starts with the activity that runs it. */
void ANativeActivity_onCreate(ANativeActivity *activity, void *savedState, size_t savedStateSize)
{
    (void) savedState;
    (void) savedStateSize;
    call(activity->env, "onCreate", "(Ljava/lang/Object;)V", activity->clazz);
}
