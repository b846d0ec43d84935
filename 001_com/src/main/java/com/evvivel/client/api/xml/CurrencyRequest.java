package com.evvivel.client.api.xml;

import c.g.a.a_2;
import com.evvivel.client.request.MiscRequest;

/**
 * Builds currency.list from the request params, written on the top-level builder.
 */
public class CurrencyRequest extends ApiRequest {
	public String listCurrencies(MiscRequest request) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "currency.list");
		XmlParamWriter.addFields(builder, request.getParams());

		return toXmlString();
	}
}
