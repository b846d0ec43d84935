package c.l.a.a;

/**
 * Error codes of the payment SDK; a() is the number its errors carry.
 */
public enum c_2 {
    UNKNOWN_ERROR(10000), NO_DATA_RETURNED_ERROR(10015), CARD_READER_GENERAL_ERROR(10016),
    CARD_READER_INITIALIZATION_ERROR(10017), CARD_READER_TIME_OUT_ERROR(10018),
    CARD_READER_STATUS_ERROR(10019), CARD_NOT_SUPPORTED(10023), EMV_TRANSACTION_ERROR(10024),
    INVALID_APPLICATION_ID(10025), DECLINED_BY_CARD(10026), CARD_BLOCKED(10027),
    CARD_DECLINED_BY_ISSUER(10028), ISSUER_UNREACHABLE(10029);

    private final int code;

    c_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
