/*
 * Contract for items: create returning an id, paged listing by PagedFolderFilter, get, update and
 * delete by item_id, and a base URL setter; these signatures match BaseService's generic CRUD
 * methods.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.ItemModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.ItemFields;
import com.evvivel.client.request.PagedFolderFilter;
import com.evvivel.client.response.ApiException;

public interface ItemService {

    int create(ItemFields request) throws ApiException;
    PagedList<ItemModel> list(PagedFolderFilter pageRequest) throws ApiException;
    void setBaseUrl(String baseUrl);

    void delete(int item_id) throws ApiException;

    void update(int item_id, ItemFields request) throws ApiException;

    ItemModel get(int item_id) throws ApiException;
}
