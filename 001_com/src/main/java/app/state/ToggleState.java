package app.state;

public class ToggleState {
    /**
     * The false initializer is always overwritten by the constructor argument.
     */
    private boolean active = false;

    public ToggleState(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
