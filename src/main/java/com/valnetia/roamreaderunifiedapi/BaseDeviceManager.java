package com.valnetia.roamreaderunifiedapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.callback2.CardReaderListener;
import app.callback2.DeviceListener;
import app.device.DeviceCommand;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import app.device.ErrorCode;
import app.device.Language;
import app.device.ResponseKey;
import app.device.ResponseCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.EnumMap;

/**
 * The base device manager.
 */
public abstract class BaseDeviceManager implements DeviceManager
{
  /**
   * Protected method to create an error response map.
   * @param cmd the cmd which triggered the error.
   * @param errCode the error code returned.
   * @return a map containing the error response.
   */
  protected EnumMap<ResponseKey, Object> createErrorResponseMap(Object cmd, ErrorCode errCode)
  {
    // EnumMap keeps its keys in ResponseKey declaration order and does not accept null keys. The map
    // always holds exactly these three entries, and ResponseCode is always Error. A null cmd is
    // stored as a null value, which EnumMap allows.
    EnumMap<ResponseKey, Object> errResponse = new EnumMap<ResponseKey, Object>(ResponseKey.class);
    errResponse.put(ResponseKey.Command, cmd);
    errResponse.put(ResponseKey.ResponseCode, ResponseCode.Error);
    errResponse.put(ResponseKey.ErrorCode, errCode);
    return errResponse;
  }
  /**
   * Protected method to notify a handler of an error.
   * @param cmd the cmd which triggered the error.
   * @param errCode the error code returned.
   * @param handler the handler (or callback) to notify.
   */
  protected void notifyHandlerOfError(Object cmd, ErrorCode errCode, CardReaderListener handler)
  {
    // The handler is called synchronously on the calling thread, and nothing here posts to the UI
    // thread. Without a handler the error is only written to the log, so the caller never learns
    // of it.
    if(null != handler)
    {
      EnumMap<ResponseKey, Object> errResponse = createErrorResponseMap(cmd, errCode);
      handler.onSettings(errResponse);
    }
    else
      LogUtils.write(BaseDeviceManager.class.getSimpleName(), "failed to notify handler of error:"+errCode.toString() + " for cmd: " + cmd);
  }
  /**
   * Called to register for audio jack changes.
   * @param context the context.
   * @param AJBR the broadcast receiver.
   */
  protected void registerAudioJackListener(Context context, BroadcastReceiver AJBR)
  {
    // If either the context or the receiver is null, this does nothing and reports nothing.
    // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver gets the current plug state right
    // after it registers, not only on later changes. AUDIO_BECOMING_NOISY arrives when audio
    // output is about to move off the headset.
    if((null != context) && (null != AJBR))
    {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
      intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
      context.registerReceiver(AJBR, intentFilter);
    }
  }
  /**
   * Called to un-register for audio jack changes.
   * @param context the context.
   * @param AJBR the broadcast receiver.
   */
  protected void unregisterAudioJackListener(Context context, BroadcastReceiver AJBR)
  {
    if((null != context) && (null != AJBR))
    {
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
      // Because of the catch, a second or unmatched unregister call only writes to the log.
      try { context.unregisterReceiver(AJBR); }
      catch(Exception e) { LogUtils.write("unregisterAudioJackListener", e); }
    }
  }
  /**
   * Called to check if the current thread is the UI thread
   *
   * @return true if the current thread is the UI thread, false otherwise
   */
  protected boolean isUiThread()
  {
    // A thread without a Looper gets null from myLooper, so it counts as not the UI thread.
    return (Looper.myLooper() == Looper.getMainLooper());
  }
  /**
   * Called to post a runnable on the UI thread.
   *
   * @param command the runnable to post to the UI thread.
   */
  protected void postRunnableOnUiThread(Runnable command)
  {
    // The runnable always runs later from the main message queue, even when this is called on the
    // UI thread. It runs in posting order with the other posts to the main looper.
    new Handler(Looper.getMainLooper()).post(command);
  }

  /**
   * Called to send a command not supported error
   *
   * @param command the command
   * @param handler the response handler
   */
  protected void sendCommandNotSupportedError(DeviceCommand command, CardReaderListener handler)
  {
    notifyHandlerOfError(command, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
  }

  @Override
  public void searchDevices(Context context, Boolean enableBluetooth, DeviceListener searchListener)
  {
    searchDevices(context, enableBluetooth, DEFAULT_DISCOVERY_DURATION_IN_MILLISECONDS, searchListener);
  }

  @Override
  public void searchDevices(Context context, DeviceListener searchListener)
  {
    searchDevices(context, Boolean.TRUE, searchListener);
  }


  /**
   * Every call on this manager returns the same instance.
   */
  protected DisplayControl getNotSupportedDisplayControl() {
    return notSupportedDisplayControl;
  }

  /**
   * Every method ignores its arguments and reports NOT_SUPPORTED_BY_READER tagged with
   * DeviceCommand.DisplayControl, whichever operation was asked for. A null callback only leads to a log
   * entry.
   */
  private DisplayControl notSupportedDisplayControl = new DisplayControl() {
    @Override
    public void enableBackLight(boolean status, CardReaderListener callback) {
      sendCommandNotSupportedError(DeviceCommand.DisplayControl, callback);
    }

    @Override
    public void clearDisplay(CardReaderListener callback) {
      sendCommandNotSupportedError(DeviceCommand.DisplayControl, callback);
    }

    @Override
    public void startScreensaver(CardReaderListener callback) {
      sendCommandNotSupportedError(DeviceCommand.DisplayControl, callback);
    }

    @Override
    public void stopScreensaver(CardReaderListener callback) {
      sendCommandNotSupportedError(DeviceCommand.DisplayControl, callback);
    }

    @Override
    public void setDisplayMode(String type, CardReaderListener callback) {
      sendCommandNotSupportedError(DeviceCommand.DisplayControl, callback);
    }

    @Override
    public void setBackLightControl(boolean appOnOff, byte idleOnOff, CardReaderListener callback) {
      sendCommandNotSupportedError(DeviceCommand.DisplayControl, callback);
    }

    @Override
    public void writeText(int row, int col, DisplayTextCharset charset, String message, CardReaderListener callback) {
      sendCommandNotSupportedError(DeviceCommand.DisplayControl, callback);
    }
  };

  protected KeyPadControl getNotSupportedKeyPadControl() {
    return notSupportedKeyPadControl;
  }

  /**
   * Each keypad method follows the same pattern, tagged with DeviceCommand.KeyPadControl. This is one
   * shared object per manager, so its pinType stays UNKNOWN until setPinType is called. After
   * that, every caller of getNotSupportedKeyPadControl sees the change.
   */
  private KeyPadControl notSupportedKeyPadControl = new KeyPadControl() {

    @Override
    public void setClickFrequency(Integer clickDuration, Integer clickFrequency, CardReaderListener callback) {
      sendCommandNotSupportedError(DeviceCommand.KeyPadControl, callback);
    }

    @Override
    public void promptPinTDESBlockWithEncryptedPAN(Language languageCode, String clearPanSpace, String keyHolderLocator, String totalLength, String pinBlockFormat, Boolean acceptEmptyPIN, Integer timeout, CardReaderListener callback) {
      sendCommandNotSupportedError(DeviceCommand.KeyPadControl, callback);
    }

    @Override
    public void promptPinMasterSessionKeyWithEncryptedPAN(Language languageCode, String clearPanSpace, String keyHolderLocator, String totalLength, Boolean acceptEmptyPIN, Integer timeout, CardReaderListener callback) {
      sendCommandNotSupportedError(DeviceCommand.KeyPadControl, callback);
    }

    @Override
    public void collectKeyedCardData(CardReaderListener callback) {
      sendCommandNotSupportedError(DeviceCommand.KeyPadControl, callback);
    }
  };
}
