/*
 * Builds the XML request strings for item calls. Each method writes the method name on a builder
 * from createRequestBuilder, then an item_id, an item element or the list params, and returns
 * toXmlString(). get and delete put item_id straight on the top-level builder, update nests it
 * inside item together with the fields, and list puts its filter params on the top level.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.ItemFields;
import com.evvivel.client.request.PagedFolderFilter;

public class ItemRequest extends ApiRequest implements CrudOperations<ItemFields, PagedFolderFilter> {

	@Override
	public String delete(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "item.delete");
		builder.child("item_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String create(ItemFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "item.create");
		// create writes no item_id; the fields alone fill the new item element.
		XmlBuilder itemBuilder = builder.child("item");
		XmlParamWriter.addFields(itemBuilder, model.getParams());

		return toXmlString();
	}

	@Override
	public String update(int objectId, ItemFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "item.update");
		XmlBuilder idBuilder = builder.child("item").child("item_id");
		idBuilder.setText(String.valueOf(objectId));
		XmlBuilder itemBuilder = idBuilder.parent();
		// The item fields go to the builder returned by idBuilder.parent(), after item_id.
		XmlParamWriter.addFields(itemBuilder, model.getParams());

		return toXmlString();
	}

	@Override
	public String get(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "item.get");
		// String.valueOf writes the id as given, so zero or a negative id such as -1 is sent as
		// "-1".
		builder.child("item_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String list(PagedFolderFilter model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "item.list");
		XmlParamWriter.addFields(builder, model.getParams());

		return toXmlString();
	}

	
}
