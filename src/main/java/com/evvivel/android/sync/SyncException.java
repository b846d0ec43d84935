/*
 * An unchecked exception that adds nothing beyond the default constructor.
 */
package com.evvivel.android.sync;

public class SyncException extends RuntimeException {

}
