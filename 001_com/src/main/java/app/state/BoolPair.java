package app.state;

/**
 * Holds two boolean flags.
 */
public class BoolPair {
    private boolean first;
    private boolean second;

    /**
     * Both values are fixed at construction. There are no setters.
     */
    public BoolPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }

    public boolean getFirst() {
        return first;
    }

    public boolean getSecond() {
        return second;
    }
}
