package app.device;

/*Kind of data a transaction reply carries, from its first byte and the command*/
public enum DataObjectType {
    CONTACT_AMOUNT_DOL, CONTACT_ONLINE_DOL, CONTACT_RESPONSE_DOL, LIST_OF_AIDS, MAGNETIC_CARD_DATA,
    CONTACTLESS_ONLINE_DOL, CONTACTLESS_RESPONSE_DOL, UNKNOWN
}
