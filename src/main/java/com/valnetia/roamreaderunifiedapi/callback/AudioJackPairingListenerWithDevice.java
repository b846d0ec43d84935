package com.valnetia.roamreaderunifiedapi.callback;

/**
 * Told of an audio jack pairing with the device paired (DeviceManager.requestPairing); no reader here pairs.
 */
public interface AudioJackPairingListenerWithDevice
{
}
