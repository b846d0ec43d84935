package com.valnetia.roamreaderunifiedapi.callback;

/**
 * Told of an audio jack pairing (DeviceManager.requestPairing); no reader here pairs.
 */
public interface AudioJackPairingListener
{
}
