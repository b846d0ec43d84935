package app.state;

public class ToggleFlag {

    /**
     * The constructor always replaces the default false, so the initializer has no effect.
     */
    private boolean active = false;

    public ToggleFlag(boolean active) {
        this.active = active;
    }
    public boolean isActive() {
        return active;
    }
}
