package device;

/**
 * Result codes of opening the reader device. Codes that are not known map to UNKNOWN.
 */
enum OpenDeviceResult {
    OPEN_DEVICE_AUDIO_RECORDFAILED(2),
    OPEN_DEVICE_AUDIO_TRACK_FAILED(1),
    OPEN_DEVICE_FAILED(-1),
    OPEN_DEVICE_FAILED_2(-2),
    OPEN_DEVICE_FAILED_3(-3),
    OPEN_DEVICE_SHAKE_FAILED(3),
    OPEN_DEVICE_SUCCESS(0),
    /**
     * Codes must stay distinct, because fromCode returns the first match in declaration order.
     */
    UNKNOWN(99);

    private final int code;

    OpenDeviceResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Get the enumerated value of this response code.
     *
     * @return the appropriate enumeration, or
     *         {@link #UNKNOWN} if the given parameter does not match the code of any enumerated value.
     */
    static OpenDeviceResult fromCode(int code) {
        // Linear scan over a fresh copy of values() on every call.
        for (OpenDeviceResult r : values()) {
            if (code == r.getCode()) {
                return r;
            }
        }
        return OpenDeviceResult.UNKNOWN;
    }
}
