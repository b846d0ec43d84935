package com.valnetia.roamreaderunifiedapi;

import app.callback2.CardReaderListener;
import app.device.ResponseKey;

import java.util.Map;

/**
 * Defines device transaction functionality
 *
 */

@SuppressWarnings("unused")
public interface TransactionManager
{
  /**
   * initiates a magnetic track data request.
   * @param handler to notify of the results.
   */
  void waitForMagneticCardSwipe(CardReaderListener handler);
  /**
   * Cancels waitForMagneticCardSwipe (issues an end session command to the ICC reader).
   */
  void stopWaitingForMagneticCardSwipe();
  /**
   * Method to send a command that opens a card acq. session (pops up a lookin for card prompt on the device).
   * @param dataToSend the map of data values to send (or null if you want default transaction characteristics).
   * @param handler to notify of the results.
   */
  void sendCommand(Map<ResponseKey,Object> dataToSend, CardReaderListener handler);
  /**
   * Cancels the last command send to the device... aka. user hit cancel.
   */
  void cancelLastCommand();


  /**
   * Initiates a card removal request.
   * @param timeout the timeout for the card removal.
   * @param handler to notify of the results.
   */
  void waitForCardRemoval(Integer timeout, CardReaderListener handler);

}
