package com.evvivel.client.api.xml;

import c.g.a.a_2;
import com.evvivel.client.request.PagedFbPayRequest;
import com.evvivel.client.request.UserNameRequest;

/**
 * Gateways are addressed by name, not by numeric id.
 */
public class GatewayRequest extends ApiRequest {
	public String createGateway(UserNameRequest gatewayNameRequest) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "gateway.create");
		XmlParamWriter.addFields(builder.b("gateway"), gatewayNameRequest.getParams());

		return toXmlString();
	}

	public String updateGateway(UserNameRequest nameRequest) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "gateway.update");
		XmlParamWriter.addFields(builder.b("gateway"), nameRequest.getParams());

		return toXmlString();
	}

	/**
	 * Only the name is written, through b("gateway").b("name"). No other gateway fields are sent.
	 */
	public String deleteGateway(String gatewayName) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "gateway.delete");
		a_2 parent = builder.b("gateway").b("name");
		parent.d(gatewayName);

		return toXmlString();
	}

	/**
	 * The paging params go on the top-level builder, not under gateway.
	 */
	public String listGateways(PagedFbPayRequest request) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "gateway.list");
		XmlParamWriter.addFields(builder, request.getParams());

		return toXmlString();
	}
}
