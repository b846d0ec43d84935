package com.evvivel.client.api.xml;

import c.g.a.a_2;
import com.evvivel.client.request.DeliveryRequest;

public class LanguageRequest extends ApiRequest {
	/**
	 * Builds language.list from the request params, written on the top-level builder.
	 */
	public String listLanguages(DeliveryRequest request) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "language.list");
		XmlParamWriter.addFields(builder, request.getParams());

		return toXmlString();
	}
}
