/*
 * Builds XML request strings for expense API calls. Each method starts a request with
 * createRequestBuilder, sets its method attribute, adds elements, and returns toXmlString. Create
 * and update put params inside an expense element. Get and delete put expense_id directly under
 * request, and list puts its filter params there. invoiceExpenses wraps each id in its own expense
 * element.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.DatedFolderRequest;
import com.evvivel.client.request.ExpenseFields;

public class ExpenseRequest extends ApiRequest implements CrudOperations<ExpenseFields, DatedFolderRequest> {

	@Override
	public String delete(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "expense.delete");
		// Unlike create and update, the id has no expense wrapper here.
		builder.child("expense_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String create(ExpenseFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "expense.create");
		XmlBuilder expenseBuilder = builder.child("expense");
		XmlParamWriter.addFields(expenseBuilder, model.getParams());

		return toXmlString();
	}

	@Override
	public String update(int objectId, ExpenseFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "expense.update");
		// expense_id is written first inside expense, and parent() steps back so the params become
		// its siblings.
		XmlBuilder idBuilder = builder.child("expense").child("expense_id");
		idBuilder.setText(String.valueOf(objectId));
		XmlBuilder expenseBuilder = idBuilder.parent();
		XmlParamWriter.addFields(expenseBuilder, model.getParams());

		return toXmlString();
	}

	@Override
	public String get(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "expense.get");
		builder.child("expense_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String list(DatedFolderRequest model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "expense.list");
		// Filters go straight under request, with no expense wrapper.
		XmlParamWriter.addFields(builder, model.getParams());

		return toXmlString();
	}

	/**
	 * A null array adds no expenses part. An empty array still calls child("expenses") and then parent().
	 * Ids are written in array order, with duplicates kept.
	 */
	public String invoiceExpenses(int[] expenseIds) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "expense.invoice");

		if (expenseIds != null) {
			XmlBuilder expensesBuilder = builder.child("expenses");

			for (int expenseId : expenseIds) {
				// For the ids {3, 3}, this writes two expense elements, each holding expense_id 3.
				XmlBuilder idBuilder = expensesBuilder.child("expense").child("expense_id");
				idBuilder.setText(String.valueOf(expenseId));
				// Two parent() calls follow the two child() calls, and the result becomes the base for the
				// next child("expense").
				expensesBuilder = idBuilder.parent().parent();
			}

			expensesBuilder.parent();
		}

		return toXmlString();
	}
}
