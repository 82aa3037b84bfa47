/*
 * Stand-in for the APK expansion downloader library (IDownloaderService): what a client asks of
 * the downloader service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Download flag: the download may use mobile data. */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    /** Registers the client's messenger; the service answers with its current state. */
    void onClientUpdated(Messenger clientMessenger);

    /** Sets the download flags, such as FLAGS_DOWNLOAD_OVER_CELLULAR. */
    void setDownloadFlags(int flags);

    /** Takes a paused download up again. */
    void requestContinueDownload();
}
