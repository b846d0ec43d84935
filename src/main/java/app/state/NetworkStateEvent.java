package app.state;

/**
 * Posted on the event bus when connectivity changes. Whether the network is connected is fixed
 * at construction; no getter or setter is defined.
 */
public class NetworkStateEvent {

    private boolean connected;

    public NetworkStateEvent(boolean connected) {
        this.connected = connected;
    }
}
