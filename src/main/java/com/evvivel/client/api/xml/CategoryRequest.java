/*
 * Builds the XML request strings for category operations. Each method starts with
 * createRequestBuilder(), stores the API method name under the "method" key with put, adds the id
 * or fields as child elements, and returns toXmlString(). Fields come from the model's getParams()
 * and are written by XmlParamWriter.addFields. get and delete send only category_id at the top
 * level, while create and update put their fields inside a category element.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;
import com.evvivel.client.request.PagedRequest;
import com.evvivel.client.request.CategoryFields;

public class CategoryRequest extends ApiRequest implements CrudOperations<CategoryFields, PagedRequest> {

	@Override
	public String delete(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "category.delete");
		// The int id is written as decimal text, so 42 becomes "42". There is no range check, so 0
		// and negative ids are sent as given.
		builder.child("category_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String create(CategoryFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "category.create");
		XmlBuilder categoryBuilder = builder.child("category");
		XmlParamWriter.addFields(categoryBuilder, model.getParams());

		return toXmlString();
	}

	@Override
	public String update(int objectId, CategoryFields model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "category.update");
		// The fields go to the builder returned by idBuilder.parent(), not to idBuilder, so they follow
		// category_id.
		XmlBuilder idBuilder = builder.child("category").child("category_id");
		idBuilder.setText(String.valueOf(objectId));
		XmlBuilder categoryBuilder = idBuilder.parent();
		XmlParamWriter.addFields(categoryBuilder, model.getParams());

		return toXmlString();
	}

	@Override
	public String get(int objectId) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "category.get");
		builder.child("category_id").setText(String.valueOf(objectId));

		return toXmlString();
	}

	@Override
	public String list(PagedRequest model) {
		XmlBuilder builder = createRequestBuilder();
		builder.put("method", "category.list");
		// The list filters go on the top-level builder itself, whereas create writes its fields
		// through child("category").
		XmlParamWriter.addFields(builder, model.getParams());

		return toXmlString();
	}

	
}
