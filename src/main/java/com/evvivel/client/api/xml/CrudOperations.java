/*
 * Shared CRUD contract: create and update take one fields model, list takes a filter model, and
 * get and delete take an int id.
 */
package com.evvivel.client.api.xml;

import com.evvivel.client.request.BaseRequest;

public interface CrudOperations<CreateRequestModel extends BaseRequest, ListRequestModel extends BaseRequest> {

	String create(CreateRequestModel model);

	String update(int id, CreateRequestModel model);

	String get(int id);

	String list(ListRequestModel model);

	String delete(int id);
}
