/*
 * Contract for payment gateways: a paged listing, create and update from GatewayFields, and delete
 * keyed by a gateway String; none of the write calls returns a value.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.GatewayModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.PagedFbPayRequest;
import com.evvivel.client.request.GatewayFields;
import com.evvivel.client.response.ApiException;

public interface GatewayService {

    void setBaseUrl(String baseUrl);

    PagedList<GatewayModel> listGateways(PagedFbPayRequest request) throws ApiException;

    void create(GatewayFields request) throws ApiException;

    void update(GatewayFields request) throws ApiException;

    void delete(String gateway) throws ApiException;
}
