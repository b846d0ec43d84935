package app.state;

/**
 * The flag is fixed at construction. No getter or setter is defined.
 */
public class SwitchFlag {

    private boolean on;

    public SwitchFlag(boolean on) {
        this.on = on;
    }
}
