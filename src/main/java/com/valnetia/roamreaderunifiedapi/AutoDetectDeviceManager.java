/*
 * Wraps the device managers of a list of types behind the DeviceManager interface. The constructor
 * looks each type up once, drops nulls and repeats, and makes the first manager the active one.
 * searchDevices fans out to all of them and points active at whichever manager reports a device.
 * cancelSearch also reaches every manager, while every other method forwards to the manager active
 * at the moment of the call. So the manager a caller talks to can change between two calls while a
 * search is running.
 */
package com.valnetia.roamreaderunifiedapi;

import android.content.Context;

import app.callback2.CardReaderListener;
import app.callback2.CompletionCallback;
import app.callback2.DeviceListener;
import app.callback2.StatusCallback;
import app.device.ConnectionType;
import app.terminal.config.CommSettings;

import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * A device manager over several device types. A search runs on the manager of each type, and the
 * manager of the type whose reader was found last takes every later call; until then the first
 * type's manager does.
 */
final class AutoDetectDeviceManager extends BaseDeviceManager
{
  /**
   * Holds each distinct manager once, in the order its type first appears in the constructor's
   * list.
   */
  private final List<DeviceManager> managers = new ArrayList<DeviceManager>();
  /**
   * Target of every forwarded call; the constructor sets it and onCardData replaces it.
   */
  private DeviceManager active;

  AutoDetectDeviceManager(List<DeviceType> deviceTypesThatCanBeDetected)
  {
    for (DeviceType deviceType : deviceTypesThatCanBeDetected)
    {
      // contains uses equals, so a manager returned for two types is kept once: for types A, B, A
      // mapping to m1, m2, m1 the list is [m1, m2]. Keeping repeats out also keeps the search
      // count below equal to the number of searches started.
      DeviceManager manager = RoamReaderUnifiedAPI.getDeviceManager(deviceType);
      if ((null != manager) && !managers.contains(manager))
        managers.add(manager);
    }
    // With an empty list, active stays null.
    active = managers.isEmpty() ? null : managers.get(0);
  }

  @Override
  public void searchDevices(Context context, Boolean enableBluetooth, Long discoveryDurationInMilliSeconds, final DeviceListener searchListener)
  {
    // A one-element array lets the anonymous listeners decrement a shared count, since captured
    // locals must be effectively final. It starts at the number of searches, for example 2 for
    // [m1, m2].
    final int[] searching = {managers.size()};
    for (final DeviceManager manager : managers)
    {
      // Each manager gets its own wrapper around the caller's listener, so the wrapper knows which
      // manager found the device.
      manager.searchDevices(context, enableBluetooth, discoveryDurationInMilliSeconds, new DeviceListener()
      {
        @Override
        public void onDisconnect()
        {
          // the caller hears of the end once, when the last search ends
          if (--searching[0] == 0)
            searchListener.onDisconnect();
        }

        @Override
        public void onCardData(Device device)
        {
          // The reporting manager becomes active before the caller hears of the device, so calls
          // made from inside onCardData already reach it.
          active = manager;
          searchListener.onCardData(device);
        }
      });
    }
  }

  @Override
  public void cancelSearch()
  {
    // Cancels on every manager, not only the active one, because the search runs on all of them.
    for (DeviceManager manager : managers)
      manager.cancelSearch();
  }

  /**
   * This and each method below only forward to the current active manager; none of them search or
   * switch managers.
   */
  @Override
  public DeviceStatus getStatus() { return active.getStatus(); }

  @Override
  public ConfigurationManager getConfigurationManager() { return active.getConfigurationManager(); }

  @Override
  public TransactionManager getTransactionManager() { return active.getTransactionManager(); }

  @Override
  public boolean initialize(Context context, StatusCallback handler) { return active.initialize(context, handler); }

  @Override
  public boolean initialize(Context context, StatusCallback handler, CommSettings calibrationParameters)
  {
    return active.initialize(context, handler, calibrationParameters);
  }

  @Override
  public DeviceType getType() { return active.getType(); }

  @Override
  public ConnectionType getActiveCommunicationType() { return active.getActiveCommunicationType(); }

  @Override
  public boolean release() { return active.release(); }

  @Override
  public void release(CompletionCallback handler) { active.release(handler); }

  @Override
  public void requestPairing(AudioJackPairingListener listener) { active.requestPairing(listener); }

  @Override
  public void requestPairing(AudioJackPairingListenerWithDevice listener) { active.requestPairing(listener); }

  @Override
  public void confirmPairing(Boolean confirmPairing) { active.confirmPairing(confirmPairing); }

  @Override
  public boolean isReady() { return active.isReady(); }

  @Override
  public void registerDeviceStatusHandler(StatusCallback handler) { active.registerDeviceStatusHandler(handler); }

  @Override
  public void enableFirmwareUpdateMode(CardReaderListener handler) { active.enableFirmwareUpdateMode(handler); }

  @Override
  public void updateFirmware(String filePath, CardReaderListener handler) { active.updateFirmware(filePath, handler); }

  @Override
  public void getBatteryStatus(CardReaderListener handler) { active.getBatteryStatus(handler); }

  @Override
  public void getDeviceStatistics(CardReaderListener handler) { active.getDeviceStatistics(handler); }

  @Override
  public void startCalibration(Context context, CalibrationListener calibationListener) { active.startCalibration(context, calibationListener); }

  @Override
  public void stopCalibration(Context context) { active.stopCalibration(context); }
}
