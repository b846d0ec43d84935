/*
 * Filters by a status string and an end date that RequestParams reduces to yyyy-MM-dd.
 */
package com.evvivel.client.request;

import java.util.Date;

public class StatusDateFilter extends BaseRequest {
    public void setStatus(String status) {
        this.params.setStatus(status);
    }

    public void setDateTo(Date dateTo) {
        this.params.setDateTo(dateTo);
    }
}
