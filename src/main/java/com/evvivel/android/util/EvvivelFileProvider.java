/*
 * Adds nothing to the support FileProvider; it only gives a distinct class that a manifest can
 * declare.
 */
package com.evvivel.android.util;

import android.support.v4.content.FileProvider;

public class EvvivelFileProvider extends FileProvider {}
