/*
 * Sets up EntitySyncBase for estimate requests. It gives a list of estimate columns null aliases
 * and removes estimate_id. It resolves client_id through the client table, and it loads line items
 * whose estimate_id equals the estimate's local _id.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.client.request.EstimateFields;

import java.util.HashMap;
import java.util.Map;

public class EstimateLinesSync extends EntitySyncBase<EstimateFields> {
    public EstimateLinesSync(ContentResolver resolver) {
        super(resolver, EstimateFields.class, EvvivelContract.EstimateColumns.class);
    }

    @Override
    protected Map<String, String> aliasColumns() {
        Map<String, String> aliases = new HashMap<String, String>();
        // Each listed column is mapped to a null alias.
        aliases.put("staff_id", null);
        aliases.put("url", null);
        aliases.put("folder", null);
        aliases.put("client_view", null);
        aliases.put("view", null);
        aliases.put("vat_name", null);
        aliases.put("vat_number", null);
        aliases.put("estimate_id", null);
        aliases.put("language", null);
        aliases.put("amount", null);
        aliases.put("status", null);
        aliases.put("auth_url", null);
        return aliases;
    }

    @Override
    protected String removedColumn() {
        return "estimate_id";
    }

    @Override
    protected void addRelations() {
        addRelation(new RelationalCursorMapper.RelationSpec("client_id", EvvivelContract.Client.CONTENT_URI, "client_id"));
    }

    @Override
    protected String parentIdColumn() {
        // EntitySyncBase queries line rows with this column equal to the estimate's local _id.
        return "estimate_id";
    }
}
