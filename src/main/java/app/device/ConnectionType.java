package app.device;

/*Type of interface used to communicate with device*/
public enum ConnectionType {
    /**
     * UNKNOWN is a real constant, distinct from null, for an undetermined link.
     */
    Bluetooth, AudioJack, Usb, UNKNOWN;
}
