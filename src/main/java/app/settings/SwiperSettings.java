package app.settings;

import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.SwipeDecoder.SwipeType;

// Device specific settings, read from a Base64 encoded and encrypted settings string.
// After decoding and decrypting, the content is laid out as:
// 8 leading characters + minimum API version (5 characters, x.y.z) + version (12 characters, yyyyMMddkkmm)
// + MD5 of the payload (32 hex characters) + the encrypted payload (hex string)
// The decrypted payload is a JSON object holding "version" and setting1 to setting4.
// Each setting is a list of entries matched against the device manufacturer and model.
final class SwiperSettings {

    private String version;
    private int modeSetting;            // setting1
    private boolean enabled;            // setting2, value: 1 = enabled, anything else = disabled
    private SwipeType swiperType;       // setting3, value: 1 = Motorola, 2 = NexusOneWithOldSwiper, 3 = DiffNew2K, 4 = DiffNew4K, else Normal
    private int extraSetting;           // setting4
    private static final String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
    private static final String model = Build.MODEL.toUpperCase(Locale.ENGLISH);
    private static final SwipeType defaultSwiperType = SwipeType.NORMAL;

    public SwiperSettings() {
        version = "";
        modeSetting = 0;
        enabled = false;
        swiperType = defaultSwiperType;
        extraSetting = 0;
    }

    final int getModeSetting() {
        return modeSetting;
    }

    final boolean isEnabled() {
        return enabled;
    }

    final SwipeType getSwiperType() {
        return swiperType;
    }

    final int getExtraSetting() {
        return extraSetting;
    }

    // Reset to defaults and apply the bundled settings file
    final void loadDefaults() throws IllegalArgumentException {
        version = "";
        modeSetting = 0;
        enabled = false;
        swiperType = defaultSwiperType;
        extraSetting = 0;

        StringBuilder content = new StringBuilder();
        try {
            InputStream inputStream = this.getClass().getResourceAsStream("/com/bbpos/swiper/z.cfg");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null) {
                content.append(line);
            }
            br.close();
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to read default settings file");
        }

        this.applySettings(content.toString());
    }

    // Read the minimum API version (characters 8 to 13) and check if the current API version
    // is large enough to support this settings' minimum requirement
    private String checkMinApiVersion(String settings) {
        String minApiVersion;

        // 5 characters, starting at index 8
        minApiVersion = settings.substring(8, 13);

        // check if minApiVersion is valid
        if (minApiVersion == null || minApiVersion.length() == 0) {
            throw new IllegalArgumentException("Failed to parse settings, invalid API minimum supported version");
        } else if (minApiVersion.split("\\.").length != 3) {
            throw new IllegalArgumentException("Failed to parse settings, invalid API minimum supported version");
        }

        String[] settingsMinVersionArray = minApiVersion.split("\\.");
        int[] settingsMinVersion = new int[settingsMinVersionArray.length];
        for (int i = 0; i < settingsMinVersion.length; i++) {
            settingsMinVersion[i] = Integer.parseInt(settingsMinVersionArray[i]);
        }

        String[] appMinVersionArray = SwiperController.getVersion().split("\\.");
        if (appMinVersionArray == null || appMinVersionArray.length != 3) {
            throw new IllegalArgumentException("Failed to parse settings, invalid API minimum supported version");
        }
        int[] appMinVersion = new int[appMinVersionArray.length];
        for (int i = 0; i < appMinVersionArray.length; i++) {
            appMinVersion[i] = Integer.parseInt(appMinVersionArray[i]);
        }

        if (!isVersionAtLeast(appMinVersion, settingsMinVersion)) {
            throw new IllegalArgumentException("Minimum supported API version is larger then current API version");
        }
        return minApiVersion;
    }

    // Read the version date (characters 13 to 25) and check it's not earlier than the current settings' version
    private String checkVersionDate(String settings) {
        String versionDate;

        // 12 characters, starting at index 13
        versionDate = settings.substring(13, 25);

        // check if version is valid
        if (versionDate == null || versionDate.length() == 0) {
            throw new IllegalArgumentException("Failed to parse settings, invalid version format");
        }

        // only compare when a version has already been applied
        if (version != null && version.length() != 0) {
            // version format is 'yyyyMMddkkmm'
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddkkmm", Locale.ENGLISH);
            Date date;
            try {
                date = format.parse(versionDate);
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException("Failed to parse settings, invalid version format");
            }
            Date prevDate;
            try {
                prevDate = format.parse(version);
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException("Failed to parse settings, invalid version format");
            }

            if (date.before(prevDate)) {
                throw new IllegalArgumentException("Failed to parse settings, newer version is detected");
            }
        }
        return versionDate;
    }

    // Derive the payload key from the digits at positions 4, 6, 8 and 10 of the version string
    private static byte[] deriveKeyFromString(String versionDate) {
        byte key[] = new byte[16];
        int[] params = new int[4];
        for (int i = 4; i < versionDate.length(); i = i + 2) {
            params[(i - 4) / 2] = Integer.parseInt(versionDate.substring(i, i + 1));
        }
        for (int i = 0; i < key.length; i = i + 2) {
            key[i / 2] = (byte) ((i << params[0]) | (params[1] + i));
        }
        for (int i = 0; i < key.length; i = i + 2) {
            key[(key.length - 1) - (i / 2)] = (byte) ((params[2] + i) | (i << params[3]));
        }
        return key;
    }

    private static byte[] deriveKeyFromParams(int[] params) {
        byte key[] = new byte[16];
        for (int i = 0; i < key.length; i = i + 2) {
            key[i / 2] = (byte) (((i << params[2]) | (params[1] + i)) & 0xff);
        }
        for (int i = 0; i < key.length; i = i + 2) {
            key[(key.length - 1) - (i / 2)] = (byte) ((params[0] + i) | ((i << params[1])) & 0xff);
        }
        return key;
    }

    // Decode and decrypt the settings string, validate it and apply the contained settings
    final void applySettings(String encryptedSettings) throws IllegalArgumentException {
        int[] key = {0, 0, 0}; // placeholder key parameters

        if (encryptedSettings == null || encryptedSettings.length() < 57) {
            throw new IllegalArgumentException("Settings is null");
        }

        String decryptedSettings = new String(CryptoUtil.decryptDesEde(deriveKeyFromParams(key),
                Base64.decode(encryptedSettings, Base64.NO_PADDING)));
        if (decryptedSettings.length() == 0) {
            throw new IllegalArgumentException("Failed to parse settings, unknown format");
        }
        decryptedSettings = decryptedSettings.trim();

        // Check minimum required API version
        checkMinApiVersion(decryptedSettings);

        // Read version and check against previous setting, and only continue if new setting is found
        String settingName = checkVersionDate(decryptedSettings);

        String payload = decryptPayload(decryptedSettings, settingName);

        String prevVersion = version;
        int prevModeSetting = modeSetting;
        boolean prevEnabled = enabled;
        SwipeType prevSwiperType = swiperType;
        int prevExtraSetting = extraSetting;

        try {
            JSONObject json = new JSONObject(payload);

            version = json.getString("version");
            modeSetting = getSettingValue(json, "setting1");
            if (modeSetting == -100) {
                modeSetting = 0;
            }
            enabled = (getSettingValue(json, "setting2") == 1);
            int settingValue3 = getSettingValue(json, "setting3");
            swiperType = (settingValue3 == 1 ? SwipeType.MOTOROLA :
                    (settingValue3 == 2 ? SwipeType.NexusOneWithOldSwiper :
                            (settingValue3 == 3 ? SwipeType.DiffNew2K :
                                    (settingValue3 == 4 ? SwipeType.DiffNew4K :
                                            SwipeType.NORMAL))));
            extraSetting = getSettingValue(json, "setting4");
            if (extraSetting == -100) {
                extraSetting = 0;
            }
        } catch (Exception e) {
            // if any error accurs, no new setting will be used, and exception will be thrown
            version = prevVersion;
            modeSetting = prevModeSetting;
            enabled = prevEnabled;
            swiperType = prevSwiperType;
            extraSetting = prevExtraSetting;
            throw new IllegalArgumentException("Failed to parse settings");
        }
    }

    // Check if the hex payload matches its MD5 message digest and decrypt it with the key derived from the version
    private String decryptPayload(String settings, String settingName) {
        byte[] decryptedPayloadByte;
        String decryptedPayload;

        // MD5 string, 32 characters starting at index 25
        String MD5String = settings.substring(25, 57);

        // Rest of content, encrypted payload as a hex string
        String encryptedPayload = settings.substring(57);

        // Check if Encrypted payload matches MD5
        String payloadMD5;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = md5.digest(CryptoUtil.hexToBytes(encryptedPayload));
            payloadMD5 = CryptoUtil.bytesToHex(md5Bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Failed to parse settings, failed to calculate hash value");
        }

        if (!payloadMD5.equalsIgnoreCase(MD5String)) {
            throw new IllegalArgumentException("Failed to parse settings, invalid hash value");
        }

        decryptedPayloadByte = CryptoUtil.decryptDesEde(deriveKeyFromString(settingName), CryptoUtil.hexToBytes(encryptedPayload));
        decryptedPayload = new String(decryptedPayloadByte);

        if (decryptedPayload.length() == 0) {
            throw new IllegalArgumentException("Failed to parse settings, unable to decrypt");
        }
        return decryptedPayload;
    }

    private static boolean isVersionAtLeast(int[] actualVersionArray, int[] minVersionArray) {
        if (actualVersionArray == null || actualVersionArray.length != 3) {
            throw new IllegalArgumentException();
        }
        if (minVersionArray == null || minVersionArray.length != 3) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < 3; i++) {
            if (actualVersionArray[i] < minVersionArray[i]) {
                return false;
            } else if (actualVersionArray[i] > minVersionArray[i]) {
                return true;
            }
        }
        return true;
    }

    private static boolean matchesManufacturer(JSONArray allowedPhoneManufacturers) throws JSONException {
        boolean matchesManufacturer = false;
        for (int i = 0; i < allowedPhoneManufacturers.length(); i++) {
            if (!allowedPhoneManufacturers.isNull(i)) {
                String _manufacturer = allowedPhoneManufacturers.getString(i).toUpperCase(Locale.US);
                if (_manufacturer.equalsIgnoreCase(manufacturer) || manufacturer.contains(_manufacturer)) {
                    matchesManufacturer = true;
                    break;
                }
            }
        }
        return matchesManufacturer;
    }

    private static boolean matchesModel(JSONArray allowedPhoneModels) throws JSONException {
        boolean matchesModel = false;
        for (int i = 0; i < allowedPhoneModels.length(); i++) {
            if (!allowedPhoneModels.isNull(i)) {
                String _model = allowedPhoneModels.getString(i).toUpperCase(Locale.US);
                if (_model.equalsIgnoreCase(model) || model.contains(_model)) {
                    matchesModel = true;
                    break;
                }
            }
        }
        return matchesModel;
    }

    // Returns the value of the first entry matching this device, or -100 if none matches
    private int getSettingValue(JSONObject json, String tag) throws JSONException {
        int value = -100;
        if (json == null || tag == null || tag.length() == 0) {
            throw new JSONException("json == null || tag == null || tag.length() == 0");
        }
        JSONArray settingArray = json.getJSONArray(tag);

        for (int i = 0; i < settingArray.length(); i++) {
            JSONObject setting = settingArray.getJSONObject(i);
            if (setting == null) {
                break;
            }
            JSONArray allowedPhoneManufacturers = null;
            JSONArray allowedPhoneModels = null;
            if (setting.has("manuf")) {
                allowedPhoneManufacturers = setting.getJSONArray("manuf");
            }
            if (setting.has("model")) {
                allowedPhoneModels = setting.getJSONArray("model");
            }
            if (allowedPhoneManufacturers == null || allowedPhoneModels == null) {
                break;
            }

            if (matchesManufacturer(allowedPhoneManufacturers) || allowedPhoneManufacturers.length() == 0) {
                for (int j = 0; j < allowedPhoneModels.length(); j++) {
                    JSONObject allowedModels = allowedPhoneModels.getJSONObject(j);
                    JSONArray models = null;
                    if (allowedModels.has("list")) {
                        models = allowedModels.getJSONArray("list");
                    }
                    if (models == null) {
                        break;
                    }
                    if (matchesModel(models) || models.length() == 0) {
                        if (allowedModels.has("value")) {
                            return allowedModels.getInt("value");
                        }
                        break;
                    }
                }
            }
        }
        return value;
    }

}
