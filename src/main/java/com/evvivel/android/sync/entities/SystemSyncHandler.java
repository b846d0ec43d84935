/*
 * Keeps the local system settings record in step with the server. fetchAll downloads the current
 * system, converts it with SystemSettings, and updates the first local row or inserts one.
 * pushLocalChanges sends a row flagged state_update through the reflected updateSystem method.
 * pushUpdate and invokeUpdate record the transaction state around that call. call notifies
 * observers of the system URI after the base sync finishes.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.evvivel.android.model.SystemSettings;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.ModelContentValues;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.request.AddressFields;
import com.evvivel.client.request.BaseRequest;
import com.evvivel.client.request.ProfileFields;
import com.evvivel.client.response.ApiException;

import java.lang.reflect.Method;
import java.util.HashMap;

import com.squareup.otto.Bus;

public class SystemSyncHandler extends EntitySyncHandler {

    public SystemSyncHandler(EvviVelApi api, Context context, SyncResult result, Bus eventBus) {
        super(api, context, result, eventBus);
    }

    @Override
    protected EvvivelContract.EntityDescription getEntityDescription() {
        return EvvivelContract.System.ENTITY;
    }

    @Override
    protected boolean fetchAll() throws ApiException {
        ContentValues resultValues = SystemSettings.valuesFrom(api.currentSystem());

        // Local edits are kept only once the preference is true. A dirty row with the preference
        // still unset is overwritten by server data; a dirty row with it true is left alone.
        boolean synced = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("initial_sync_completed", false);

        Cursor cursor = resolver.query(EvvivelContract.System.CONTENT_URI, null, null, null, null);
        // Perform an insert or update
        try {
            if (cursor.moveToFirst()) {

                String id = Integer.toString(cursor.getInt(cursor.getColumnIndex("_id")));
                boolean dirty = cursor.getInt(cursor.getColumnIndex("state_update")) == 1;

                // if we have local changes and we're already sync'd then don't wipe
                // out the local changes with the data from the server
                if (!(dirty && synced)) {
                    updateRow(EvvivelContract.System.CONTENT_URI, id, resultValues);
                }
            } else {
                // The new row's id is parsed from the last path segment of the returned Uri. An id
                // of 0 or -1 is only logged as a failed insert.
                int getId = Integer.parseInt(insertRow(EvvivelContract.System.CONTENT_URI, resultValues).getLastPathSegment());

                if (getId == 0 || getId == -1) {
                    FreshLog.logError("Insert System.current to db failed");
                }
            }
        } finally {
            cursor.close();
        }

        return true;
    }

    @Override
    protected boolean pushLocalChanges() throws ApiException {
        Cursor cursor = resolver.query(EvvivelContract.System.CONTENT_URI, null, "state_update = '1'", null, null);

        Method update;
        try {
            // Push Update if Needed
            if (cursor.moveToFirst()) {
                // Only the first dirty row is pushed. A missing updateSystem method is rethrown
                // unchecked instead of returning false.
                try {
                    update = api.getClass().getMethod("updateSystem", ProfileFields.class);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                }

                HashMap<String, String> updateMap = ModelContentValues.cursorToMap(cursor, EvvivelContract.SystemColumns.class);
                // The company_name value moves to the name key because toSystemRequest reads name.
                updateMap.put("name", updateMap.get("company_name"));
                updateMap.remove("company_name");

                pushUpdate(toSystemRequest(updateMap), cursor, EvvivelContract.System.CONTENT_URI, null, null, update, null);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return true;
    }

    /**
     * Copies the profile and address values from the map into a ProfileFields request, then
     * removes the address keys from the caller's map, so the map no longer holds them afterwards.
     */
    private ProfileFields toSystemRequest(HashMap<String, String> data) {
        ProfileFields request = new ProfileFields();

        request.setName(data.get("name"));
        request.setProfession(data.get("profession"));
        request.setCurrencyCode(data.get("currency_code"));

        AddressFields address = new AddressFields();
        address.setStreet1(data.get("street1"));
        address.setCity(data.get("city"));
        address.setProvince(data.get("province"));
        address.setCountry(data.get("country"));
        address.setPostalCode(data.get("postal_code"));
        request.setAddress(address);

        data.remove("street1");
        data.remove("street2");
        data.remove("city");
        data.remove("province");
        data.remove("country");
        data.remove("postal_code");

        return request;
    }

    @Override
    public Boolean call() {
        // After the base sync, observers of the system URI are told the data changed. Passing
        // false means the notification does not request another network sync.
        Boolean result = super.call();
        resolver.notifyChange(EvvivelContract.System.CONTENT_URI, null, false);

        return result;
    }

    protected <T extends BaseRequest> void pushUpdate(T request, Cursor entity, Uri baseUri, Method create,
                                                      Method delete, Method update, String idField) throws ApiException {
        Uri uri = Uri.withAppendedPath(baseUri, entity.getString(entity.getColumnIndex("_id")));

        short requireUpdate = entity.getShort(entity.getColumnIndex("state_update"));

        // The transaction state is set to 1 with fail before the API call and replaced only
        // afterwards: by resetState on success, or by 0 with fail when invokeUpdate returns false.
        // A row whose state_update is not 1 keeps this first state.
        setTransactionState(uri, (short) 1, "fail");
        if(requireUpdate == 1){
            if(invokeUpdate(request, update)){
                resetState(uri, "success", null);
            } else {
                setTransactionState(uri, (short) 0, "fail");
            }
        }
    }

    /**
     * Invokes the reflected method with the request as its only argument, so it suits one-argument
     * methods such as updateSystem. Any exception, including an API error wrapped in an
     * InvocationTargetException, is logged and turned into false instead of propagating.
     */
    private <T extends BaseRequest> boolean invokeUpdate(T request, Method method){
        try {
            method.invoke(api, request);

            return true;
        } catch (Exception error){
            error.printStackTrace();
            FreshLog.logError("exception updating item in api: " + error.getMessage());
        }

        return false;
    }
}
