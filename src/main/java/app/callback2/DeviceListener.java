package app.callback2;

import com.valnetia.roamreaderunifiedapi.data.Device;

/**
 * Reader events: link loss through onDisconnect, and card reads delivered as a Device.
 */
public interface DeviceListener {
    void onDisconnect();
    void onCardData(final Device card);
}
