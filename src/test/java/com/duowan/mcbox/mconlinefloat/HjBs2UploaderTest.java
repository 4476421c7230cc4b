/*
 * Uploads a picture through HjBs2Uploader and records the handler's outcomes as strings. Three
 * cases run in order: an upload whose bytes are then read back from the bucket, a name that has no
 * file, and the same file sent to a storage URL that refuses it.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.hjyun.HjBs2Uploader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Picture upload to BS2 cloud storage: the session token comes from the API, the file goes up
 * under its name in the picture bucket; a picture that is not in the app's images fails.
 */
@RunWith(RobolectricTestRunner.class)
public class HjBs2UploaderTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void uploadsAPictureOfTheAppsImages() throws Exception {
        OverlayRoom.awaitLobbyLogin();
        // External storage is marked mounted, and the file is written under zaltalix/images, where
        // uploadPicture looks it up by name.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File images = new File(Environment.getExternalStorageDirectory(), "zaltalix/images");
        images.mkdirs();
        // The bytes are arbitrary; they are only compared byte for byte after the upload.
        byte[] picture = "not really a png".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(new File(images, "tribe_logo.png"))) {
            out.write(picture);
        }
        // Outcomes may arrive off the test thread, hence the copy-on-write list; progress is
        // ignored.
        List<String> events = new CopyOnWriteArrayList<>();
        HjBs2Uploader.OnUploadHandler handler = new HjBs2Uploader.OnUploadHandler() {
            @Override
            public void onProgress(long transfer, long total, double percent) {
            }

            @Override
            public void onCompleted(String key) {
                events.add("completed " + key);
            }

            @Override
            public void onFailure(String errMsg) {
                events.add("failure " + errMsg);
            }
        };

        new HjBs2Uploader(handler).uploadPicture("tribe_logo.png");
        StandIns.waitFor("the upload", 10000, () -> !events.isEmpty());
        assertEquals("[completed tribe_logo.png]", events.toString());
        // The bytes are read back from the mconlinepicture bucket under the file's name.
        assertArrayEquals(picture, StandIns.api.overlay().bs2File("mconlinepicture", "tribe_logo.png"));

        events.clear();
        new HjBs2Uploader(handler).uploadPicture("missing.png");
        // Asserted without a wait, so the failure for a missing file is reported during the call
        // itself.
        assertEquals("[failure file not exist]", events.toString());

        // The storage refuses the upload: the handler hears of the failure.
        String storage = System.getProperty("bs2.upload.url");
        // The uploader takes its storage URL from bs2.upload.url; the refusal path is appended,
        // and the finally block restores the old value for later tests.
        System.setProperty("bs2.upload.url", storage + "/refused");
        events.clear();
        try {
            new HjBs2Uploader(handler).uploadPicture("tribe_logo.png");
            StandIns.waitFor("the refusal", 10000, () -> !events.isEmpty());
            assertEquals("[failure upload failed: tribe_logo.png]", events.toString());
        } finally {
            System.setProperty("bs2.upload.url", storage);
        }
    }
}
