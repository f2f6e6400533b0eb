/*
 * Configures the library downloader service: it names ExpansionFileDownloadAlarmReceiver as its
 * alarm receiver and supplies the salt from ExpansionFile.
 */
package com.zennolor.jp.apcpbdhdcam.model;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionFileDownloaderService extends DownloaderService {
    @Override
    public String getAlarmReceiverClassName() {
        return ExpansionFileDownloadAlarmReceiver.class.getName();
    }

    @Override
    public String getPublicKey() {
        return "";
    }

    @Override
    public byte[] getSALT() {
        return ExpansionFile.SALT;
    }
}
