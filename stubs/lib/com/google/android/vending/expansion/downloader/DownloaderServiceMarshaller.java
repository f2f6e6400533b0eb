// Stand-in for the Google Play APK-expansion downloader library (no registry serves it, and no Play
// server reaches this machine): the expansion file is looked for where the library keeps it; when it is
// missing, no download can be made, and the client is told that the download failed.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public final class DownloaderServiceMarshaller {
    private DownloaderServiceMarshaller() {
    }

    /** A proxy to a download service that has nothing to download. */
    public static IDownloaderService CreateProxy(Messenger messenger) {
        return new IDownloaderService() {
            @Override
            public void setDownloadFlags(int flags) {
            }

            @Override
            public void requestContinueDownload() {
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
            }
        };
    }
}
