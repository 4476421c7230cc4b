/*
 * Native game activity that, before the base onCreate runs, adds the APK's assets and puts a
 * separate library directory on the class loader's native search path, then loads a fixed list of
 * native libraries from that directory. The directory is prepended to the loader's native
 * directory list, and the loader's native path elements are rebuilt from that list plus the system
 * directories before any library loads. getPackageManager hands out a wrapper that is created once
 * and given the same directory. Destroying the activity also ends the whole process.
 */
package com.duowan.mcbox.zaltalix.netcraft_launcher;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.log.util.Logger2;
import com.duowan.mconline.core.util.FileUtils;
import com.next.netcraft.NCNativeActivity;

import ext.reflect.core.util.ReflectionHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NetcraftActivity extends NCNativeActivity {
    /**
     * Created on the first getPackageManager call and reused afterwards.
     */
    private PackageManager wrappedPackageManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the extra assets and native code are already in place
        // when the base activity sets itself up.
        loadNativeLibraries();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ending the process after the base teardown means no loaded native library or native
        // state carries over into a later start of this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public PackageManager getPackageManager() {
        if (wrappedPackageManager == null) {
            // The wrapper gets the real manager and the absolute path of the same library
            // directory used for loading.
            wrappedPackageManager = new PathPackageManager(super.getPackageManager(), FileUtils.getLibDir(this).getAbsolutePath());
        }
        return wrappedPackageManager;
    }

    protected void loadNativeLibraries() {
        // The assets are added first, then the search path is changed, and only after both are the
        // libraries loaded.
        addExtraAssetPath();

        // load native libraries
        String libDir = FileUtils.getLibDir(this).getAbsolutePath() + "/";
        // The directory must be on the list before the path elements are rebuilt below, or the
        // rebuilt elements would not include it.
        addLibraryDirToPath(libDir);
        fixNativeLibraryPathElements();
        // Loads run in this fixed order. System.load throws UnsatisfiedLinkError for a missing or
        // unloadable file, and nothing here catches it, so onCreate fails.
        System.load(libDir + "libopenal.so");
        // This one is loaded by name rather than by path, so it is found through the class
        // loader's native search path, which by now starts with libDir.
        System.loadLibrary("Bugly");
        System.load(libDir + "libIrrlicht.so");
        System.load(libDir + "libfreetype2.so");
        System.load(libDir + "libCEGUIBase-0.so");
        System.load(libDir + "libCEGUILuaScriptModule-0.so");
        System.load(libDir + "libCEGUIIrrlichtRenderer-0.so");
        System.load(libDir + "libCEGUICoreWindowRendererSet.so");
        System.load(libDir + "libCEGUITinyXMLParser.so");
        System.load(libDir + "libogg.so");
        System.load(libDir + "libvorbis.so");
        System.load(libDir + "libassimp.so");
        System.load(libDir + "libyworld.so");
    }

    /**
     * Calls AssetManager.addAssetPath by reflection to add the APK file to this activity's assets.
     * Any failure is only printed and leaves the assets unchanged.
     */
    private void addExtraAssetPath() {
        String apkPath = FileUtils.getApkFile(this).getAbsolutePath();
        try {
            Class AssetManager = Class.forName("android.content.res.AssetManager");
            Method addAssetPath = AssetManager.getDeclaredMethod("addAssetPath",
                    String.class);
            AssetManager assetManager = getAssets();
            addAssetPath.invoke(assetManager, apkPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the loader's pathList and then its nativeLibraryDirectories field, which is handled as
     * either an ArrayList or a File array, and writes back a copy with dir at the front.
     */
    private void addLibraryDirToPath(String dir) {
        Logger2.log("addLibraryDirToPath: " + dir);
        try {
            ClassLoader classLoader = this.getClassLoader();
            Field pathListField = com.mojang.util.Utils.getDeclaredFieldRecursive(
                    classLoader.getClass(), "pathList");
            pathListField.setAccessible(true);
            Object pathListObj = pathListField.get(classLoader);
            Field nativeLibDirsField = com.mojang.util.Utils.getDeclaredFieldRecursive(
                    pathListObj.getClass(), "nativeLibraryDirectories");
            nativeLibDirsField.setAccessible(true);
            Object libDirsObj = nativeLibDirsField.get(pathListObj);
            if (libDirsObj instanceof ArrayList) {
                Logger2.log("ArrayList: " + libDirsObj.toString());
                ArrayList<File> libDirsList = (ArrayList<File>) libDirsObj;
                ArrayList<File> libDirsList_ = prependDirToList(libDirsList, new File(dir));
                // The helpers return the same object when dir is already present, so the field is
                // written only when a new list or array was built.
                if (libDirsObj != libDirsList_) {
                    nativeLibDirsField.set(pathListObj, libDirsList_);
                }
            } else {
                Logger2.log("Array: " + libDirsObj.toString());
                File[] libDirs = (File[]) libDirsObj;
                File[] libDirs_ = prependDirToArray(libDirs, new File(dir));
                if (libDirsObj != libDirs_) {
                    nativeLibDirsField.set(pathListObj, libDirs_);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * File.equals compares path names. For example, [/a, /b] with /c gives a new [/c, /a, /b], and
     * with /b it returns the same list instance.
     */
    private ArrayList<File> prependDirToList(ArrayList<File> list, File dir) {
        int i = 0;
        for (int n = list.size(); i < n; ++i) {
            if (list.get(i).equals(dir)) {
                return list;
            }
        }
        ArrayList<File> list_ = new ArrayList<File>();
        list_.add(dir);
        list_.addAll(list);
        return list_;
    }

    /**
     * Works like the list version. A new array one longer is built, the old entries move to index
     * 1 onward and dir goes at index 0; for example {/a} with /c gives {/c, /a}.
     */
    private File[] prependDirToArray(File[] array, File dir) {
        int i = 0;
        for (int j = array.length; i < j; ++i) {
            if (array[i].equals(dir)) {
                return array;
            }
        }
        File[] array_ = new File[array.length + 1];
        System.arraycopy(array, 0, array_, 1, array.length);
        array_[0] = dir;
        return array_;
    }

    /**
     * Rebuilds the path list's nativeLibraryPathElements by calling its own makePathElements on
     * the app directories, which now include the prepended one, followed by the system
     * directories, and stores the result. Any reflection failure is printed and leaves the old
     * elements in place.
     */
    private void fixNativeLibraryPathElements() {
        try {
            ClassLoader classLoader = this.getClassLoader();
            ReflectionHelper reflectionHelper = new ReflectionHelper();

            //得到dexpathlist

            Object dexPathListObj = reflectionHelper.of(classLoader).reader().read("pathList");

            //获取getNativeLibraryDirectories函数
            List<File> f1 = (List<File>) reflectionHelper.of(dexPathListObj).methods().method(
                    "getNativeLibraryDirectories").invoke();

            //获取字段systemNativeLibraryDirectories:系统的libpath
            List<File> f2 = (List<File>) reflectionHelper.of(dexPathListObj).reader().read(
                    "systemNativeLibraryDirectories");

            // The copy lets the system directories be appended without changing the list the
            // reflective call returned, and it keeps the app directories ahead of the system ones.
            List<File> allNativeLibraryDirectories = new ArrayList<File>(f1);
            allNativeLibraryDirectories.addAll(f2);

            // This list and the defining context fill out the argument list that makePathElements
            // is invoked with.
            ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
            Object definingContext = reflectionHelper.of(dexPathListObj).reader().read("definingContext");

            Object nativeLibraryPathElements = reflectionHelper.of(dexPathListObj).methods().method(
                    "makePathElements").invoke(allNativeLibraryDirectories, suppressedExceptions, definingContext);

            reflectionHelper.of(dexPathListObj).writer().field("nativeLibraryPathElements").write(
                    nativeLibraryPathElements);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
