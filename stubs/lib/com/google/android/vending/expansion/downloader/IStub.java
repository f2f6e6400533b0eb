// Stand-in for the Google Play APK-expansion downloader library (no registry serves it, and no Play
// server reaches this machine): the expansion file is looked for where the library keeps it; when it is
// missing, no download can be made, and the client is told that the download failed.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context context);

    void disconnect(Context context);
}
