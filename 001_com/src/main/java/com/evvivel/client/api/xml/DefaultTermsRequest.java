package com.evvivel.client.api.xml;

import c.g.a.a_2;
import com.evvivel.client.request.MessageTypeRequest;

public class DefaultTermsRequest extends ApiRequest {
	/**
	 * Params are written through b("terms"), unlike list and get.
	 */
	public String updateDefaultTerms(MessageTypeRequest request) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "default_terms.update");
		a_2 termsBuilder = builder.b("terms");
		XmlParamWriter.addFields(termsBuilder, request.getParams());

		return toXmlString();
	}

	/**
	 * Sends only the method name, with no params.
	 */
	public String listDefaultTerms() {
		a_2 builder = createRequestBuilder();
		builder.a("method", "default_terms.list");

		return toXmlString();
	}

	public String getDefaultTerms(String messageType) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "default_terms.get");
		a_2 messageTypeBuilder = builder.b("type");
		// messageType is passed to d() as given, with no null check here.
		messageTypeBuilder.d(messageType);

		return toXmlString();
	}
}
