package com.landicorp.emv.comm.api;

/**
 * Stand-in for the Landi comm library's firmware download callback (a device SDK, not served).
 */
public interface DownloadCallback {
    void onDownloadComplete();

    void onDownloadProgress(int currentFrame, int allFrames);

    void onDownloadError(int errorCode);
}
