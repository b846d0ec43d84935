/*
 * Builds the XML request strings for estimates. The id-only actions (accept, PDF, mark as sent,
 * delete and get) all go through sendEstimateAction, which writes just estimate_id under the given
 * method name. create and update share buildEstimate, and update writes estimate_id inside
 * estimate and returns to estimate with parent() before the fields. sendEstimateByEmail adds an
 * optional subject and message after the id.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.FolderRequest;
import com.evvivel.client.request.EstimateFields;

public class EstimateRequest extends ApiRequest implements CrudOperations<EstimateFields, FolderRequest> {

	public String acceptEstimate(int estimateId) {
		return sendEstimateAction("estimate.accept", estimateId);
	}

	public String getEstimatePdf(int estimateId) {
		return sendEstimateAction("estimate.getPDF", estimateId);
	}

	public String markEstimateAsSent(int estimateId) {
		return sendEstimateAction("estimate.markAsSent", estimateId);
	}

	@Override
	public String delete(int objectId) {
		return sendEstimateAction("estimate.delete", objectId);
	}

	@Override
	public String create(EstimateFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "estimate.create");
		XmlBuilder estimateBuilder = builder.child("estimate");

		return buildEstimate(estimateBuilder, model);
	}

	@Override
	public String update(int objectId, EstimateFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "estimate.update");
		XmlBuilder idBuilder = builder.child("estimate").child("estimate_id");
		idBuilder.setText(String.valueOf(objectId));
		XmlBuilder estimateBuilder = idBuilder.parent();

		return buildEstimate(estimateBuilder, model);
	}

	/**
	 * Chains three writers, so each XmlParamWriter call receives the builder returned by the
	 * previous one. The output order is therefore params, then contact ids, then lines, and
	 * changing the nesting changes the element order in the request.
	 */
	private String buildEstimate(XmlBuilder estimateBulder, EstimateFields data) {
		XmlParamWriter.addLines(XmlParamWriter.addContactIds(XmlParamWriter.addFields(estimateBulder, data.getParams()), data.getContactIds()),
				data.getLines());

		return toXmlString();
	}

	@Override
	public String get(int objectId) {
		return sendEstimateAction("estimate.get", objectId);
	}

	@Override
	public String list(FolderRequest model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "estimate.list");
		XmlParamWriter.addFields(builder, model.getParams());

		return toXmlString();
	}

	public String sendEstimateByEmail(int estimateId, String subject, String message) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "estimate.sendByEmail");
		XmlBuilder idBuilder = builder.child("estimate_id");
		idBuilder.setText(String.valueOf(estimateId));
		XmlBuilder estimateBuilder = idBuilder.parent();

		// A null subject or message leaves that element out entirely, while an empty string still
		// calls child(). Both elements are added to the builder idBuilder.parent() returned, so
		// they follow estimate_id.
		if (subject != null) {
			XmlBuilder subjectBuilder = estimateBuilder.child("subject");
			subjectBuilder.setText(subject);
			subjectBuilder.parent();
		}

		if (message != null) {
			XmlBuilder messageBuilder = estimateBuilder.child("message");
			messageBuilder.setText(message);
			messageBuilder.parent();
		}

		return toXmlString();
	}

	/**
	 * actionName is written unchanged as the method value. For example, "estimate.accept" with id
	 * 7 gives method estimate.accept and estimate_id 7.
	 */
	private String sendEstimateAction(String actionName, int estimateId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", actionName);
		builder.child("estimate_id").setText(String.valueOf(estimateId));

		return toXmlString();
	}
}
