package com.valnetia.roamreaderunifiedapi;

import app.callback2.CardReaderListener;
import app.device.Language;
import app.device.ResponseKey;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.Device;
import app.terminal.config.KeyBlock;

import java.util.List;
import java.util.Set;

/**
 * Defines ConfigurationManager functionality
 *
 */

@SuppressWarnings("unused")
public interface ConfigurationManager
{

  /**
   * Activates the given device.
   * @param device the device to activate.
   * @return the result of the activation.
   */
  Boolean activateDevice(Device device);

  /**
   * Sends the clear AID list command to the reader.
   *
   * Note: All AID avialable in the device will be deleted
   *
   * @param deviceResponseHandler callback for the response
   */
  void clearAIDSList(CardReaderListener deviceResponseHandler);
  /**
   * Returns a list of devices that have passed the criteria for a given duration.
   * @return the list of devices, if any are in range.
   */
  List<Device> getAvailableDevices();
  /**
   * Sends the generate beep command to the attached ICC reader.
   * @param handler to notify of the results.
   */
  void generateBeep(CardReaderListener handler);


  /**
   * Method to get device capabilities.
   * @param handler to notify of the results.
   */
  void getDeviceCapabilities(CardReaderListener handler);
  /**
   * Method to get the device configuration.
   * @param handler to notify of the results.
   */
  void readVersion(CardReaderListener handler);

  /**
   * Method to get the device configuration and get the Key serial number.
   * @param handler to notify of the results.
   */
  void retrieveKSN(CardReaderListener handler);
  /**
   * WARNING: Reseting the device will delete all the AIDs, CAPKs and other settings stored in the reader.
   * @param handler to notify of the results.
   */
  void resetDevice(CardReaderListener handler);
  /**
   * Send a request to the underlying service to revoke a public key.
   * @param key the key to revoke.
   * @param handler to notify of the results.
   */
  void revokePublicKey(KeyBlock key, CardReaderListener handler);
  /**
   * Sets the amount Data Object List, for a future event(s).
   * @param list the list.
   * @param handler to notify of the results.
   *
   */
  void setAmountDOL(List<ResponseKey> list, CardReaderListener handler);
  /**
   * Sets the amount Data Object List.
   *
   * Note: If used after a PowerButton event, you must call resetTransaction first.
   *
   * @param list the list.
   *
   * @see ConfigurationManager#setAmountDOL(List, CardReaderListener)
   */
  void setExpectedAmountDOL(List<ResponseKey> list);
  /**
   * Sets the target time out for commands sent to the device, in milliseconds.
   *
   * DANGER: Here be dragons, change at your own risk.
   *
   * @param timeoutInMilliSeconds the time out, in milliseconds for commands sent to the device.
   */
  void setCommandTimeout(Integer timeoutInMilliSeconds);
  /**
   * Sets the online Data Object List.
   * @param list the list.
   * @param handler to notify of the results.
   *
   */
  void setOnlineDOL(List<ResponseKey> list, CardReaderListener handler);


  /**
   * Sets the online Data Object List.
   *
   * Note: If used after a PowerButton event, you must call resetTransaction first.
   *
   * @param list the list.
   *
   * @see ConfigurationManager#setOnlineDOL(List, CardReaderListener)
   */
  void setExpectedOnlineDOL(List<ResponseKey> list);
  /**
   * Sets the response Data Object List, for the next transmit data function.
   * @param list the list.
   * @param handler to notify of the results.
   *
   */
  void setResponseDOL(List<ResponseKey> list, CardReaderListener handler);

  /**
   * Sets the response Data Object List.
   *
   * Note: If used after a PowerButton event, you must call resetTransaction first.
   *
   * @param list the list.
   *
   * @see ConfigurationManager#setResponseDOL(List, CardReaderListener)
   */
  void setExpectedResponseDOL(List<ResponseKey> list);


  /**
   * This overload takes only the response handler. The overload further down takes the message
   * settings, language code and prompt timeouts explicitly, and its note says each call overwrites
   * the previous settings. The values this overload sends depend on the implementing manager.
   */
  void setUserInterfaceOptions(CardReaderListener callback);
  /**
   * Sets the supported AID list.
   * @param list the list.
   * @param handler to notify of the results.
   *
   */
  void submitAIDList(Set<ApplicationIdentifier> list, CardReaderListener handler);
  /**
   * Sends the public key to the device (and no other way).
   * @param key the key to send.
   * @param handler to notify of the results.
   */
  void submitPublicKey(KeyBlock key, CardReaderListener handler);
  /**
   * Sends the clear public key data command to the device (and no other way).
   * @param handler to notify of the results.
   */
  void clearPublicKeys(CardReaderListener handler);

  /*
   *Get the attached display control interface
   *@return DisplayControl
   */
  DisplayControl getDisplayControl();

  /*
   *Get the attached keypad control interface
   *@return KeypadControl
   */
  KeyPadControl getKeypadControl();

  /**
   * send Raw command to reader.
   *
   * Note: please follow reader's requirement
   *
   * @param rawCommand the hex string command data without prefix and suffix
   * @param handler the response handler for sent command
   */
  void sendRawcommand(String rawCommand ,CardReaderListener handler);


  /**
   * load master key to reader
   *
   * @param encryptionType encrypt algothrim: [0, 3DES; 1, AES]
   * @param keyType support key type: [0: PEK, 2: DUKPT TDES PK, 3: DUKPT AES PK, 0xFF: KBPK] , AES encryption need key type = 3.
   * @param wrappedKey Key encrypted with the KBPK, in hexadecimal ASCII format
   * @param wrappedKeyLength length of the encrypted wrappedKey (before hexadecimal conversion)
   * @param kvc sha256 or KCV of key
   * @param parameter First set bit is 0: The key is not persistent on the device 1: The key is persistent in the device
   * @param handler the response handler for sent command
   */
  void loadSessionKey(Integer encryptionType, String keyType , String wrappedKey, String wrappedKeyLength, String kvc,
                      String parameter, CardReaderListener handler);

  /**
   * set device enter sleep time but device can wake up immediately
   *
   * @param sleepModeTimeInS period of time of no activity before the reader goes into sleep
   * @param handler the response handler for sent command
   */
  void setEnergySaverModeTime(Integer sleepModeTimeInS, CardReaderListener handler);

  /**
   * set device enter shutdown time but device can wake up after complete power on
   *
   * @param shutDownModeTimeInS period of time of no activity before the reader goes into shutdown
   * @param handler the response handler for sent command
   */
  void setShutDownModeTime(Integer shutDownModeTimeInS, CardReaderListener handler);

  /**
   * Sets the language and status of the user interface prompts
   * Note: this settings will overwrite previous settings
   *
   * @param messageSettings The behavior of UI messages during credit card transaction
   * 0x00: Prompt messages from reader
   * 0x01: Prompt messages from host application
   * @param languageCode The language used for prompt messages, supported language codes are (ISO 639-1 format)
   * en=English, es=Spanish, fr=French, ja=Japanese, de=German, it=Italian, pl=Polish, sv=Swedish, zh=Chinese, ko=Korean
   * @param vasPromptTimeout Optional. Timeout when waiting for VAS transaction prompt response, expressed in milliseconds. Max value is 6000(6secs)
   * @param cadcamPromptTimeout Optional. Timeout when waiting for CAD/CAM transaction prompt response, expressed in milliseconds. Max value is 60000(60secs)
   * @param handler the response handler for sent command
   */
  void setUserInterfaceOptions(Integer messageSettings, Language languageCode,
                               Byte vasPromptTimeout, Byte cadcamPromptTimeout,
                               CardReaderListener handler);


  /**
   * Sends the supported Contactless AID list to the device.
   * @param applicationIDs Value containing the list of AIDs you want the reader to accept.
   * @param handler
   */
  void submitContactlessAIDList(Set<ApplicationIdentifier> applicationIDs, CardReaderListener handler);

  /**
   * Sets the Online Data Object List to use for contactless.
   * @param DOL the list.
   * @param handler
   */
  void setContactlessOnlineDOL(List<ResponseKey> DOL, CardReaderListener handler);

  /**
   * Sets the response Data Object List to use for contactless.
   * @param DOL the list.
   * @param handler
   */
  void setContactlessResponseDOL(List<ResponseKey> DOL, CardReaderListener handler);

  /**
   * Sets the online Data Object List.
   *
   * Note: If used after a PowerButton event, you must call resetTransaction first.
   *
   * @param DOL the list.
   *
   * @see ConfigurationManager#setContactlessOnlineDOL(List, CardReaderListener)
   */
  void setExpectedContactlessOnlineDOL(List<ResponseKey> DOL);

  /**
   * Sets the response Data Object List to use for contactless.
   *
   * Note: If used after a PowerButton event, you must call resetTransaction first.
   *
   * @param DOL the list.
   *
   * @see ConfigurationManager#setContactlessResponseDOL(List, CardReaderListener)
   */
  void setExpectedContactlessResponseDOL(List<ResponseKey> DOL);

  /**
   * Configures the device to accept contactless transactions.
   * @param handler
   */
  void enableContactless(CardReaderListener handler);

  /**
   * Configures the device to reject contactless transactions.
   * @param handler
   */
  void disableContactless(CardReaderListener handler);

  /**
   * Configures additional contactless transaction options.
   * @param applicationName
   * @param applicationLabel
   * @param exceptionFileHandling
   * @param allowEnhancedContactPreEMV
   * @param allowEnhancedContactPostGPO
   * @param allowAggregateDRL
   * @param allowManualReStartforOnlineApproval
   * @param allowMagStripeMode
   * @param onlineDynamicCVV
   * @param handler
   */
  void configureContactlessTransactionOptions(Boolean applicationName, Boolean applicationLabel
          , Boolean exceptionFileHandling, Boolean allowEnhancedContactPreEMV
          , Boolean allowEnhancedContactPostGPO, Boolean allowAggregateDRL
          , Boolean allowManualReStartforOnlineApproval, Boolean allowMagStripeMode
          , Boolean onlineDynamicCVV, CardReaderListener handler);

  /**
   * Configures additional contactless transaction options.
   * @param applicationName
   * @param applicationLabel
   * @param exceptionFileHandling
   * @param allowEnhancedContactPreEMV
   * @param allowEnhancedContactPostGPO
   * @param allowAggregateDRL
   * @param allowManualReStartforOnlineApproval
   * @param allowMagStripeMode
   * @param onlineDynamicCVV
   * @param clearOfflineAmount
   * @param handler
   */
  void configureContactlessTransactionOptions(Boolean applicationName, Boolean applicationLabel
          , Boolean exceptionFileHandling, Boolean allowEnhancedContactPreEMV
          , Boolean allowEnhancedContactPostGPO, Boolean allowAggregateDRL
          , Boolean allowManualReStartforOnlineApproval, Boolean allowMagStripeMode
          , Boolean onlineDynamicCVV, Integer clearOfflineAmount
          , CardReaderListener handler);

  /**
   * Configures additional contactless transaction options.
   * @param applicationName
   * @param applicationLabel
   * @param exceptionFileHandling
   * @param allowEnhancedContactPreEMV
   * @param allowEnhancedContactPostGPO
   * @param allowAggregateDRL
   * @param allowManualReStartforOnlineApproval
   * @param allowMagStripeMode
   * @param onlineDynamicCVV
   * @param newFeatureFlag1
   * @param newFeatureFlag2
   * @param clearOfflineAmount
   * @param handler
   */
  void configureContactlessTransactionOptions(Boolean applicationName, Boolean applicationLabel
          , Boolean exceptionFileHandling, Boolean allowEnhancedContactPreEMV
          , Boolean allowEnhancedContactPostGPO, Boolean allowAggregateDRL
          , Boolean allowManualReStartforOnlineApproval, Boolean allowMagStripeMode
          , Boolean onlineDynamicCVV, Boolean newFeatureFlag1, Boolean newFeatureFlag2, Integer clearOfflineAmount
          , CardReaderListener handler);

  /**
   * Reads the key mapping information from the device.
   *
   * @param handler
   */
  void readKeyMappingInfo(CardReaderListener handler);

  /**
   * Reads the version of the certificate files on the device.
   *
   * @param handler
   */
  void readCertificateFilesVersion(CardReaderListener handler);

  /**
   * Enable the RKI(Remote Key Injection) mode on the device
   * @param handler
   */
  void enableRkiMode(CardReaderListener handler);

  /**
   * Triggers the RKI(Remote Key Injection) on the device
   * @param rkiMode the RKI mode
   * @param handler
   */
  void triggerRki(String rkiMode, CardReaderListener handler);

}
