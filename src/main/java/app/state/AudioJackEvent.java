package app.state;

/**
 * Posted on the event bus for each headset plug broadcast: whether the plug has a microphone, and
 * whether it is inserted.
 */
public class AudioJackEvent {
    private boolean microphone;
    private boolean inserted;

    /**
     * Both values are fixed at construction. There are no setters.
     */
    public AudioJackEvent(boolean microphone, boolean inserted) {
        this.microphone = microphone;
        this.inserted = inserted;
    }

    public boolean hasMicrophone() {
        return microphone;
    }

    public boolean isInserted() {
        return inserted;
    }
}
