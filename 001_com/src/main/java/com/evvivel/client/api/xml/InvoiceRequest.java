package com.evvivel.client.api.xml;

import c.g.a.a_2;
import com.evvivel.client.request.DatedFolderFilter;
import com.evvivel.client.request.ExtendedInvoiceData;
import com.evvivel.client.request.LineItem;
import com.evvivel.client.request.TimeReportParams;

import java.util.Map;

public class InvoiceRequest extends ApiRequest implements CrudOperations<ExtendedInvoiceData, DatedFolderFilter> {

	public String getInvoicePdf(int invoiceId) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "invoice.getPDF");
		builder.b("invoice_id").d(String.valueOf(invoiceId));

		return toXmlString();
	}

	@Override
	public String delete(int objectId) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "invoice.delete");
		builder.b("invoice_id").d(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String create(ExtendedInvoiceData model) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "invoice.create");
		a_2 invoiceBuilder = builder.b("invoice");

		return buildInvoice(invoiceBuilder, model);
	}

	@Override
	public String update(int objectId, ExtendedInvoiceData model) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "invoice.update");
		a_2 idBuilder = builder.b("invoice").b("invoice_id");
		idBuilder.d(String.valueOf(objectId));
		a_2 invoiceBuilder = idBuilder.c();

		return buildInvoice(invoiceBuilder, model);
	}

	public String sendInvoiceBySnailMail(int invoiceId, String subject, String message) {
		return buildInvoiceNotification("invoice.sendBySnailMail", invoiceId, subject, message);
	}

	public String updateInvoiceLines(int invoiceId, LineItem[] lines) {
		return buildInvoiceLines("invoice.lines.update", invoiceId, lines);
	}

	private String buildInvoice(a_2 invoiceBuilder, ExtendedInvoiceData model) {
		// The order is fields, contact ids, lines, then gateways, each step writing to the builder
		// the previous one returned. addGateways also receives the whole model.
		XmlParamWriter.addGateways(XmlParamWriter.addLines(XmlParamWriter.addContactIds(XmlParamWriter.addFields(invoiceBuilder, model.getParams()),
				model.getIds()), model.getItems()), model);

		return toXmlString();
	}

	@Override
	public String get(int objectId) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "invoice.get");
		builder.b("invoice_id").d(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String list(DatedFolderFilter model) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "invoice.list");
		XmlParamWriter.addFields(builder, model.getParams());

		return toXmlString();
	}

	public String sendInvoiceByEmail(int invoiceId, String subject, String message) {
		return buildInvoiceNotification("invoice.sendByEmail", invoiceId, subject, message);
	}

	/**
	 * Shared by email and snail-mail sending. Subject and message are optional, and a null leaves
	 * that element out.
	 */
	private String buildInvoiceNotification(String actionName, int invoiceId, String subject, String message) {
		a_2 builder = createRequestBuilder();
		builder.a("method", actionName);
		a_2 idBuilder = builder.b("invoice_id");
		idBuilder.d(String.valueOf(invoiceId));
		a_2 invoiceBuilder = idBuilder.c();

		if (subject != null) {
			a_2 subjectBuilder = invoiceBuilder.b("subject");
			subjectBuilder.d(String.valueOf(subject));
			// When a subject is written, message starts from what subjectBuilder.c() returns;
			// otherwise it starts from invoiceBuilder.
			invoiceBuilder = subjectBuilder.c();
		}

		if (message != null) {
			a_2 messageBuilder = invoiceBuilder.b("message");
			messageBuilder.d(String.valueOf(message));
			messageBuilder.c();
		}

		return toXmlString();
	}

	public String addInvoiceLines(int invoiceId, LineItem[] newLines) {
		return buildInvoiceLines("invoice.lines.add", invoiceId, newLines);
	}

	/**
	 * Shared by lines.add and lines.update. The lines are written to the builder returned by
	 * idBuilder.c(), after invoice_id.
	 */
	private String buildInvoiceLines(String actionName, int invoiceId, LineItem[] lines) {
		a_2 builder = createRequestBuilder();
		builder.a("method", actionName);
		a_2 idBuilder = builder.b("invoice_id");
		idBuilder.d(String.valueOf(invoiceId));
		a_2 lineBuilder = idBuilder.c();

		XmlParamWriter.addLines(lineBuilder, lines);

		return toXmlString();
	}

	public String generateInvoice(TimeReportParams request) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "invoice.generate");
		a_2 generateBuilder = XmlParamWriter.addFields(builder, request.getParams());
		// getFlags() must not return null, since isEmpty() is called on it. An empty map writes no
		// description_info part.
		Map<String, String> flags = request.getFlags();

		if (!flags.isEmpty()) {
			generateBuilder = XmlParamWriter.addFields(generateBuilder.b("description_info"), flags).c();
		}

		int[] projectIds = request.getIds();

		// Both a null and an empty array skip the projects part, whereas ContractorRequest still
		// calls b("projects") for an empty array.
		if (projectIds != null && projectIds.length > 0) {
			a_2 projectsBuilder = generateBuilder.b("projects");

			for (int projectId : projectIds) {
				a_2 idBuilder = projectsBuilder.b("project").b("project_id");
				idBuilder.d(String.valueOf(projectId));
				projectsBuilder = idBuilder.c().c();
			}
		}

		return toXmlString();
	}

	public String deleteInvoiceLine(int invoiceId, int invoiceLineId) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "invoice.lines.delete");
		a_2 idBuilder = builder.b("invoice_id");
		idBuilder.d(String.valueOf(invoiceId));
		// line_id is added to the builder returned by idBuilder.c(), so it follows invoice_id.
		a_2 lineBuilder = idBuilder.c().b("line_id");
		lineBuilder.d(String.valueOf(invoiceLineId));

		return toXmlString();
	}
}
