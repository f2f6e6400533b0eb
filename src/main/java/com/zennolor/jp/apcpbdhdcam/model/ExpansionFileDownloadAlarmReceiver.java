/*
 * Handles the alarm broadcast scheduled for the expansion-file downloader: it asks
 * DownloaderClientMarshaller to start ExpansionFileDownloaderService if needed, and for any result
 * other than NO_DOWNLOAD_REQUIRED it connects the client stub held by the ModelInterface
 * singleton, when one exists, using this context. A NameNotFoundException is only printed.
 */
package com.zennolor.jp.apcpbdhdcam.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IStub;

public class ExpansionFileDownloadAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            int result = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    context, intent, ExpansionFileDownloaderService.class);
            if (result != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                ModelInterface model = ModelInterface.getInstance();
                IStub stub = model.getDownloaderClientStub();
                if (stub != null) {
                    stub.connect(context);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
