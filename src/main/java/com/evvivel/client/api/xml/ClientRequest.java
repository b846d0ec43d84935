/*
 * Builds the XML request strings for client operations, with create and update sharing
 * buildClient. buildClient writes the client's own params and then a contacts element holding one
 * contact element per ContactFields entry, each filled from that contact's params. update first
 * writes client_id inside client and then climbs back with parent(), so the remaining fields
 * become siblings of the id.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.PagedUpdatedFilter;
import com.evvivel.client.request.ClientFields;
import com.evvivel.client.request.ContactFields;

import java.util.List;

public class ClientRequest extends ApiRequest implements CrudOperations<ClientFields, PagedUpdatedFilter> {

	@Override
	public String delete(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "client.delete");
		builder.child("client_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String create(ClientFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "client.create");
		XmlBuilder clientBuilder = builder.child("client");

		return buildClient(clientBuilder, model);
	}

	@Override
	public String update(int clientId, ClientFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "client.update");
		XmlBuilder idBuilder = builder.child("client").child("client_id");
		idBuilder.setText(String.valueOf(clientId));
		XmlBuilder clientBuilder = idBuilder.parent();

		return buildClient(clientBuilder, model);
	}

	/**
	 * Takes the builder that sits on the client element. The client params go in first, so
	 * contacts come after them, and the builder returned by addFields is the base for the contacts
	 * element.
	 */
	private String buildClient(XmlBuilder clientBuilder, ClientFields model) {
		XmlBuilder parent = XmlParamWriter.addFields(clientBuilder, model.getParams());

		List<ContactFields> contacts = model.getContacts();

		// A null contact list writes nothing for contacts. An empty list still calls child("contacts")
		// once and then parent().
		if (contacts != null) {
			XmlBuilder contactsBuilder = parent.child("contacts");

			for (ContactFields contact : contacts) {
				XmlBuilder contactBuilder = contactsBuilder.child("contact");
				// Each contact continues from the builder addFields returns. What parent() returns
				// becomes the base for the next contact's child("contact").
				parent = XmlParamWriter.addFields(contactBuilder, contact.getParams());
				// Example with two contacts: contact one is filled, parent() of the builder
				// addFields returned becomes contactsBuilder, and contact two is then opened with
				// child("contact") on that builder.
				contactsBuilder = parent.parent();
			}

			contactsBuilder.parent();
		}

		return toXmlString();
	}

	@Override
	public String get(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "client.get");
		builder.child("client_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String list(PagedUpdatedFilter model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "client.list");
		XmlParamWriter.addFields(builder, model.getParams());

		return toXmlString();
	}

	
}
