package app.terminal.config;

import com.landicorp.emv.comm.api.CommParameter;

/**
 * Channel settings a reader is opened with (openWithSettings).
 */
public final class CommSettings {

    private final CommParameter commParameter;

    public CommSettings(CommParameter commParameter) {
        this.commParameter = commParameter;
    }

    public CommParameter getCommParameter() {
        return commParameter;
    }
}
