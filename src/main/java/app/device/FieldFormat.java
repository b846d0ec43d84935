package app.device;

/*EMV data formats: b, n, cn, a, an, ans*/
public enum FieldFormat {
    BINARY, NUMERIC, COMPRESSED_NUMERIC, ALPHABETIC, ALPHANUMERIC, ALPHANUMERIC_SPECIALCHARACTERS
}
