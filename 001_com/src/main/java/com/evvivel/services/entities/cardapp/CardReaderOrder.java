package com.evvivel.services.entities.cardapp;

import c.f.a.a.c_2;

import com.evvivel.services.http.CardReaderOrderStatus;

import java.util.Date;

/**
 * One ordered card reader, with its shipping address and current status.
 */
public class CardReaderOrder {
    public long id;
    public String model;
    public short quantity;

    public String street;
    public String street2;
    public String city;
    public String province;
    public String country;

    @c_2("postal_code")
    public String postalCode;

    @c_2("created_at")
    public Date createdAt;

    @c_2("updated_at")
    public Date updatedAt;

    /**
     * The status carries a rank; see CardReaderOrderStatus for the ordering.
     */
    public CardReaderOrderStatus status;
}
