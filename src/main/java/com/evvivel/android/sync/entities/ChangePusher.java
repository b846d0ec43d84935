/*
 * Pushes locally changed rows of one content-provider table to a remote API through a
 * CursorHandler. pushChanges takes the rows from queryPending, readAction turns each row's state
 * flags into a PendingAction, and the matching handler call is made for the row; the row is marked
 * transacting before the call, then marked synced, deleted or failed after it. setBaseUri must be
 * called before pushChanges, or it throws IllegalStateException. setIdColumn matters when a create
 * returns a new id, and the hardDelete flag changes both which action is chosen and how a DELETE
 * is finished.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evvivel.android.sync.CursorHandler;
import com.evvivel.android.sync.RelatedUri;
import com.evvivel.android.sync.SyncErrorManager;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.response.ApiException;

public class ChangePusher {
	private static final String TAG = FreshLog.tagFor(ChangePusher.class);

	/**
	 * Consulted for each row so that rows with a recorded sync error for their URI are not pushed
	 * again.
	 */
	private SyncErrorManager pendingChecker;
	private ContentResolver resolver;
	private Uri baseUri;
	private CursorHandler remoteApi;
	private String idColumn;
	/**
	 * When true, a row both created and deleted locally gets no action, update plus delete becomes
	 * a plain DELETE, and a successful DELETE removes the local row instead of clearing its flags.
	 */
	private boolean hardDelete;

	public enum PendingAction {
		CREATE, UPDATE, DELETE, CREATE_DELETE, UPDATE_DELETE
	}

	public ChangePusher(ContentResolver resolver, CursorHandler remoteApi) {
		this.resolver = resolver;
		this.remoteApi = remoteApi;
		pendingChecker = new SyncErrorManager(resolver);
	}

	private void deleteRow(Integer id) {
		resolver.delete(rowUri(id), null, null);
	}

	/**
	 * Only a flag value of exactly 1 counts, and create wins over update: create=1, update=1,
	 * delete=0 gives CREATE. create=1 and delete=1 gives CREATE_DELETE, or null under hard delete.
	 * state_undelete is not read, so an undelete-only row returns null and is skipped.
	 */
	public PendingAction readAction(Cursor cursor) {
		short shouldCreate = cursor.getShort(cursor
				.getColumnIndex("state_create"));
		short shouldUpdate = cursor.getShort(cursor
				.getColumnIndex("state_update"));
		short shouldDelete = cursor.getShort(cursor
				.getColumnIndex("state_delete"));

		PendingAction action = null;
		if (shouldCreate == 1) {
			if (shouldDelete == 1) {
				action = isHardDelete() ? null : PendingAction.CREATE_DELETE;
			} else {
				action = PendingAction.CREATE;
			}
		} else if (shouldUpdate == 1) {
			if (shouldDelete == 1) {
				action = isHardDelete() ? PendingAction.DELETE
						: PendingAction.UPDATE_DELETE;
			} else {
				action = PendingAction.UPDATE;
			}
		} else if (shouldDelete == 1) {
			action = PendingAction.DELETE;
		}

		return action;
	}

	/**
	 * Set before the remote call so the row shows as in flight; markFailed and markSynced both
	 * reset it to 0.
	 */
	protected void markTransacting(Integer id) {
		ContentValues values = new ContentValues();
		values.put("transacting", 1);
		resolver.update(rowUri(id), values, null, null);
	}

	protected void markFailed(Integer id) {
		ContentValues values = new ContentValues();
		values.put("transacting", 0);
		values.put("last_trans_status", "fail");
		resolver.update(rowUri(id), values, null, null);
	}

	public boolean isHardDelete() {
		return hardDelete;
	}

	/**
	 * Rows are handled in the cursor's order. An ApiException on one row marks it failed and is
	 * rethrown as RelatedUri with the row's URI, which stops the loop and leaves later rows
	 * untouched. The cursor is closed in every case.
	 */
	public void pushChanges() throws RelatedUri {
		if (getBaseUri() == null) {
			throw new IllegalStateException();
		}

		Cursor cursor = queryPending();
		try {
			int count = cursor.getCount();
			if (count > 0) {
				FreshLog.logVerbose(
						TAG,
						String.format("Pushing %d items for %s", count,
								getBaseUri().getLastPathSegment()));
			}
			while (cursor.moveToNext()) {
				PendingAction action = readAction(cursor);
				Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
				Integer newId = null;

				// Same URI as rowUri(id); it is used as the key for the sync error check and the
				// thrown error.
				Uri uri = baseUri.buildUpon().appendPath(id.toString())
						.build();
				// A row with a recorded sync error is skipped and keeps its state flags.
				// A row with no pushable action is skipped as well.
				if (action != null && !pendingChecker.hasErrorFor(uri)) {
					markTransacting(id);
					boolean success = false;
					try {
						try {
							switch (action) {
							case CREATE:
								newId = getRemoteApi().insert(cursor);
								// The handler reports failure of an insert by returning a null id
								// instead of throwing.
								success = (newId != null);
								break;
							case UPDATE:
								success = getRemoteApi().update(cursor);
								break;
							case DELETE:
								success = getRemoteApi().delete(cursor);
								break;
							case CREATE_DELETE:
								newId = getRemoteApi().insertAndDelete(cursor);
								success = (newId != null);
								break;
							case UPDATE_DELETE:
								success = getRemoteApi().updateAndDelete(cursor);
								break;
							default:
								break;
							}
						} catch (ApiException ex) {
							FreshLog.logVerbose(TAG, "Failed to push " + uri, ex);
							throw new RelatedUri(uri, ex);
						} catch (RuntimeException ex) {
							FreshLog.logError(TAG, "Runtime Exception occurred", ex);
							throw ex;
						}
					} catch (Throwable ex) {
						// the row is marked as failed before the error is passed on
						markFailed(id);
						throw ex;
					}
					// A false result marks only this row failed, and the loop goes on with the
					// next row.
					if (success) {
						finishAction(action, id, newId);
					} else {
						markFailed(id);
					}
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Selects rows with any of the four state flags at 1; undelete-only rows are returned here
	 * even though readAction gives them no action.
	 */
	public Cursor queryPending() {
		String modifiedWhere = "state_create = ? or state_update = ? or state_delete = ? or state_undelete = ?";

		// rows marked for delete first; rows not marked for create come before created ones
		String order = "state_delete DESC,state_create ASC";

		String args[] = new String[] { "1", // create
				"1", // update
				"1", // delete
				"1", // undelete
		};

		Cursor cursor = getResolver().query(getBaseUri(), null, modifiedWhere,
				args, order);

		return cursor;
	}

	public String getIdColumn() {
		return idColumn;
	}

	protected Uri getBaseUri() {
		return baseUri;
	}

	public ContentResolver getResolver() {
		return resolver;
	}

	/**
	 * Only a DELETE under hard delete removes the local row; every other success, including DELETE
	 * without hard delete, keeps the row and clears its flags.
	 */
	protected void finishAction(PendingAction action, Integer id, Integer newId) {
		if (action == PendingAction.DELETE && isHardDelete()) {
			deleteRow(id);
		} else {
			markSynced(id, newId);
		}
	}

	/**
	 * A non-null newId is written into the configured id column, so a CREATE stores the remote id;
	 * all state flags, the change date and transacting are reset and the status is set to success.
	 */
	private void markSynced(Integer id, Integer newId) {
	  ContentValues values = new ContentValues();
    if (newId != null) {
      values.put(getIdColumn(), newId);
    }
    values.put("transacting", 0);
    values.put("state_create", 0);
    values.put("state_update", 0);
    values.put("state_delete", 0);
    values.put("state_undelete", 0);
    values.put("state_change_date", 0);
    values.put("last_trans_status", "success");
    resolver.update(rowUri(id), values, null, null);
	}

	protected Uri rowUri(Integer id) {
		return Uri.withAppendedPath(getBaseUri(), Integer.toString(id));
	}

	public CursorHandler getRemoteApi() {
		return remoteApi;
	}

	public void setBaseUri(Uri baseUri) {
		this.baseUri = baseUri;
	}

	public void setHardDelete(boolean hardDelete) {
		this.hardDelete = hardDelete;
	}

	public void setIdColumn(String idColumn) {
		this.idColumn = idColumn;
	}
}
