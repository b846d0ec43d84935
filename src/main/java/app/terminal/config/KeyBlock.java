package app.terminal.config;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * This class represents an encryption key block that can be encoded into a
 * command string for a device.
 */
public final class KeyBlock implements Serializable {

  private String prefix;
  private String keyName;
  private String keyData;
  private String keyType;
  private String checkValue;

  /**
   * Leaves every field null. Since there are no setters, encode() throws on the null key data.
   */
  public KeyBlock() {}

  /**
   * Create a new KeyBlock object without a check value
   *
   * @param prefix The prefix of the encoded block
   * @param keyName The name of the key
   * @param keyData The key raw data
   * @param keyType The key type
   */
  public KeyBlock(String prefix, String keyName, String keyData, String keyType) {
    this(prefix, keyName, keyData, keyType, null);
  }

  /**
   * Create a new KeyBlock object
   *
   * @param prefix The prefix of the encoded block
   * @param keyName The name of the key
   * @param keyData The key raw data
   * @param keyType The key type
   * @param checkValue The key check value (kcv)
   */
  public KeyBlock(String prefix, String keyName, String keyData, String keyType, String checkValue) {
    this.prefix = prefix;
    this.keyName = keyName;
    this.keyData = keyData;
    this.keyType = keyType;
    this.checkValue = checkValue;
  }

  /**
   * @return The name of the key
   */
  public String getKeyName() {
    return keyName;
  }

  /**
   * @return The key check value
   */
  public String getCheckValue() {
    return checkValue;
  }

  /**
   * @return The key type
   */
  public String getKeyType() {
    return keyType;
  }

  /**
   * Encode the KeyBlock into a string that can be sent to the device
   *
   * @return The key block encoded for the device in a string.
   */
  public String encode() {
    StringBuilder value = new StringBuilder();

    // The order is prefix, key name, length, key data, key type, then check value. A null prefix,
    // name or type is appended as the text "null".
    value.append(getPrefix());
    value.append(getKeyName());
    // The length field gives the byte count of the hex key data as upper-case hex. For example, 32
    // hex characters make 16 bytes, written as "10". An odd length drops the last half byte from
    // the count, and 512 or more characters give three digits instead of two.
    value.append(String.format("%02X", getKeyData().length() / 2));// Give us the number of bytes
    value.append(getKeyData());
    value.append(getKeyType());

    // A null or empty check value is replaced by forty '0' characters, so the block always ends
    // with a check value field.
    if (! TextUtils.isEmpty(getCheckValue()))
      value.append(getCheckValue());
    else
      value.append("0000000000000000000000000000000000000000");

    return value.toString();
  }

  public String getKeyData(){return this.keyData;}

  /**
   * Compares all five fields. Keep this in step with hashCode.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    KeyBlock other = (KeyBlock) obj;
    if (keyName == null) {
      if (other.keyName != null)
        return false;
    } else if (!keyName.equals(other.keyName))
      return false;
    if (checkValue == null) {
      if (other.checkValue != null)
        return false;
    } else if (!checkValue.equals(other.checkValue))
      return false;
    if (keyType == null) {
      if (other.keyType != null)
        return false;
    } else if (!keyType.equals(other.keyType))
      return false;
    if (keyData == null) {
      if (other.keyData != null)
        return false;
    } else if (!keyData.equals(other.keyData))
      return false;
    if (prefix == null) {
      if (other.prefix != null)
        return false;
    } else if (!prefix.equals(other.prefix))
      return false;
    return true;
  }

  public String getPrefix() {
    return prefix;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((keyName == null) ? 0 : keyName.hashCode());
    result = prime * result + ((checkValue == null) ? 0 : checkValue.hashCode());
    result = prime * result + ((keyType == null) ? 0 : keyType.hashCode());
    result = prime * result + ((keyData == null) ? 0 : keyData.hashCode());
    result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
    return result;
  }

}
