/*
 * Collects ContentProvider operations that bring one local table in line with a list of server
 * models, then applies them as a single batch. Callers feed models through syncAll, which upserts
 * each one by its server id. The row is found through a lazily loaded IdCursorIndex over the
 * table, then an update or insert operation is queued. Foreign-key columns registered with
 * mapForeignKey are rewritten from server ids to local _id values. commit then optionally queues
 * deletes for rows whose server id never appeared in seenIds, applies the whole batch and closes
 * every cursor index. Subclasses hook in through onSyncStart and the protected add, build and find
 * methods.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.evvivel.android.sync.IdCursorIndex;
import com.evvivel.android.sync.SyncException;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.ModelContentValues;
import com.evvivel.client.models.BaseModel;

import java.io.Closeable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseSync<T extends BaseModel> implements Closeable {
	private ContentResolver resolver;
	private Uri baseUri;
	private String idField;
	private SyncResult syncResult;
	private static final String TAG = FreshLog.tagFor(BaseSync.class);
	/**
	 * When true, commit first queues deletes for local rows whose server id was not passed to
	 * syncAll; setDeleteMissing turns this off.
	 */
	private boolean deleteMissing = true;
	/**
	 * Keyed by model column name; each index is looked up by server id and yields the local _id.
	 * It is null until the first mapForeignKey call and again after close.
	 */
	protected Map<String, IdCursorIndex> cursorMappers;
	/**
	 * Guards onSyncStart so it runs once per instance, on the first syncAll call.
	 */
	private boolean initialized;

	/**
	 * Pending batch in queue order; ProjectSync relies on positions in this list for back
	 * references, so entries must not be reordered.
	 */
	private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

	/**
	 * Server ids of every model upserted so far; deleteStaleEntries treats any local id value
	 * outside this set as stale.
	 */
	protected Set<Integer> seenIds = new HashSet<>();
	protected IdCursorIndex localMapper;
	/**
	 * Resolved from the first model's class and then reused, so every model passed in must expose
	 * that same getter.
	 */
	private Method serverIdGetter;

	public BaseSync(ContentResolver resolver, Uri baseUri, String serverId) {
		this.resolver = resolver;
		this.baseUri = baseUri;
		this.idField = serverId;
		this.syncResult = new SyncResult();
	}

	/**
	 * Reads the model's server id through reflection; a missing or failing getter is logged and
	 * rethrown as RuntimeException, and the returned value is cast to Integer.
	 */
	private Integer getServerId(T model) {
		// Use a cached getter if possible.
		if (serverIdGetter == null) {
			// Compute the method name from the provided id, and stash a
			// reference to the method.
			String idField = getIdField();
			// The getter name is "get" plus the id field with its first letter upper-cased, each
			// underscore dropped and the letter after it upper-cased: "project_id" becomes
			// getProjectId.
			StringBuilder fieldGetterBuilder = new StringBuilder("get");
			fieldGetterBuilder.append(Character.toUpperCase(idField.charAt(0)));
			boolean upperNext = false;
			for (int i = 1; i < idField.length(); i++) {
				char ch = idField.charAt(i);
				if (ch == '_') {
					upperNext = true;
					continue;
				}

				if (upperNext) {
					fieldGetterBuilder.append(Character.toUpperCase(ch));
					upperNext = false;
				} else {
					fieldGetterBuilder.append(ch);
				}
			}

			try {
				serverIdGetter = model.getClass().getMethod(fieldGetterBuilder.toString());
			} catch (NoSuchMethodException e) {
				FreshLog.logError(TAG, "Server id getter for " + idField);
				throw new RuntimeException(e);
			}
		}

		// Return the server id when the method reference is available.
		try {
			return (Integer) serverIdGetter.invoke(model);
		} catch (IllegalAccessException e) {
			FreshLog.logError(TAG, "Server id getter cannot be accessed: " + serverIdGetter);
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			FreshLog.logError(TAG, "Server id getter cannot be invoked on: " + model + ", " + serverIdGetter);
			throw new RuntimeException(e);
		}
	}

	private void applyOperations() throws OperationApplicationException,
			RemoteException {
		// Thread.interrupted clears the interrupt flag as it checks it, so a cancelled sync stops
		// here before the batch reaches the provider.
		if (Thread.interrupted()) {
			throw new SyncException();
		}
		// Every queued operation runs in one applyBatch call, so back references in the list
		// resolve against earlier results of this same batch.
		getResolver().applyBatch("com.evvivel.android.provider.EvvivelProvider", operations);
	}

	/**
	 * Allows mapping of a linked foreign key and will replace the foreign key value
	 * to the associated local database _id
	 *
	 * @param columnId server column id field
	 * @param uri of the table to be indexed
	 * @param idColumn name of the column field
	 */
	public void mapForeignKey(String columnId, Uri uri, String idColumn) {
		if (cursorMappers == null) {
			cursorMappers = new HashMap<>();
		}

		// The index is loaded right away from rows where idColumn is set, so rows added to that
		// table after this call cannot be mapped.
		IdCursorIndex cursorMapper = new IdCursorIndex(idColumn);
		final String[] projectionMap = {BaseColumns._ID, idColumn};
		final String selection = idColumn + " IS NOT NULL";

		cursorMapper.load(getResolver(), uri, projectionMap, selection, null,
				null);

		cursorMappers.put(columnId, cursorMapper);
	}

	protected ContentProviderOperation.Builder buildInsert(T model) {
		ContentValues values = toContentValues(model);
		ContentProviderOperation.Builder opBuilder = ContentProviderOperation.newInsert(getBaseUri());
		opBuilder.withValues(values);
		return opBuilder;
	}

	protected ContentValues toContentValues(T model) {
		// ModelContentValues returns values grouped by class simple name; only the entry for the
		// model's own class is used, and its foreign keys are then rewritten in place.
		ContentValues allValues = ModelContentValues.modelToContentValues(model, true, null)
				.get(model.getClass().getSimpleName());
		mapForeignKeys(allValues);
		return allValues;
	}

	@Override
	public void close() {
		// Nulling the fields lets getLocalMapper reload on next use; after close, mapForeignKeys
		// skips all mapping because cursorMappers is null.
		if(this.localMapper != null) {
			this.localMapper.close();
			this.localMapper = null;
		}

		if (this.cursorMappers != null && this.cursorMappers.size() > 0) {
			for (IdCursorIndex mapper : this.cursorMappers.values()) {
				mapper.close();
			}
			this.cursorMappers = null;
		}
	}
	
	protected void upsertModel(T model) {
		Integer remoteId = getServerId(model);
		Integer localId = findLocalId(remoteId, model);
		// The server id is recorded as seen before the operation is chosen, so an existing row
		// that needs no update still survives deleteStaleEntries.
		seenIds.add(remoteId);

		if (localId != null) {
			if (needsUpdate(remoteId, model)) {
				addUpdateOperation(localId, model);
			}
		} else {
			addInsertOperation(model);
		}
	}

	protected void deleteStaleEntries() {
		List<Integer> localIds = getLocalMapper().getIds();
		SparseArray<Integer> toDelete = new SparseArray<>();

		// getIds yields the id-field values the local index was loaded with; any not in seenIds is
		// queued for delete by the _ID read for it. Example: rows with server ids 4 and 9 and
		// seenIds {4} queue a delete only for the row with id 9.
		for (Integer localId : localIds) {
			int remoteId = getLocalMapper().getColumnValue(localId, BaseColumns._ID);
			if (!seenIds.contains(localId)) {
				toDelete.put(localId, remoteId);
			}
		}

		// Delete local ids that weren't in the request.
		for (int seenIndex = 0; seenIndex < toDelete.size(); seenIndex++) {
			addDeleteOperation(toDelete.valueAt(seenIndex));
		}
	}

	/**
	 * Stale deletes are queued before the batch runs. OperationApplicationException and
	 * RemoteException are only logged, and close runs in every case, including a SyncException
	 * from an interrupt. The SyncResult created in the constructor is returned.
	 */
	public SyncResult commit() {
		if (deleteMissing) {
			deleteStaleEntries();
		}

		try {
			applyOperations();
		} catch (OperationApplicationException e) {
			FreshLog.logException(TAG, "Failed to apply content provider operation.", e);
		} catch (RemoteException e) {
			FreshLog.logException(TAG, "Failed to communicate with remote provider.", e);
		} finally {
			close();
		}

		return syncResult;

	}

	protected Uri getBaseUri() {
		return baseUri;
	}

	protected ContentResolver getResolver() {
		return resolver;
	}

	/**
	 * Built on first use from every row whose id field is set, with all columns, so needsUpdate
	 * can read state columns from it; the same index is reused until close.
	 */
	protected IdCursorIndex getLocalMapper() {
		if (localMapper != null) {
			return localMapper;
		}
		
		// Query all local entities from the database
		String localIdSelection = getIdField() + " IS NOT NULL";
		localMapper = new IdCursorIndex(getIdField());
		localMapper.load(getResolver(), getBaseUri(),
				null, localIdSelection, null, null);

		return localMapper;
	}

	protected List<ContentProviderOperation> getOperations() {
		return operations;
	}

	protected String getIdField() {
		return idField;
	}

	protected void addDeleteOperation(int deleteIndex) {
		// Deletes by local _id appended to the table URI: id 12 gives the base URI with /12
		// appended.
		Uri uriById = Uri.withAppendedPath(getBaseUri(),
                Integer.toString(deleteIndex));
		operations.add(ContentProviderOperation.newDelete(uriById).build());
	}

	protected boolean needsUpdate(Integer remoteId, T serverModel) {
		IdCursorIndex idCursorIndex = getLocalMapper();
		// A local row flagged 1 in state_update or state_delete keeps its values; with both at 0,
		// the server model overwrites it.
		if (idCursorIndex.containsId(remoteId)) {
			final int stateUpdate = idCursorIndex.getColumnValue(remoteId, "state_update");
			final int stateDelete = idCursorIndex.getColumnValue(remoteId, "state_delete");
			return stateDelete != 1 && stateUpdate != 1;
		} else {
			FreshLog.logWarning(TAG, "Matching entry is found but cursor mapper couldn't find the id.");
			return false;
		}
	}

	protected Integer findLocalId(Integer remoteId, T serverModel) {
		if (getLocalMapper().containsId(remoteId)) {
			return getLocalMapper().getColumnValue(remoteId, BaseColumns._ID);
		}
		return null;
	}

	public void syncAll(List<T> models) {
		// onSyncStart fires before the first model only, however many times syncAll is called. The
		// interrupt check after each model stops the loop with SyncException and leaves the
		// already queued operations in place.
		if (!initialized) {
			initialized = true;
			onSyncStart();
		}

		for (T model : models) {
			upsertModel(model);
			if (Thread.interrupted()) {
				throw new SyncException();
			}
		}
	}

	protected void onSyncStart() { }

	protected void addUpdateOperation(Integer localId, T serverModel) {
		Uri uriById = Uri.withAppendedPath(getBaseUri(), Integer.toString(localId));
		ContentProviderOperation.Builder opBuilder = buildUpdate(uriById, serverModel);
		operations.add(opBuilder.build());
	}

	protected ContentProviderOperation.Builder buildUpdate(Uri uriById, T serverModel) {
		ContentValues values = toContentValues(serverModel);
		ContentProviderOperation.Builder opBuilder = ContentProviderOperation.newUpdate(uriById);
		opBuilder.withValues(values);
		return opBuilder;
	}

	protected void addInsertOperation(T serverModel) {
		ContentProviderOperation.Builder opBuilder = buildInsert(serverModel);
		operations.add(opBuilder.build());
	}

	/**
	 * For each registered column, a non-null, non-zero server id is replaced by the local _id, and
	 * an unknown id becomes null with a warning. Example: client_id 42 with a Client row of _id 7
	 * becomes 7, while client_id 0 or a missing value stays as it is.
	 */
	protected void mapForeignKeys(ContentValues allValues) {
		if (cursorMappers == null) {
			return;
		}

		for (Map.Entry<String, IdCursorIndex> cursorMap : cursorMappers.entrySet()) {
			String columnId = cursorMap.getKey();
			IdCursorIndex mapper = cursorMap.getValue();
			Integer remoteId = allValues.getAsInteger(columnId);

			if (remoteId != null && remoteId != 0) {
				if (mapper.containsId(remoteId)) {
					allValues.put(columnId, mapper.getColumnValue(remoteId, BaseColumns._ID));
				} else {
					allValues.putNull(columnId);
					String uriPath = getBaseUri().getLastPathSegment();
					FreshLog.logWarning(TAG, String.format("Could not map %s.%s %s to local id", uriPath, columnId, remoteId));
				}
			}
		}
	}

	public void setDeleteMissing(boolean value) {
		deleteMissing = value;
	}
}
