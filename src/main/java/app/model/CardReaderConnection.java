package app.model;

import android.content.Context;

import app.payment.core.PaymentOptions;
import app.terminal.config.CommSettings;
import com.landicorp.emv.comm.api.CommParameter;
import com.valnetia.roamreaderunifiedapi.data.Device;

/**
 * Where a card reader session connects: the reader it opened and the payment gateway its card
 * data goes to.
 */
public class CardReaderConnection {
    private final Context context;
    private final String gatewayUrl;
    private Device device;
    private boolean configured;

    public CardReaderConnection(Context context, String gatewayUrl) {
        this.context = context.getApplicationContext();
        this.gatewayUrl = gatewayUrl;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Base URL of the gateway's API, ending with a slash.
     */
    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public Device getDevice() {
        return device;
    }

    /** A reader other than the one configured before needs its configuration. */
    public void setDevice(Device device) {
        if (!device.equals(this.device)) {
            configured = false;
        }
        this.device = device;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    /**
     * The channel settings a reader is opened with; the comm library's defaults.
     */
    public CommSettings getCommSettings(PaymentOptions options) {
        return new CommSettings(new CommParameter());
    }
}
