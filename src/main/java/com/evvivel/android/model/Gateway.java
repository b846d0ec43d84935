/*
 * Reads payment gateway rows from the gateway table. Every lookup goes through query, which runs
 * one provider query, maps each row with fromCursor and closes the cursor. The PayPal, card and
 * ACH checks each match one exact name in the name column. equals and hashCode cover the same four
 * fields.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.database.Cursor;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment gateway row, as the gateway sync stores it (matched by name; user_id holds the
 * account's email for PayPal).
 */
public class Gateway {

    /**
     * These are compared with the name column for exact equality.
     */
    private static final String PAYPAL = "PayPal";
    private static final String CARD_GATEWAY = "EvviVel Credit Cards";
    private static final String ACH_GATEWAY = "EvviVel ACH";

    private Integer id;
    private String name;
    private String userId;
    private boolean autobillCapable;

    /**
     * Reads the current row. autobill_capable falls back to false when DbUtils finds no value.
     */
    public static Gateway fromCursor(Cursor cursor) {
        Gateway gateway = new Gateway();
        gateway.id = DbUtils.getInt(cursor, "_id");
        gateway.name = DbUtils.getString(cursor, "name");
        gateway.userId = DbUtils.getString(cursor, "user_id");
        gateway.autobillCapable = DbUtils.getBoolean(cursor, "autobill_capable", false);
        return gateway;
    }

    public static List<Gateway> findByIds(ContentResolver resolver, int[] ids) {
        // The selection comes from DbUtils.buildInClause on _id and has no separate arguments.
        return query(resolver, DbUtils.buildInClause("_id", ids), null);
    }

    public static List<Gateway> loadAll(ContentResolver resolver) {
        // A null selection returns every gateway row.
        return query(resolver, null, null);
    }

    /**
     * The PayPal gateway, or null when the account has none.
     */
    public static Gateway load(ContentResolver resolver) {
        List<Gateway> gateways = query(resolver, "name = ?", new String[]{PAYPAL});
        // If several rows are named PayPal, the first in provider order wins.
        return gateways.isEmpty() ? null : gateways.get(0);
    }

    public static boolean hasGateway(ContentResolver resolver) {
        return !loadAll(resolver).isEmpty();
    }

    public static boolean isEnabled(ContentResolver resolver) {
        // True when at least one row carries the card gateway's name; other gateways do not count.
        return !query(resolver, "name = ?", new String[]{CARD_GATEWAY}).isEmpty();
    }

    public static boolean isAchEnabled(ContentResolver resolver) {
        return !query(resolver, "name = ?", new String[]{ACH_GATEWAY}).isEmpty();
    }

    private static List<Gateway> query(ContentResolver resolver, String selection, String[] args) {
        List<Gateway> gateways = new ArrayList<Gateway>();
        Cursor c = resolver.query(EvvivelContract.Gateway.CONTENT_URI, null, selection, args, null);
        try {
            // A fresh query cursor starts before the first row, so this visits every row. No rows
            // gives an empty list, never null.
            while (c.moveToNext()) {
                gateways.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return gateways;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The user_id column is what is returned as the email.
     */
    public String getEmail() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Gateway.class != o.getClass()) {
            return false;
        }
        Gateway that = (Gateway) o;
        // The comparison is null-safe for each field, so two gateways with null ids are equal when
        // their other fields match.
        return (id != null ? id.equals(that.id) : that.id == null)
                && (name != null ? name.equals(that.name) : that.name == null)
                && (userId != null ? userId.equals(that.userId) : that.userId == null)
                && autobillCapable == that.autobillCapable;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with a multiplier of 31, so equal gateways get equal
        // hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return 31 * result + (autobillCapable ? 1 : 0);
    }
}
