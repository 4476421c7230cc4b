/*
 * Replaces NativeActivity.onCreate. It runs Activity's own onCreate directly, then reads the
 * activity's meta-data for the library and entry names, falling back to "main" and
 * ANativeActivity_onCreate. Next it builds the library's path in the application's native library
 * folder. Finally it passes that path, the entry name, the activity, its internal and external
 * files paths and the SDK level to NativeActivityHost.loadNativeCode. A result of 0 ends onCreate
 * with an UnsatisfiedLinkError.
 */
package com.duowan.mcbox.zaltalix;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;

import standin.NativeActivityHost;

/**
 * The host's NativeActivity on the JVM, where Robolectric has none (Android's own needs its dex
 * class loader and runtime): it starts the activity, then loads the native code the activity
 * names (meta-data android.app.lib_name, in the application's native library folder) and calls
 * its entry, through the stand-in loader standin.NativeActivityHost. Registered for every test
 * and the start in robolectric.properties.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    /**
     * Robolectric injects the NativeActivity instance this shadow belongs to.
     */
    @RealObject
    private NativeActivity activity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // The @Direct reflector calls Activity.onCreate as written, skipping NativeActivity's own
        // onCreate, so the base lifecycle runs before the native code is loaded.
        reflector(ActivityReflector.class, activity).onCreate(savedInstanceState);
        ActivityInfo info;
        try {
            // GET_META_DATA is needed for info.metaData to be filled in; without it the defaults
            // below would always apply.
            info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Error getting activity info", e);
        }
        // The defaults apply both when the activity has no meta-data at all and when the key is
        // missing.
        String lib = info.metaData == null ? "main" : info.metaData.getString(NativeActivity.META_DATA_LIB_NAME, "main");
        String func = info.metaData == null ? "ANativeActivity_onCreate"
                : info.metaData.getString(NativeActivity.META_DATA_FUNC_NAME, "ANativeActivity_onCreate");
        // mapLibraryName gives the platform's file name, for example "main" becomes libmain.so on
        // Linux.
        String path = new File(info.applicationInfo.nativeLibraryDir, System.mapLibraryName(lib)).getPath();
        // getExternalFilesDir can return null, and the null is passed on rather than a path.
        File external = activity.getExternalFilesDir(null);
        if (NativeActivityHost.loadNativeCode(path, func, activity, activity.getFilesDir().getPath(),
                external == null ? null : external.getPath(), Build.VERSION.SDK_INT) == 0) {
            throw new UnsatisfiedLinkError("Unable to load native library: " + path);
        }
    }

    /**
     * Lets onCreate above reach Activity's implementation, not the shadowed one.
     */
    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
