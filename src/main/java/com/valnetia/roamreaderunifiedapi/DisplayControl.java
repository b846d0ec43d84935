package com.valnetia.roamreaderunifiedapi;

import app.callback2.CardReaderListener;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;

/**
 * A reader without a display can hand out the not-supported implementation from BaseDeviceManager,
 * whose methods all answer the callback with a NOT_SUPPORTED_BY_READER error. Every method returns
 * void, so each result arrives only through its callback.
 */
@SuppressWarnings("unused")
public interface DisplayControl
{
  /**
   * Turns the back light on/off on the device
   * @param isOn boolean to indicate backlight should be on or off
   * @param callback response ready callback
   */
    void enableBackLight(boolean isOn, CardReaderListener callback);

  /**
   * Clears the display on the device.
   * @param callback response ready callback
   */
  void clearDisplay(CardReaderListener callback);

  /**
   * Sets the device in screen saver mode
   * @param callback response ready callback
   */
  void startScreensaver(CardReaderListener callback);

  /**
   * Exits screen saver mode
   * @param callback response ready callback
   */
  void stopScreensaver(CardReaderListener callback);

  /**
   * Enables or disables the special display modes of the device.
   * @param mode the mode to enable or disable.
   */
  void setDisplayMode(String mode, CardReaderListener callback);

    /**
     * Turns the back light on/off on the device
     * @param appControl determines if backlight state is controlled by app
     * @param idleControl determines if backlight state is controlled by device when idle
     * @param callback response ready callback
     */
  void setBackLightControl(boolean appControl, byte idleControl, CardReaderListener callback);

    /**
     * Writes a string of characters to the given row an column on the device
     * @param row row to write to
     * @param col column to write to
     * @param displayTextCharset charset to use for encoding
     * @param text message to write
     * @param callback response ready callback
     */
  void writeText(int row, int col, DisplayTextCharset displayTextCharset, String text, CardReaderListener callback);
}
