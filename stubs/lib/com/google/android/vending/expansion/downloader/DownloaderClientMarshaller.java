// Stand-in for the Google Play APK-expansion downloader library (no registry serves it, and no Play
// server reaches this machine): the expansion file is looked for where the library keeps it; when it is
// missing, no download can be made, and the client is told that the download failed.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

public final class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;
    /** The state sent when no download can be made: no Play server answers here. */
    public static final int STATE_FAILED = 16;

    private DownloaderClientMarshaller() {
    }

    /** A stub that, once connected, tells the client that the download failed. */
    public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
        return new IStub() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private final Messenger messenger = new Messenger(handler);
            private boolean connected;

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context context) {
                connected = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            client.onDownloadStateChanged(STATE_FAILED);
                        }
                    }
                });
            }

            @Override
            public void disconnect(Context context) {
                connected = false;
            }
        };
    }

    /** The callers have already found the file missing, so a download is always required. */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return DOWNLOAD_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return DOWNLOAD_REQUIRED;
    }
}
