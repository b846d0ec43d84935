package app.state;

/**
 * The value is set once in the constructor and never changed.
 */
public class IntValue {

    private int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
