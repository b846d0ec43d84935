package app.callback2;

import app.terminal.config.ReaderProfile;

/**
 * Reader events: link loss through onDisconnect, and card reads delivered as a ReaderProfile.
 */
public interface DeviceListener {
    void onDisconnect();
    void onCardData(final ReaderProfile card);
}
