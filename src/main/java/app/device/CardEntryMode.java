/*
 * The ways a card can reach the reader: chip contact, contactless tap, or stripe swipe.
 */
package app.device;

public enum CardEntryMode {
    ContactEMV, ContactlessEMV, MagneticStripe;
}
