/*
 * Checks how PomeloClientManager's handlers turn raw server bytes into typed callbacks. A
 * RequestResponseHandler subclass records every callback it gets, so one test can trace a whole
 * sequence of replies. An anonymous StreamPushHandler collects only the pushes it lets through.
 */
package com.duowan.mcbox.pomelo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The one-byte prefix that tells text from binary in every reply and push. */
@RunWith(RobolectricTestRunner.class)
public class PomeloClientManagerTest {

    /**
     * Logs each callback as a tag, in call order, and keeps the last byte array it was given, so
     * assertions can check both which branch ran and what payload it received.
     */
    private static class Recorder extends PomeloClientManager.RequestResponseHandler {
        final List<String> calls = new ArrayList<>();
        byte[] bytes;

        @Override
        public void onStringResponse(int code, String data) {
            calls.add("text:" + data);
        }

        @Override
        public void onBinaryResponse(int code, byte[] data) {
            calls.add("binary");
            bytes = data;
        }

        @Override
        public void onErrorResponse(int code, byte[] data) {
            calls.add("error:" + code);
            bytes = data;
        }
    }

    @Test
    public void replyPrefixSelectsTextBinaryOrError() {
        Recorder r = new Recorder();
        r.handle(0, "0{\"code\":200}".getBytes());
        // A '1' prefix goes to the binary callback with the prefix byte removed: {'1', 7, 8}
        // arrives as {7, 8}.
        r.handle(0, new byte[]{'1', 7, 8});
        assertEquals("[text:{\"code\":200}, binary]", r.calls.toString());
        assertArrayEquals(new byte[]{7, 8}, r.bytes);

        // A nonzero code goes to the error callback with the whole array, prefix included, even
        // though the array starts with '0'.
        r.handle(-2, "0late".getBytes());
        assertArrayEquals("0late".getBytes(), r.bytes);
        // An empty array with code 0 also lands on the error callback, which receives code 0.
        r.handle(0, new byte[0]);
        assertEquals("[text:{\"code\":200}, binary, error:-2, error:0]", r.calls.toString());
    }

    @Test
    public void pushesOtherThanEventZeroAreDropped() {
        List<String> got = new ArrayList<>();
        PomeloClientManager.StreamPushHandler push = new PomeloClientManager.StreamPushHandler() {
            @Override
            public void onStringMessage(String event, String message) {
                got.add(event + "=" + message);
            }
        };
        // Only event 0 with a non-null payload reaches onStringMessage; event 4 and a null payload
        // are both dropped without any callback.
        push.handle(4, "onSysMsg", "0ignored".getBytes());
        push.handle(0, "onSysMsg", null);
        push.handle(0, "onSysMsg", "0{}".getBytes());
        assertEquals("[onSysMsg={}]", got.toString());
    }
}
