package com.evvivel.client.models;

import org.w3c.dom.Element;

/**
 * The model representation of a &lt;gateway&gt; element of the API response.
 * Instances of this class going to hold information related to invoices.
 *
 * @see InvoiceModel
 *
 *
 */
public class GatewayModel extends BaseModel {

    private String name;
    private String type;
    private String userId;
    /**
     * Kept as a Boolean object rather than a primitive, so unboxing it in a condition throws if it
     * is null.
     */
    private Boolean autobillCapable;

    /**
     * Creates a GatewayModel instance given DOM Element.
     *
     * @param gatewayElement object to initialize GatewayModel instance.
     */
    public GatewayModel(Element gatewayElement) {
        // InvoiceModel names this class to getListOfModels for its gateway entries, so keep this
        // public single-Element constructor.
        super(gatewayElement);

        this.name = getStringElement("name");
        this.type = getStringElement("type");
        this.userId = getStringElement("user_id");
        this.autobillCapable = getBooleanElement("autobill_capable");
    }

    /**
     * Retrieves the name of gateway
     *
     * @return gateway name
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieves the type of gateway
     *
     * @return gateway type
     */
    public String getType() {
        return type;
    }

    /**
     * Retrieves the user id bound with gateway
     *
     * @return user id bound with gateway
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Indicates whether gateway capable for auto-pay
     *
     * @return value of flag indicates whether gateway capable for auto-pay
     */
    public Boolean isAutobillCapable() {
        return autobillCapable;
    }
}
