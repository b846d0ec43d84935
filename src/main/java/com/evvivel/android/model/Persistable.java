package com.evvivel.android.model;

import android.content.ContentValues;

/**
 * A model that writes itself to its provider table as content values.
 */
public interface Persistable {

    ContentValues toContentValues();
}
