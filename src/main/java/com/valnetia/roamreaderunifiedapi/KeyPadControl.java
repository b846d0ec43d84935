package com.valnetia.roamreaderunifiedapi;

import app.callback2.CardReaderListener;
import app.device.Language;

/**
 * This is an abstract class rather than an interface because it holds the PIN type as state next
 * to the abstract keypad operations. Each operation returns void and reports its result through
 * its callback.
 */
@SuppressWarnings("unused")
public abstract class KeyPadControl
{
  /**
   * UNKNOWN is the starting value of every instance until setPinType is called or a subclass
   * assigns pinType.
   */
  public enum PIN_TYPE
  {
    TDES_BLOCK_PIN,
    MASTER_SESSION_PIN,
    UNKNOWN
  }

  /**
   * The field is protected, so subclasses can change it directly without going through setPinType.
   */
  protected PIN_TYPE pinType = PIN_TYPE.UNKNOWN;

  public PIN_TYPE getPinType()
  {
    return pinType;
  }

  /**
   * The value is stored as given, null included, so getPinType can return null after this call.
   */
  public void setPinType(PIN_TYPE type) { pinType = type; }
  /**
   * setClickFrequency
   * @param keyPressedClickDurationMs
   * @param keyPressedClickFrequencyHz if keyPressedClickDuration = 0, value is ignored. Click state is determined by measured audio levels
   * @param callback
   */
  public abstract void setClickFrequency(Integer keyPressedClickDurationMs, Integer keyPressedClickFrequencyHz, CardReaderListener callback);

  /**
   * After the activation the [prompt_pin] instructs the ICC reader to display the first line of transaction information on its display. A customer entered PIN is then encrypted using DUKPT TDES Pin Key and calculated encrypted PIN block is returned in formatted encrypted PIN block.
   * @param languageCode The language used for prompt messages, i.e. en = English, Spanish = es, French = fr, Japanese = ja, German = de, Italian = it, Polish = pl, Swedish = sv, Chinese = zh, Korean = ko
   * @param clearPanSpace The clear Pan’s space, i.e. The number of spaces to insert between every group of four PAN numbers
   * @param keyHolderLocator The key holder’s ID
   * @param totalLength The total length in number of digits that the operator must enter for the PIN
   * @param pinBlockFormat The PIN Block Format that will be encrypted along with the PIN. Supported PIN block formats are the ISO 9564 Format 4,
   *                       0 = ISO 9564-1 format 0
   *                       1 = ISO 9564-1 format 1
   *                       4 = ISO 9564-1 format 4.
   * @param acceptEmptyPIN if true, enables the “Bypass” option with scrolling function key.
   * @param timeout  The maximum time, in seconds for the user to enter the PIN on the keypad, max value is 60 seconds
   * @param callback
   */
  public abstract void promptPinTDESBlockWithEncryptedPAN(Language languageCode, String clearPanSpace, String keyHolderLocator, String totalLength,
                                                          String pinBlockFormat, Boolean acceptEmptyPIN, Integer timeout, CardReaderListener callback);

  /**
   * After the activation the [prompt_pin] instructs the ICC reader to display the first line of transaction information on its display. A customer entered PIN is then encrypted using DUKPT TDES Pin Key and calculated encrypted PIN block is returned in formatted encrypted PIN block.
   * @param languageCode The language used for prompt messages, i.e. en = English, Spanish = es, French = fr, Japanese = ja, German = de, Italian = it, Polish = pl, Swedish = sv, Chinese = zh, Korean = ko
   * @param clearPanSpace The clear PAN’s space, i.e. The number of spaces to insert between every group of four PAN numbers, format is b[0,1]
   * @param keyHolderLocator The key holder’s ID
   * @param totalLength The total length in number of bytes that the operator must enter for the PIN
   * @param acceptEmptyPIN if true, enables the “Bypass” option with scrolling function key.
   * @param timeout  The maximum time, in seconds for the user to enter the PIN on the keypad
   * @param callback
   */
  public abstract void promptPinMasterSessionKeyWithEncryptedPAN(Language languageCode, String clearPanSpace, String keyHolderLocator, String totalLength,
                                                          Boolean acceptEmptyPIN, Integer timeout, CardReaderListener callback);

  /**
   * After the activation the [mag_stripe] or via data key press, data is collected from the reader device. MAG stripe track 2 data ends with ‘F’ or ‘D’ in keyed data.
   * After the ending character is sent, the card no. and expiry date are manually sent based on if the final character is ‘F’ or ‘D’.
   * This [STUB] has a different EOT code then Magstripes. Mag EOT is 0xA0. Keyed EOT is 0xB0. Track2 format ends with ‘F’ or ‘D’
   * @param callback
   */
  public abstract void collectKeyedCardData(CardReaderListener callback);
}
