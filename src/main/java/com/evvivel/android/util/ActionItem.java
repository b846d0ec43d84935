/*
 * Holds a label id, an icon id and a Runnable, all set once in the constructor and read back only
 * through getters, with no setters.
 */
package com.evvivel.android.util;

public class ActionItem {

    private int labelId;
    private int iconId;
    private Runnable action;

    public ActionItem(int labelId, int iconId, Runnable action) {
        this.labelId = labelId;
        this.iconId = iconId;
        this.action = action;
    }

    public int getIconId() {
        return iconId;
    }

    public Runnable getAction() {
        return action;
    }

    public int getLabelId() {
        return labelId;
    }
}
