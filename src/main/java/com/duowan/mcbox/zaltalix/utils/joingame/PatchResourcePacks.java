/*
 * Unpacks an archive from the app's assets into a named folder under the resource-pack directory,
 * then rewrites the resource-pack list file so that it names one pack with the given id and
 * version. execute() starts patchPack on the RxJava io scheduler. On success patchPack calls
 * next() to continue the chain; an IOException goes to handleError, which prints it and calls
 * cancel() instead.
 */
package com.duowan.mcbox.zaltalix.utils.joingame;

import android.content.res.AssetManager;

import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.core.chain.ChainStep;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.util.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

public class PatchResourcePacks extends ChainStep {
    private String assetPath;
    private String destName;
    private String packId;
    private String packVersion;

    public PatchResourcePacks(String assetPath, String destName, String packId, String packVersion) {
        this.assetPath = assetPath;
        this.destName = destName;
        this.packId = packId;
        this.packVersion = packVersion;
    }

    @Override
    public void execute() {
        // The single emitted value just triggers one run of patchPack on an io thread, keeping the
        // unzip and file writes off the calling thread.
        rx.Observable.just(Integer.valueOf(1))
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(this::patchPack, this::handleError);
    }

    void patchPack(Integer integer) {
        AssetManager assetManager = AppContext.getApplication().getAssets();
        try {
            InputStream is = assetManager.open(assetPath);
            com.c.a.d_2.c("unzip begin");
            // The archive is extracted to a folder named destName inside the resource-pack
            // directory.
            ZipUtils.unzip(is, new File(LaunchHelper.getResourcePackDir(), destName).getAbsolutePath());
            com.c.a.d_2.c("unzip finish");
            File file = LaunchHelper.getResourcePackListFile();
            // FileWriter without append truncates the list file, so any earlier entries are
            // replaced rather than extended.
            JsonWriter write = new JsonWriter(new FileWriter(file));
            ResourcePack pack = new ResourcePack();
            pack.pack_id = packId;
            pack.version = packVersion;
            List<ResourcePack> arr = new ArrayList<>();
            arr.add(pack);
            Gson gson = new Gson();
            // The TypeToken supplies the generic list type, giving output such as
            // [{"pack_id":"<packId>","version":"<packVersion>"}].
            gson.toJson(arr, new TypeToken<ArrayList<ResourcePack>>() {
            }.getType(), write);
            write.flush();
            com.c.a.d_2.c("patching finish");
        } catch (IOException e) {
            handleError(e);
            // Returning here keeps next() from running after a failure.
            return;
        }
        next();
    }

    /**
     * Also the subscription's error callback in execute().
     */
    void handleError(Throwable throwable) {
        throwable.printStackTrace();
        cancel();
    }

    @Keep
    @KeepClassMembers
    static class ResourcePack {
        String pack_id;
        String version;
    }
}
