package com.evvivel.client.models;

import java.util.List;

/**
 * Common view for models that carry a client ID, contact IDs and line items.
 */
public interface ClientLinesHolder {
    Integer getClientId();

    /**
     * Get IDs of associated contacts.
     */
    List<Integer> getContactIds();

    List<LineModel> getLines();
}
