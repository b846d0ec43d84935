package com.evvivel.client.models;

import org.w3c.dom.Element;

/**
 * The model representation of a &lt;links&gt; element of the API response.
 * Instances of this class going to hold information related to links related to
 * a particular Invoice.
 * <p>
 * Links related to a particular Invoice.
 * <p/>
 *
 * @see InvoiceModel
 *
 */
public class LinksModel extends BaseModel {

    /**
     * All four links are kept as plain strings and are never parsed or checked as URLs.
     */
    private String clientView;
    private String view;
    private String edit;
    private String statement;

    /**
     * Create a LinksModel instance given DOM Element.
     *
     * @param linkElement object to initialize LinkModel instance.
     */
    public LinksModel(Element linkElement) {
        // InvoiceModel builds this object only when its links element exists.
        super(linkElement);

        clientView = getStringElement("client_view");
        view = getStringElement("view");
        edit = getStringElement("edit");
        statement = getStringElement("statement");
    }

    /**
     * Retrieves the URL that can be used for Invoice preview by client.
     *
     * @return the URL that can be used for Invoice preview by client
     */
    public String getClientView() {
        return clientView;
    }

    /**
     * Retrieves the URL that can be used to edit the Invoice.
     *
     * @return the URL that can be used to edit the Invoice as authorized administrator.
     */
    public String getEdit() {
        return edit;
    }

    /**
     * Retrieves the URL that can be used to download statement.
     *
     * @return the URL that can be used to download statement.
     */
    public String getStatement() {
        return statement;
    }

    /**
     * Retrieves the URL that can be used to view an Invoice.
     *
     * @return the URL that can be used to view an Invoice, if person is already authorized.
     */
    public String getView() {
        return view;
    }
}
