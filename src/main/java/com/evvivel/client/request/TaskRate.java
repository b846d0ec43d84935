/*
 * Sets task_id and, only when the given rate is non-null, a rate stored through toPlainString.
 */
package com.evvivel.client.request;

import java.math.BigDecimal;

public class TaskRate extends BaseRequest {
    public void setTaskId(int taskId) {
        this.params.setTaskId(taskId);
    }

    public void setRate(BigDecimal rate) {
        if(rate!=null)
        {
            this.params.setRate(rate);
        }
    }
}
