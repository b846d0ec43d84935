package app.state;

/**
 * Posted on the event bus by the list fragments when a row is clicked; carries the row's id.
 * The id is set once in the constructor and never changed.
 */
public class ItemSelectedEvent {

    private int itemId;

    public ItemSelectedEvent(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }
}
