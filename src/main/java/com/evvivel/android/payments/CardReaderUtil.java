/*
 * Keeps the most advanced card reader order, and whether a reader was ordered, in
 * SharedPreferences under the "cardAppBestOrderStatus", "cardAppBestOrderId",
 * "cardAppHasOrderedReader" and "cardAppFirstOrderDate" keys. syncBestOrder folds a fetched order
 * list into the stored best order. reportBestOrder sends a higher status to the server, and
 * OrderStatusSaveCallback stores it locally only after the server accepts it. Statuses are ordered
 * by getRankedValue.
 */
package com.evvivel.android.payments;

import android.content.SharedPreferences;

import app.http.client.PaymentClient;

import com.evvivel.services.entities.cardapp.CardReaderOrder;
import com.evvivel.services.http.CardReaderOrderStatus;

import java.util.Date;

public class CardReaderUtil {

    /**
     * A null list leaves preferences untouched. The stored status seeds the search, so an order
     * replaces it only when its rank is strictly higher; on equal ranks the earlier pick stays.
     * The ordered-reader flag is rewritten on every call, so an empty list sets it to false.
     */
    public static void syncBestOrder(CardReaderOrder[] orders, SharedPreferences prefs) {
        if (orders == null) return;

        String bestOrderStatus = prefs.getString("cardAppBestOrderStatus",
                CardReaderOrderStatus.UNKNOWN.toString());
        CardReaderOrderStatus realizedStatus = CardReaderOrderStatus.valueOf(bestOrderStatus);
        long bestOrderId = prefs.getLong("cardAppBestOrderId", 0);
        boolean reordered = false;

        for (CardReaderOrder order : orders) {
            // Any order ranked at PENDING or above counts as an ordered reader, whether or not it
            // becomes the best order.
            if (order.status.getRankedValue() >= CardReaderOrderStatus.PENDING.getRankedValue()) reordered = true;

            if (order.status.getRankedValue() > realizedStatus.getRankedValue()) {
                realizedStatus = order.status;
                bestOrderId = order.id;
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        // The id stays 0 when none was stored and no order outranked the stored status, and then
        // nothing is saved.
        if (bestOrderId > 0) {
            saveBestOrder(realizedStatus, bestOrderId, editor);
        }
        editor.putBoolean("cardAppHasOrderedReader", reordered);
        editor.apply();
    }

    public static boolean hasOrderedReader(SharedPreferences prefs) {
        return prefs.getBoolean("cardAppHasOrderedReader", false);
    }

    /**
     * Writes into the caller's editor without applying it; the caller must apply or commit.
     */
    public static void saveBestOrder(
            CardReaderOrderStatus status,
            long orderId,
            SharedPreferences.Editor editor
    ) {
        editor.putString("cardAppBestOrderStatus", status.toString());
        editor.putLong("cardAppBestOrderId", orderId);
    }

    public static void reportBestOrder(
            CardReaderOrderStatus status,
            SharedPreferences prefs,
            PaymentClient paymentClient
    ) {
        // Without a stored order id there is nothing to report.
        long orderId = prefs.getLong("cardAppBestOrderId", 0);
        if (orderId <= 0) return;

        String bestOrderStatus = prefs.getString("cardAppBestOrderStatus",
                CardReaderOrderStatus.UNKNOWN.toString());
        CardReaderOrderStatus realizedStatus = CardReaderOrderStatus.valueOf(bestOrderStatus);

        // Only a status ranked above the stored one is sent, so repeating or lowering a status
        // makes no request.
        if (status.getRankedValue() <= realizedStatus.getRankedValue()) return;

        // The stored state is not changed here; the callback saves it after the server call
        // succeeds.
        if (paymentClient != null) {
            paymentClient.updateCardReaderOrderStatus(orderId, status, new OrderStatusSaveCallback(prefs, status,
                    orderId));
        }
    }

    public static Date getFirstOrderDate(SharedPreferences prefs) {
        long timeInMillis = prefs.getLong("cardAppFirstOrderDate", -1);
        // The default of -1, and any stored value of 0 or less, give null.
        if (timeInMillis > 0) {
            return new Date(timeInMillis);
        }
        return null;
    }

    /**
     * Returns the earliest creation date among orders that are not CANCELLED. Date.before is
     * strict, so on equal dates the first order in the array wins. An empty array, or one where
     * every order is cancelled, gives null.
     */
    public static Date computeFirstOrderDate(CardReaderOrder[] orders) {
        Date firstOrderDate = null;
        for (CardReaderOrder order : orders) {
            if (order.status == CardReaderOrderStatus.CANCELLED) {
                continue;
            }

            if (firstOrderDate == null || order.createdAt.before(firstOrderDate)) {
                firstOrderDate = order.createdAt;
            }
        }
        return firstOrderDate;
    }

    /**
     * orderDate must not be null, so a null result from computeFirstOrderDate has to be checked
     * before calling this.
     */
    public static void saveFirstOrderDate(Date orderDate, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("cardAppFirstOrderDate", orderDate.getTime());
        editor.apply();
    }
}
