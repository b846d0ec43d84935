/*
 * Builds the language.list request, writing the request's params straight onto the top-level
 * builder without a wrapping element.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.LanguageListRequest;

public class LanguageRequest extends ApiRequest {
	public String listLanguages(LanguageListRequest request) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "language.list");
		XmlParamWriter.addFields(builder, request.getParams());

		return toXmlString();
	}
}
