package com.valnetia.roamreaderunifiedapi.callback;

/**
 * Told of audio calibration results (DeviceManager.startCalibration); no reader here calibrates.
 */
public interface CalibrationListener
{
}
