/*
 * Builds the currency.list request, putting the request's params directly on the top-level builder
 * with no wrapping element.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.CurrencyListRequest;

public class CurrencyRequest extends ApiRequest {
	public String listCurrencies(CurrencyListRequest request) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "currency.list");
		XmlParamWriter.addFields(builder, request.getParams());

		return toXmlString();
	}
}
