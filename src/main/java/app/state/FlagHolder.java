/*
 * Wraps a single boolean flag that is set only through the constructor.
 */
package app.state;

public class FlagHolder
{
    private boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
