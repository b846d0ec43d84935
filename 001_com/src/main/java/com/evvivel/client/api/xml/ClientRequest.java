package com.evvivel.client.api.xml;

import c.g.a.a_2;
import com.evvivel.client.request.PagedUpdatedFilter;
import com.evvivel.client.request.RecordListHolder;
import com.evvivel.client.request.RecordRequest;

import java.util.List;

/**
 * Create and update share buildClient, which writes the field params first and the contact records
 * after them.
 */
public class ClientRequest extends ApiRequest implements CrudOperations<RecordListHolder, PagedUpdatedFilter> {

	@Override
	public String delete(int objectId) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "client.delete");
		builder.b("client_id").d(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String create(RecordListHolder model) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "client.create");
		a_2 clientBuilder = builder.b("client");

		return buildClient(clientBuilder, model);
	}

	@Override
	public String update(int clientId, RecordListHolder model) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "client.update");
		a_2 idBuilder = builder.b("client").b("client_id");
		idBuilder.d(String.valueOf(clientId));
		a_2 clientBuilder = idBuilder.c();

		return buildClient(clientBuilder, model);
	}

	private String buildClient(a_2 clientBuilder, RecordListHolder model) {
		a_2 parent = XmlParamWriter.addFields(clientBuilder, model.getParams());

		List<RecordRequest> contacts = model.getRecords();

		// A null contact list writes nothing for contacts. An empty list still calls b("contacts")
		// once and then c().
		if (contacts != null) {
			a_2 contactsBuilder = parent.b("contacts");

			for (RecordRequest contact : contacts) {
				a_2 contactBuilder = contactsBuilder.b("contact");
				// Each contact continues from the builder addFields returns. What c() returns
				// becomes the base for the next contact's b("contact").
				parent = XmlParamWriter.addFields(contactBuilder, contact.getParams());
				contactsBuilder = parent.c();
			}

			// Runs once after the loop, including when the list is empty.
			contactsBuilder.c();
		}

		return toXmlString();
	}

	@Override
	public String get(int objectId) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "client.get");
		builder.b("client_id").d(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String list(PagedUpdatedFilter model) {
		a_2 builder = createRequestBuilder();
		builder.a("method", "client.list");
		XmlParamWriter.addFields(builder, model.getParams());

		return toXmlString();
	}

	
}
