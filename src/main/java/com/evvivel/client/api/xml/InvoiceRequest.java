/*
 * Builds the XML request strings for invoices: CRUD, PDF, email and snail-mail sending, adding,
 * updating and deleting lines, and generation from time report params. Id-only calls write
 * invoice_id at the top level. create and update share buildInvoice, with update writing
 * invoice_id inside invoice before the fields. The two send methods share buildInvoiceNotification
 * and the two line methods share buildInvoiceLines, each taking the method name as its first
 * argument, while generateInvoice assembles params, optional flags and a projects list.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.DatedFolderFilter;
import com.evvivel.client.request.InvoiceFields;
import com.evvivel.client.request.LineItem;
import com.evvivel.client.request.TimeReportParams;

import java.util.Map;

public class InvoiceRequest extends ApiRequest implements CrudOperations<InvoiceFields, DatedFolderFilter> {

	/**
	 * Writes the same invoice_id-only body as get and delete, differing only in the method name.
	 */
	public String getInvoicePdf(int invoiceId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "invoice.getPDF");
		builder.child("invoice_id").setText(String.valueOf(invoiceId));

		return toXmlString();
	}

	@Override
	public String delete(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "invoice.delete");
		builder.child("invoice_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String create(InvoiceFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "invoice.create");
		XmlBuilder invoiceBuilder = builder.child("invoice");

		return buildInvoice(invoiceBuilder, model);
	}

	@Override
	public String update(int objectId, InvoiceFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "invoice.update");
		XmlBuilder idBuilder = builder.child("invoice").child("invoice_id");
		idBuilder.setText(String.valueOf(objectId));
		XmlBuilder invoiceBuilder = idBuilder.parent();

		return buildInvoice(invoiceBuilder, model);
	}

	public String sendInvoiceBySnailMail(int invoiceId, String subject, String message) {
		return buildInvoiceNotification("invoice.sendBySnailMail", invoiceId, subject, message);
	}

	/**
	 * lines.update and lines.add build identical bodies through buildInvoiceLines, and the
	 * LineItem array is handed to XmlParamWriter.addLines as given.
	 */
	public String updateInvoiceLines(int invoiceId, LineItem[] lines) {
		return buildInvoiceLines("invoice.lines.update", invoiceId, lines);
	}

	/**
	 * The nested calls run innermost first: params, then contact ids, then lines, then gateways,
	 * each writer continuing from the builder the previous one returned. addGateways receives the
	 * whole model rather than a single getter's value.
	 */
	private String buildInvoice(XmlBuilder invoiceBuilder, InvoiceFields model) {
		XmlParamWriter.addGateways(XmlParamWriter.addLines(XmlParamWriter.addContactIds(XmlParamWriter.addFields(invoiceBuilder, model.getParams()),
				model.getContactIds()), model.getLines()), model);

		return toXmlString();
	}

	@Override
	public String get(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "invoice.get");
		builder.child("invoice_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String list(DatedFolderFilter model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "invoice.list");
		XmlParamWriter.addFields(builder, model.getParams());

		return toXmlString();
	}

	public String sendInvoiceByEmail(int invoiceId, String subject, String message) {
		return buildInvoiceNotification("invoice.sendByEmail", invoiceId, subject, message);
	}

	/**
	 * Shared by sendByEmail and sendBySnailMail, where only actionName differs. invoice_id is
	 * always written, and subject and message are each written only when non-null, in that order.
	 */
	private String buildInvoiceNotification(String actionName, int invoiceId, String subject, String message) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", actionName);
		XmlBuilder idBuilder = builder.child("invoice_id");
		idBuilder.setText(String.valueOf(invoiceId));
		XmlBuilder invoiceBuilder = idBuilder.parent();

		if (subject != null) {
			XmlBuilder subjectBuilder = invoiceBuilder.child("subject");
			// subject is already a non-null String here, so String.valueOf yields the same text.
			subjectBuilder.setText(String.valueOf(subject));
			// When a subject is written, message starts from what subjectBuilder.parent() returns;
			// otherwise it starts from invoiceBuilder.
			invoiceBuilder = subjectBuilder.parent();
		}

		if (message != null) {
			XmlBuilder messageBuilder = invoiceBuilder.child("message");
			messageBuilder.setText(String.valueOf(message));
			messageBuilder.parent();
		}

		return toXmlString();
	}

	public String addInvoiceLines(int invoiceId, LineItem[] newLines) {
		return buildInvoiceLines("invoice.lines.add", invoiceId, newLines);
	}

	/**
	 * Shared by lines.add and lines.update. The lines are written to the builder returned by
	 * idBuilder.parent(), after invoice_id.
	 */
	private String buildInvoiceLines(String actionName, int invoiceId, LineItem[] lines) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", actionName);
		XmlBuilder idBuilder = builder.child("invoice_id");
		idBuilder.setText(String.valueOf(invoiceId));
		XmlBuilder lineBuilder = idBuilder.parent();

		XmlParamWriter.addLines(lineBuilder, lines);

		return toXmlString();
	}

	public String generateInvoice(TimeReportParams request) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "invoice.generate");
		// The params go directly on the top-level builder. generateBuilder keeps the builder
		// addFields returns, which is the base for description_info and projects.
		XmlBuilder generateBuilder = XmlParamWriter.addFields(builder, request.getParams());
		Map<String, String> flags = request.getFlags();

		// getFlags() must not return null, since isEmpty() is called on it. When the map is
		// non-empty, the flags are written as fields inside description_info, and parent() of the
		// builder addFields returns becomes the base for projects.
		if (!flags.isEmpty()) {
			generateBuilder = XmlParamWriter.addFields(generateBuilder.child("description_info"), flags).parent();
		}

		int[] projectIds = request.getIds();

		// Both a null and an empty array skip the projects part, whereas ContractorRequest still
		// calls child("projects") for an empty array.
		if (projectIds != null && projectIds.length > 0) {
			XmlBuilder projectsBuilder = generateBuilder.child("projects");

			// Each id becomes projects/project/project_id, and two parent() calls climb from
			// project_id back to projects before the next id. For example, ids {3, 5} produce two
			// project elements with project_id 3 and 5.
			for (int projectId : projectIds) {
				XmlBuilder idBuilder = projectsBuilder.child("project").child("project_id");
				idBuilder.setText(String.valueOf(projectId));
				projectsBuilder = idBuilder.parent().parent();
			}
		}

		return toXmlString();
	}

	public String deleteInvoiceLine(int invoiceId, int invoiceLineId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "invoice.lines.delete");
		XmlBuilder idBuilder = builder.child("invoice_id");
		idBuilder.setText(String.valueOf(invoiceId));
		// line_id is added to the builder returned by idBuilder.parent(), so it follows invoice_id.
		XmlBuilder lineBuilder = idBuilder.parent().child("line_id");
		lineBuilder.setText(String.valueOf(invoiceLineId));

		return toXmlString();
	}
}
