package com.evvivel.android.util;

/**
 * An ActionItem under the name used where ActionDialog.ActionItem is imported: a confirmation's
 * title, message and what runs on yes.
 */
public class Confirmation extends ActionItem {

    public Confirmation(int titleId, int messageId, Runnable action) {
        super(titleId, messageId, action);
    }
}
