package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.DefaultTermsFields;

public class DefaultTermsRequest extends ApiRequest {
	/**
	 * Params are written through child("terms"), unlike list and get.
	 */
	public String updateDefaultTerms(DefaultTermsFields request) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "default_terms.update");
		XmlBuilder termsBuilder = builder.child("terms");
		XmlParamWriter.addFields(termsBuilder, request.getParams());

		return toXmlString();
	}

	/**
	 * Sends only the method name, with no params.
	 */
	public String listDefaultTerms() {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "default_terms.list");

		return toXmlString();
	}

	public String getDefaultTerms(String messageType) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "default_terms.get");
		XmlBuilder messageTypeBuilder = builder.child("type");
		// messageType is passed to setText() as given, with no null check here.
		messageTypeBuilder.setText(messageType);

		return toXmlString();
	}
}
