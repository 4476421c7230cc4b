/*
 * Stand-in for the part of Android's runtime that starts a NativeActivity's native code, which the
 * JVM that runs the app here lacks. loadNativeCode opens the library and calls the entry it names
 * with an ANativeActivity for the activity (stubs/native/nativeactivity.c); it answers 0 when the
 * library or the entry is missing. The test host's NativeActivity calls it.
 */
package standin;

public final class NativeActivityHost {
    static {
        System.loadLibrary("nativeactivity");
    }

    private NativeActivityHost() {
    }

    /**
     * Unlike Android's own loader, no asset manager or saved state passes.
     */
    public static native long loadNativeCode(String path, String funcName, Object activity,
                                             String internalDataPath, String externalDataPath, int sdkVersion);
}
