/*
 * Parses raw key data into two lists of key records and renders them as JSON. The constructor
 * decodes the bytes as text, takes the content of each bracketed group, and sends it to the DUKPT
 * or 3DES adder depending on whether it mentions KSN. Each adder pulls KYN, KSN, CPD or KCV values
 * out with look-around regexes and keeps the record unless every field came back empty. The key
 * classes are non-static inner classes, so they are created through a container instance. Their
 * equals, hashCode and toJson are what the container's own equality and toString build on.
 */
package app.terminal.config;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class KeyContainer {
  /** List of DUKPT keys found in the raw key data */
  private List<DukptKey> dukptKeys;

  /** List of 3DES keys found in the raw key data */
  private List<TripleDesKey> tripleDesKeys;

  private final static String TAG = "h";

  /**
   * Captures the text between a '[' and the first ']' after it, so each bracket pair yields one
   * key entry; a nested '[' is kept as content and the entry still ends at the first ']'.
   */
  private static final Pattern BRACKET_PATTERN = Pattern.compile("\\[(.*?)\\]");

  /**
   * Each field pattern matches the text after the tag or after "tag:", up to the first ';'; the
   * (?!:) stops the match from starting on the colon itself. For "KYN:ABC;" the match is "ABC". A
   * field with no closing ';' is not found, and "KYN:;" yields an empty string rather than
   * nothing.
   */
  private static final Pattern KYN_PATTERN = Pattern.compile("(?<=KYN:?)(?!:).*?(?=;)");
  private static final Pattern KSN_PATTERN = Pattern.compile("(?<=KSN:?)(?!:).*?(?=;)");
  private static final Pattern CPD_PATTERN = Pattern.compile("(?<=CPD:?)(?!:).*?(?=;)");
  private static final Pattern KCV_PATTERN = Pattern.compile("(?<=KCV:?)(?!:).*?(?=;)");

    /**
     * Create a new key container containing keys from raw key data
     *
     * @param rawXml The raw key data as a byte array
     */
  public KeyContainer(byte[] rawXml) {
    // Uses the platform default charset to turn the bytes into text.
    String rawString = new String(rawXml);
    dukptKeys = new ArrayList<>();
    tripleDesKeys = new ArrayList<>();
    // For "[KYN:A;KSN:01;CPD:FF;][KYN:B;KCV:12;]" the first group goes to addDukptKey and the
    // second to addTripleDesKey, and each list keeps input order.
    Matcher rootMatcher = BRACKET_PATTERN.matcher(rawString);
    while(rootMatcher.find()){
      String KeyString = rootMatcher.group(1);
      // Any entry that does not contain "ksn" in any case, including one with no recognised fields
      // at all, is tried as a 3DES key.
      if (this.isKsn(KeyString)){
        this.addDukptKey(KeyString);
      } else {
        this.addTripleDesKey(KeyString);
      }
    }
  }

  /**
   * Add a DUKPT key to the list of keys
   *
   * @param keyString The raw content of the key (things like KYN, KSN and CPD)
   */
  private void addDukptKey(String keyString) {
    DukptKey key = new DukptKey();
    // Matching runs on the upper-cased entry, so tags are found in any case and the stored values
    // come back upper-cased; each field is taken from its first occurrence only.
    Matcher keyNameMatcher = KYN_PATTERN.matcher(keyString.toUpperCase());
    if (keyNameMatcher.find()){
      key.setKeyName(keyNameMatcher.group());
    }
    Matcher ksnMatcher = KSN_PATTERN.matcher(keyString.toUpperCase());
    if (ksnMatcher.find()){
      key.setKsn(ksnMatcher.group());
    }

    Matcher cpdMatcher = CPD_PATTERN.matcher(keyString.toUpperCase());
    if (cpdMatcher.find()){
      key.setEncryptedValue(cpdMatcher.group());
    }
    // A record is kept if any one field was found, so partial DUKPT keys still land in the list.
    if (!key.isEmpty()){
      dukptKeys.add(key);
    }
  }

  /**
   * Add a 3DESkey to the list of keys
   *
   * @param keyString The raw content of the key (things like KYN and KCV)
   */
  private void addTripleDesKey(String keyString) {
    TripleDesKey key = new TripleDesKey();
    Matcher keyNameMatcher = KYN_PATTERN.matcher(keyString.toUpperCase());
    if (keyNameMatcher.find()){
      key.setKeyName(keyNameMatcher.group());
    }

    Matcher KCVMatcher = KCV_PATTERN.matcher(keyString.toUpperCase());
    if (KCVMatcher.find()){
      key.setKcv(KCVMatcher.group());
    }
    // Kept when either the name or the KCV was found.
    if (!key.isEmpty()){
      tripleDesKeys.add(key);
    }
  }

  /**
   * Two containers are equal when both lists hold equal keys in the same order.
   */
  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof KeyContainer)) {
      return false;
    }

    KeyContainer that = (KeyContainer) obj;
    return !(dukptKeys != null ? !dukptKeys.equals(that.dukptKeys) : that.dukptKeys != null)
        && !(tripleDesKeys != null ? !tripleDesKeys.equals(that.tripleDesKeys)
        : that.tripleDesKeys != null);
  }

  /**
   * Combines the two list hashes in the same way equals combines the lists, so equal containers
   * hash alike.
   */
  @Override public int hashCode() {
    int result = dukptKeys != null ? dukptKeys.hashCode() : 0;
    result = 31 * result + (tripleDesKeys != null ? tripleDesKeys.hashCode() : 0);
    return result;
  }

  /**
   * Each list appears under its key only when it is non-empty, so an empty container renders as
   * "{}". On a JSONException the object built so far is returned, and the result is written to the
   * log before it is returned.
   */
  @Override public String toString() {
    JSONObject keysJson = new JSONObject();
    JSONArray dukptKeysJson = new JSONArray();
    JSONArray tripleDesKeysJson = new JSONArray();
    try {
      if (this.dukptKeys.size() > 0) {
        for (int i = 0; i < dukptKeys.size(); i++) {
          DukptKey key = this.dukptKeys.get(i);
          dukptKeysJson.put(key.toJson());
        }
        keysJson.put("dukpt_keys", dukptKeysJson);
      }
      if (this.tripleDesKeys.size() > 0) {
        for (int i = 0; i < tripleDesKeys.size(); i++) {
          TripleDesKey key = this.tripleDesKeys.get(i);
          tripleDesKeysJson.put(key.toJson());
        }
        keysJson.put("3des_keys", tripleDesKeysJson);
      }
    } catch (JSONException e) {
      LogUtils.write(TAG, e);
    }
    LogUtils.write(TAG, keysJson.toString());
    return keysJson.toString();
  }


  /**
   * Holds the name, KSN and encrypted value from one bracketed entry; as an inner class it needs
   * an enclosing KeyContainer, whose TAG it logs under.
   */
  public class DukptKey extends KeyBase{
    String KSN;
    String encryptedValue;

    public void setEncryptedValue(String encryptedValue) {
      this.encryptedValue = encryptedValue;
    }

    public void setKsn(String KSN) {
      this.KSN = KSN;
    }


    /**
     * Class and name are checked first, through getClass and KeyBase.equals; then KSN and
     * encrypted value are compared, with null equal only to null.
     */
    @Override public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }

      DukptKey dukptKey = (DukptKey) obj;
      if (!super.equals(obj)){
        return false;
      }

      if (KSN != null ? !KSN.equals(dukptKey.KSN) : dukptKey.KSN != null) {
        return false;
      }
      return encryptedValue != null ? encryptedValue.equals(dukptKey.encryptedValue)
          : dukptKey.encryptedValue == null;
    }

    @Override public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + (KSN != null ? KSN.hashCode() : 0);
      result = 31 * result + (encryptedValue != null ? encryptedValue.hashCode() : 0);
      return result;
    }

    /**
     * True only when none of the three fields was set; an empty-string field counts as set.
     */
    public boolean isEmpty(){
      return this.keyName == null && this.KSN == null && this.encryptedValue == null;
    }
    /**
     * Null fields are left out of the object rather than written as JSON null.
     */
    public JSONObject toJson(){
      JSONObject json = new JSONObject();
      try {
        if (this.keyName != null) {
          json.put("key_name", this.keyName);
        }
        if (this.KSN != null) {
          json.put("ksn", KSN);
        }
        if (this.encryptedValue != null) {
          json.put("encrypted_value", encryptedValue);
        }
      } catch (JSONException ex) {
        LogUtils.write(TAG, ex);
      }

      return json;
    } // toJson ()
  }

  /**
   * Holds the name and KCV from one entry that does not mention KSN.
   */
  public class TripleDesKey extends KeyBase{
    String KCV;

    public void setKcv(String KCV) {
      this.KCV = KCV;
    }

    /**
     * Requires the same runtime class, so a TripleDesKey never equals a DukptKey with the same
     * name.
     */
    @Override public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }

      TripleDesKey that = (TripleDesKey) obj;
      if (!super.equals(obj)){
        return false;
      }

      return KCV != null ? KCV.equals(that.KCV) : that.KCV == null;

    }

    @Override public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + (KCV != null ? KCV.hashCode() : 0);
      return result;
    }

    /**
     * An empty-string KCV or name counts as present, so such a record is kept.
     */
    public boolean isEmpty(){
      return this.KCV == null && this.keyName  == null;
    }

    public JSONObject toJson(){
      JSONObject json = new JSONObject();
      try {
        if (this.keyName != null) {
          json.put("key_name", this.keyName);
        }
        if (this.KCV != null) {
          json.put("kcv", KCV);
        }
      } catch (JSONException ex) {
        LogUtils.write(TAG, ex);
      }

      return json;
    } // toJson ()
  }


  /**
   * Shared name field for both key kinds; its equals checks the runtime class, so a subclass only
   * compares names against objects of its own type.
   */
  class KeyBase{
    String keyName;

    public void setKeyName(String keyName) {
      this.keyName = keyName;
    }
    @Override public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }

      KeyBase keyBase = (KeyBase) obj;

      return keyName != null ? keyName.equals(keyBase.keyName) : keyBase.keyName == null;
    }

    @Override public int hashCode() {
      return keyName != null ? keyName.hashCode() : 0;
    }
  }
  /**
   * Case-insensitive substring test: "ksn" anywhere in the entry, even inside a value, routes it
   * to the DUKPT path.
   */
  private boolean isKsn(String keyString){
    return keyString.toLowerCase().contains("ksn");
  }
}
