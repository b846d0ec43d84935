package com.landicorp.emv.comm.api;

/**
 * Stand-in for the Landi comm library's exchange callback (a device SDK, not served): the
 * simulated reader reports through it.
 */
public interface CommunicationCallBack {
    void onSendOK();

    void onReceive(byte[] data);

    void onProgress(byte[] progress);

    void onTimeout();

    void onError(int code, String message);
}
