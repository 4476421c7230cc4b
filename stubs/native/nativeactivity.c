/*
 * Stand-in for the part of Android's runtime that loads a NativeActivity's code, for the JVM that
 * runs the app here (Robolectric has none): it opens the library that the activity names and calls
 * its entry (ANativeActivity_onCreate) with an ANativeActivity that holds the activity, the VM and
 * the app's folders, as Android does. standin.NativeActivityHost declares the method; the test
 * host's NativeActivity shadow calls it.
 */
#include <dlfcn.h>
#include <stdlib.h>
#include <string.h>

#include "native_activity.h"

typedef void (*entry_t)(ANativeActivity *activity, void *savedState, size_t savedStateSize);

static const char *copy_string(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;
    if (s == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

JNIEXPORT jlong JNICALL
Java_standin_NativeActivityHost_loadNativeCode(JNIEnv *env, jclass cls, jstring path, jstring func,
                                               jobject activity, jstring internalPath,
                                               jstring externalPath, jint sdkVersion)
{
    const char *library = copy_string(env, path);
    const char *name = copy_string(env, func);
    void *handle = dlopen(library, RTLD_NOW);
    entry_t entry = handle == NULL ? NULL : (entry_t) dlsym(handle, name);
    ANativeActivity *native;
    (void) cls;
    free((void *) library);
    free((void *) name);
    if (entry == NULL) {
        return 0;
    }
    native = (ANativeActivity *) calloc(1, sizeof(ANativeActivity));
    native->callbacks = calloc(1, 256);
    (*env)->GetJavaVM(env, &native->vm);
    native->env = env;
    native->clazz = (*env)->NewGlobalRef(env, activity);
    native->internalDataPath = copy_string(env, internalPath);
    native->externalDataPath = copy_string(env, externalPath);
    native->sdkVersion = sdkVersion;
    entry(native, NULL, 0);
    return (jlong) (intptr_t) native;
}
