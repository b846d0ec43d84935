/*
 * Gateway service that builds each XML body with GatewayRequest, posts it to the current baseUrl
 * through ApiClient, and hands the reply to XmlResponseParser. It does not extend BaseService:
 * here create returns nothing and delete takes a String, unlike the int-id signatures there. The
 * three writes only validate the response, and listGateways parses it into a PagedList of
 * GatewayModel.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.GatewayModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.PagedFbPayRequest;
import com.evvivel.client.request.GatewayFields;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.api.xml.GatewayRequest;

import org.w3c.dom.Document;

public class GatewayServiceImpl implements GatewayService {

    /**
     * Mutable so that setBaseUrl can retarget later requests; the collaborators below are final.
     */
    private String baseUrl;
    private final ApiClient transport;
    private final GatewayRequest gatewayRequests;
    private final XmlResponseParser parser;


    public GatewayServiceImpl(String baseUrl,
                              ApiClient transport,
                              XmlResponseParser parser,
                              GatewayRequest gatewayRequests) {

        this.baseUrl = baseUrl;
        this.transport = transport;
        this.gatewayRequests = gatewayRequests;
        this.parser = parser;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void update(GatewayFields request) throws ApiException {
        String xml = gatewayRequests.updateGateway(request);
        Document document = transport.postXml(baseUrl, xml);

        // No id or model comes back from an update; the response is only passed to validate.
        parser.validate(document);
    }

    @Override
    public void delete(String gateway) throws ApiException {
        String xml = gatewayRequests.deleteGateway(gateway);
        Document document = transport.postXml(baseUrl, xml);

        parser.validate(document);
    }

    @Override
    public void create(GatewayFields request) throws ApiException {
        String xml = gatewayRequests.createGateway(request);
        Document document = transport.postXml(baseUrl, xml);

        parser.validate(document);
    }

    @Override
    public PagedList<GatewayModel> listGateways(PagedFbPayRequest request) throws ApiException {
        String xml = gatewayRequests.listGateways(request);
        Document document = transport.postXml(baseUrl, xml);

        // gateways is the container tag and gateway the item tag.
        return parser.parsePagedList(document, "gateways", "gateway", GatewayModel.class);
    }
}
