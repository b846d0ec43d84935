/*
 * Builds the XML request strings for gateways. create and update are written the same way apart
 * from the method name, with all params inside a gateway element. list writes its params at the
 * top level, and delete writes only a name.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.PagedFbPayRequest;
import com.evvivel.client.request.GatewayFields;

public class GatewayRequest extends ApiRequest {
	public String createGateway(GatewayFields gatewayNameRequest) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "gateway.create");
		// The builder returned by child("gateway") is passed straight to addFields, so the params
		// become children of gateway.
		XmlParamWriter.addFields(builder.child("gateway"), gatewayNameRequest.getParams());

		return toXmlString();
	}

	public String updateGateway(GatewayFields nameRequest) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "gateway.update");
		XmlParamWriter.addFields(builder.child("gateway"), nameRequest.getParams());

		return toXmlString();
	}

	/**
	 * Only the name is written, through child("gateway").child("name"). No other gateway fields are sent.
	 */
	public String deleteGateway(String gatewayName) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "gateway.delete");
		XmlBuilder parent = builder.child("gateway").child("name");
		parent.setText(gatewayName);

		return toXmlString();
	}

	/**
	 * The list params sit directly on the top-level builder with no gateway wrapper.
	 */
	public String listGateways(PagedFbPayRequest request) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "gateway.list");
		XmlParamWriter.addFields(builder, request.getParams());

		return toXmlString();
	}
}
