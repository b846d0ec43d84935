/*
 * Builds the XML request strings for contractor calls. Each public method starts a request with
 * createRequestBuilder, writes the method name and then an id or the contractor fields, and
 * returns toXmlString(). create and update share buildContractor and differ only in where it
 * starts: a new contractor element, or the contractor element that already holds contractor_id.
 * toXmlString takes no builder, so its result comes from state kept by the inherited ApiRequest,
 * and every child() and setText() call must run before it.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.ContractorFields;
import com.evvivel.client.request.PagedOnlyRequest;

public class ContractorRequest extends ApiRequest implements CrudOperations<ContractorFields, PagedOnlyRequest> {

	@Override
	public String delete(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "contractor.delete");
		builder.child("contractor_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String create(ContractorFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "contractor.create");
		XmlBuilder contractorBuilder = builder.child("contractor");

		return buildContractor(contractorBuilder, model);
	}

	@Override
	public String update(int objectId, ContractorFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "contractor.update");
		XmlBuilder idBuilder = builder.child("contractor").child("contractor_id");
		idBuilder.setText(String.valueOf(objectId));
		// parent() of contractor_id hands back the contractor builder, so the fields and projects
		// go beside the id rather than inside it.
		XmlBuilder contractorBuilder = idBuilder.parent();

		return buildContractor(contractorBuilder, model);
	}

	/**
	 * Writes the field params, then one project/project_id pair per id, in array order.
	 */
	private String buildContractor(XmlBuilder contractorBuilder, ContractorFields model) {
		// addFields returns the builder the projects element is attached to, so projects come
		// after all field params.
		XmlBuilder parent = XmlParamWriter.addFields(contractorBuilder, model.getParams());

		int[] ids = model.getProjectIds();

		// Null ids skip the projects part. Duplicate ids are written as given.
		if (ids != null) {
			XmlBuilder projectsBuilder = parent.child("projects");

			// For example, ids {4, 9} give two project elements holding project_id 4, then 9.
			for (int i : ids) {
				XmlBuilder idBuilder = projectsBuilder.child("project").child("project_id");
				idBuilder.setText(String.valueOf(i));
				// Two parent() calls follow the two child() calls above, and the result is the base for the
				// next child("project").
				projectsBuilder = idBuilder.parent().parent();
			}
		}

		return toXmlString();
	}

	@Override
	public String get(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "contractor.get");
		builder.child("contractor_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String list(PagedOnlyRequest model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "contractor.list");
		XmlParamWriter.addFields(builder, model.getParams());

		return toXmlString();
	}

	
}
