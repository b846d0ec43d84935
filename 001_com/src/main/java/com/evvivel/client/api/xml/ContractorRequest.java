package com.evvivel.client.api.xml;

import c.g.a.a_2;
import com.evvivel.client.request.IdListRequest;
import com.evvivel.client.request.PagedOnlyRequest;

public class ContractorRequest extends ApiRequest implements CrudOperations<IdListRequest, PagedOnlyRequest> {

	@Override
	public String delete(int objectId) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "contractor.delete");
		builder.b("contractor_id").d(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String create(IdListRequest model) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "contractor.create");
		a_2 contractorBuilder = builder.b("contractor");

		return buildContractor(contractorBuilder, model);
	}

	@Override
	public String update(int objectId, IdListRequest model) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "contractor.update");
		a_2 idBuilder = builder.b("contractor").b("contractor_id");
		idBuilder.d(String.valueOf(objectId));
		a_2 contractorBuilder = idBuilder.c();

		return buildContractor(contractorBuilder, model);
	}

	/**
	 * Writes the field params, then one project/project_id pair per id, in array order.
	 */
	private String buildContractor(a_2 contractorBuilder, IdListRequest model) {
		a_2 parent = XmlParamWriter.addFields(contractorBuilder, model.getParams());

		int[] ids = model.getIds();

		// Null ids skip the projects part. Duplicate ids are written as given.
		if (ids != null) {
			a_2 projectsBuilder = parent.b("projects");

			for (int i : ids) {
				a_2 idBuilder = projectsBuilder.b("project").b("project_id");
				idBuilder.d(String.valueOf(i));
				// Two c() calls follow the two b() calls above, and the result is the base for the
				// next b("project").
				projectsBuilder = idBuilder.c().c();
			}
		}

		return toXmlString();
	}

	@Override
	public String get(int objectId) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "contractor.get");
		builder.b("contractor_id").d(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String list(PagedOnlyRequest model) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "contractor.list");
		XmlParamWriter.addFields(builder, model.getParams());

		return toXmlString();
	}

	
}
