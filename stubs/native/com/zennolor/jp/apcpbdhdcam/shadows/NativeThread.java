package com.zennolor.jp.apcpbdhdcam.shadows;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared by the native-library shadows: the worker thread a native library calls back from
 * (callbacks never run inside the Java call that caused them, as with the real libraries), and
 * the allocator of native handles (never 0, which the Java side reads as "no object").
 */
final class NativeThread {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "native-callback");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x1000);

    private NativeThread() {
    }

    static void post(Runnable callback) {
        WORKER.execute(callback);
    }

    static long newHandle() {
        return NEXT_HANDLE.getAndAdd(8);
    }
}
