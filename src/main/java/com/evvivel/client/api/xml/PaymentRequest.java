/*
 * Builds the XML request strings for payment calls. Each method starts from createRequestBuilder,
 * writes the method name and then a payment_id, a payment element or the list params, and returns
 * toXmlString(), which reads the builder state kept by the inherited ApiRequest. No helper is
 * shared here; each method repeats the start, write and return steps itself.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.PaymentFields;
import com.evvivel.client.request.InvoicePagedRequest;
import com.evvivel.client.request.PaymentUpdateFields;

/**
 * Create and update take different model types.
 */
public class PaymentRequest extends ApiRequest {
	public String createPayment(PaymentFields request) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "payment.create");
		// The payment element returned by child() goes straight to addFields, with no payment_id
		// in it.
		XmlParamWriter.addFields(builder.child("payment"), request.getParams());

		return toXmlString();
	}

	/**
	 * Delete and get write payment_id straight on the top-level builder, while update reaches it
	 * through child("payment").
	 */
	public String deletePayment(int paymentId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "payment.delete");
		XmlBuilder paymentIdBuilder = builder.child("payment_id");
		paymentIdBuilder.setText(String.valueOf(paymentId));

		return toXmlString();
	}

	public String updatePayment(int paymentId, PaymentUpdateFields paymentRequest) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "payment.update");
		XmlBuilder idBuilder = builder.child("payment").child("payment_id");
		idBuilder.setText(String.valueOf(paymentId));
		// The fields are added after payment_id inside the same payment element, so the id comes
		// first.
		XmlBuilder paymentBuilder = idBuilder.parent();
		XmlParamWriter.addFields(paymentBuilder, paymentRequest.getParams());

		return toXmlString();
	}

	public String getPayment(int paymentId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "payment.get");
		XmlBuilder paymentIdBuilder = builder.child("payment_id");
		paymentIdBuilder.setText(String.valueOf(paymentId));

		return toXmlString();
	}

	public String listPayments(InvoicePagedRequest request) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "payment.list");
		// The list params go on the top-level builder beside the method, not inside a payment
		// element.
		XmlParamWriter.addFields(builder, request.getParams());

		return toXmlString();
	}
}
