/*
 * Holds one client's report entry: the client id and a list of per-currency balances, each built
 * from a balance tag inside balances.
 */
package com.evvivel.client.models;

import java.util.List;

import org.w3c.dom.Element;

public class ClientReportModel extends AbstractReportModel {

    private Integer clientId;
    private List<ClientBalanceModel> balances;

    public ClientReportModel(Element cnode) {
        super(cnode);

        clientId = getIntegerElement("client_id");
        balances = getListOfModels("balances", "balance", ClientBalanceModel.class);
    }

    public List<ClientBalanceModel> getBalances() {
        return balances;
    }

    public Integer getClientId() {
        return clientId;
    }
}
