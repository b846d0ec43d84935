package com.evvivel.client.models;

import org.w3c.dom.Element;

/**
 * The model representation of a &lt;notifications&gt; element of the API response.
 * Instances of this class going to hold information related to  notifications of
 * a particular account.
 * <p>
 * Flag which  indicates whether late payment reminders are enabled.
 * <p/>
 *
 */
public class NotificationsModel extends BaseModel {

    /**
     * The only value read from the notifications element. It is a Boolean object, so unboxing it
     * in a condition throws if it is null.
     */
    private Boolean latePaymentReminders;

    /**
     * Creates an NotificationsModel instance given DOM Element.
     *
     * @param notificationsElement object to initialize NotificationsModel instance.
     */
    public NotificationsModel(Element notificationsElement) {
        super(notificationsElement);

        this.latePaymentReminders = getBooleanElement("late_payment_reminders");
    }

    /**
     * Retrieves flag whether late payment reminders enabled.
     *
     * @return flag which indicates whether late payment reminders are enabled.
     */
    public Boolean hasLatePaymentReminders() {
        return latePaymentReminders;
    }
}
