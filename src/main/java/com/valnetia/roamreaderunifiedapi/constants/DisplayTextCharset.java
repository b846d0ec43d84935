package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Character set of a text written to a reader's display (DisplayControl.writeText); no reader
 * here has a display.
 */
public enum DisplayTextCharset
{
}
