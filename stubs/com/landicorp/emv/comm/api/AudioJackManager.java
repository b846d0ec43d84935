package com.landicorp.emv.comm.api;

import android.content.Context;

/**
 * Stand-in for the Landi comm library's audio jack channel (a device SDK, not served): the same
 * simulated reader, reached through the headset jack.
 */
public class AudioJackManager extends CommunicationManagerBase {

    private AudioJackManager() {
        super(DeviceCommunicationChannel.AUDIOJACK);
    }

    public static AudioJackManager getInstance(Context context) {
        return (AudioJackManager) CommunicationManagerBase.getInstance(DeviceCommunicationChannel.AUDIOJACK, context);
    }

    static AudioJackManager create() {
        return new AudioJackManager();
    }

    public void closeAudioResource() {
        closeDevice();
    }
}
