package app.reader.core.types;

/**
 * How the card data of a payment was captured: swiped, read from the chip, or typed in.
 */
public enum SwipeMode {
    SWIPE, DIP, MANUAL
}
