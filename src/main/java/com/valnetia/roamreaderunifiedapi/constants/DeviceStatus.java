package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Whether a device manager's reader is open (DeviceManager.getStatus).
 */
public enum DeviceStatus
{
  Connected,
  Disconnected
}
