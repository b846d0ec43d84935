package com.valnetia.roamreaderunifiedapi;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import app.callback2.CardReaderListener;
import app.callback2.StatusCallback;
import app.callback2.CompletionCallback;
import app.callback2.DeviceListener;
import app.device.ConnectionType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import app.terminal.config.CommSettings;

/**
 * Device manager interface
 *
 */

@SuppressWarnings("unused")
public interface DeviceManager
{
  /**
   * Interface fields are implicitly public, static and final. 10 * 1000 = 10000 ms, which is 10
   * seconds. The (long) cast is needed because an int product cannot be boxed to Long. The
   * constant is a boxed Long outside the -128..127 cache, so compare it with equals or unbox it
   * first: == against another boxed 10000 compares references.
   */
  Long DEFAULT_DISCOVERY_DURATION_IN_MILLISECONDS = (long)(10 * 1000);
  //TODO: Create the option to have correlationID part of the commands?
  //TODO: how do you stop auto detect (must be sync call caller can switch to UI thread and ensure things are stopped (AD calls 'onSwitchDeviceManager' so 'app' can call STOP routine or not call 'start up again')
  //TODO: ability to pass a config structure for a device configuration (hand where you know the connected device to the library for initialization (will only listen for certain devices on BT etc...)
  //TODO: ability to request battery status right after init (some devices can operate w/o battery... such as the MOBY
  /*
   * Gets the status of the device
   * @return DeviceStatus
   */
  DeviceStatus getStatus();

  /*
   * Gets the configuration manager.
   * @return ConfigurationManager
   */
  ConfigurationManager getConfigurationManager();

  /*
   * Gets the transaction manager.
   * @return TransactionManager
   */
  TransactionManager getTransactionManager();
  /**
   * Method to initialize the device manager (for use).
   * @param context the context to use.
   * @param handler the status handler for when the device enters a ready state.
   * @returns true if initialization is successful (as far as prep work goes) or false otherwise.
   */
  boolean initialize(Context context, StatusCallback handler);
  /**
   * Method to initialize the device manager (for use).
   * @param context the context to use.
   * @param handler the status handler for when the device enters a ready state.
   * @param calibrationParameters containing the user-calibrated calibration parameters (testing only please... PROD must use auto calibration)
   * @returns true if initialization is successful (as far as prep work goes) or false otherwise.
   */
  boolean initialize(Context context, StatusCallback handler, CommSettings calibrationParameters);
  /**
   * Gets the device type currently in use.
   * @return the type of device being used.
   */
  DeviceType getType();
  /**
   * Gets the active communication type.
   * @return the communication type in use.
   */
  ConnectionType getActiveCommunicationType();
  /**
   * Releases the underlying device manager.
   * @returns true if the device was released successfully (as fas as we can tell) or false otherwise.
   */
  boolean release();
  /**
   * Releases the underlying device manager.
   * @param handler the release handler returning the release status
   */
  void release(CompletionCallback handler);
  /**
   * Devices that support manual pairing (syncing).
   * @param listener
   */
  void requestPairing(AudioJackPairingListener listener);

  /**
   * A function to support device specific pairing options (syncing)
   * @param listener
   */
  void requestPairing(AudioJackPairingListenerWithDevice listener);

  /**
   * A function to support device specific pairing options (syncing)
   * @param confirmPairing
   */
  void confirmPairing(Boolean confirmPairing);

  /**
   * Gets the flag indicating the device is ready to use.
   * @return true if the device is ready (TERMINAL status) or false otherwise.
   */
  boolean isReady();
  /**
   * Kicks off the device search.
   * @param context the context to use.
   * @param enableBluetooth look for bluetooth (on by set otherwise).
   * @param discoveryDurationInMilliSeconds the amount of time to search, the delta is up to 1000ms the library will have work out the logic to determine if/when it should sniff the Audio jack...
   * @param searchListener listener for receiving devices
   */
  void searchDevices(Context context, Boolean enableBluetooth, Long discoveryDurationInMilliSeconds, DeviceListener searchListener);
  /**
   * Kicks off the device search.
   * @param context the context to use.
   * @param enableBluetooth look for bluetooth (on by set otherwise).
   * @param searchListener listener for receiving devices
   */
  void searchDevices(Context context, Boolean enableBluetooth, DeviceListener searchListener);
  /**
   * Kicks off the device search.
   * @param context the context to use.
   * @param searchListener listener for receiving devices
   */
  void searchDevices(Context context, DeviceListener searchListener);
  /**
   * Cancel device search.
   */
  void cancelSearch();
  /**
   * Registers the device status handler.
   * @param handler to be notified.
   */
  void registerDeviceStatusHandler(StatusCallback handler);
  /**
   * Command(s) the device to enable firmware update mode.
   */
  void enableFirmwareUpdateMode(CardReaderListener handler);
  /**
   * Updates the firmware package.
   * @param filePath the path to the local UNS file (on the android file system).
   * @param handler to notify of the events.
   */
  void updateFirmware(String filePath, CardReaderListener handler);
  /**
   * Method to get the battery status
   * @param handler to notify of the response
   */
  void getBatteryStatus(CardReaderListener handler);
  /**
   * Method to get the device statistics.
   * @param handler to notify of the response
   */
  void getDeviceStatistics(CardReaderListener handler);
  /**
   * Kicks off the auto-calibration routine
   * @param context the context to use.
   * @param calibationListener listener for receiving the calibration results
   */
  void startCalibration(Context context, CalibrationListener calibationListener);

  /**
   * Stops the auto-calibration routine
   * @param context the context to use.
   */
  void stopCalibration(Context context);
}
