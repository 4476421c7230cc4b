/*
 * Stand-in for the game's native network library libmcnetwork.so, which
 * com.duowan.zaltalix.core.McGameAgent loads. It holds only the JNI glue for McGameAgent's two
 * native methods and forwards each to the Java stand-in standin.GameCore (stubs/standin), where
 * all the logic is. FindClass runs inside the native method, so it uses McGameAgent's class
 * loader. A Java exception raised there stays pending and is thrown from the native method.
 */
#include <jni.h>

static jclass game_core(JNIEnv *env)
{
    return (*env)->FindClass(env, "standin/GameCore");
}

JNIEXPORT jobjectArray JNICALL
Java_com_duowan_zaltalix_core_McGameAgent_call(JNIEnv *env, jobject self, jobjectArray args)
{
    jclass core = game_core(env);
    jmethodID m;
    (void) self;
    if (core == NULL) {
        return NULL;
    }
    m = (*env)->GetStaticMethodID(env, core, "call", "([Ljava/lang/String;)[Ljava/lang/String;");
    if (m == NULL) {
        return NULL;
    }
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, core, m, args);
}

JNIEXPORT void JNICALL
Java_com_duowan_zaltalix_core_McGameAgent_setCallbackClass(JNIEnv *env, jobject self, jclass clazz)
{
    jclass core = game_core(env);
    jmethodID m;
    (void) self;
    if (core == NULL) {
        return;
    }
    m = (*env)->GetStaticMethodID(env, core, "setCallbackClass", "(Ljava/lang/Class;)V");
    if (m == NULL) {
        return;
    }
    (*env)->CallStaticVoidMethod(env, core, m, clazz);
}
