/*
 * Holds one card reader order as Gson reads it from JSON: snake_case keys map through
 * @SerializedName, the others by field name, and status becomes a CardReaderOrderStatus constant
 * matched by name.
 */
package com.evvivel.services.entities.cardapp;

import com.google.gson.annotations.SerializedName;

import com.evvivel.services.http.CardReaderOrderStatus;

import java.util.Date;

public class CardReaderOrder {
    public long id;
    public String model;
    public short quantity;

    public String street;
    public String street2;
    public String city;
    public String province;
    public String country;

    @SerializedName("postal_code")
    public String postalCode;

    @SerializedName("created_at")
    public Date createdAt;

    @SerializedName("updated_at")
    public Date updatedAt;

    public CardReaderOrderStatus status;
}
