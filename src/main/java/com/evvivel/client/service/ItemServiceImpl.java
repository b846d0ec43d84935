/*
 * Exposes item CRUD by binding BaseService to the "items", "item" and "item_id" tags and to
 * ItemModel. List, get, update and delete come straight from the inherited methods, whose
 * signatures already match ItemService.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.ItemModel;
import com.evvivel.client.request.ItemFields;
import com.evvivel.client.request.PagedFolderFilter;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.api.xml.CrudOperations;

/**
 * Only sets tags and model class. All behaviour is inherited from BaseService.
 */
public class ItemServiceImpl extends BaseService<ItemFields, PagedFolderFilter, ItemModel> implements ItemService {

    public ItemServiceImpl(String baseUrl,
                           ApiClient transport,
                           XmlResponseParser parser,
                           CrudOperations requestBuilder) {

        // The base constructor stores baseUrl, transport, parser and builder before the tags are
        // set.
        super(baseUrl, transport, parser, requestBuilder);

        // Without these calls every inherited operation throws IllegalStateException.
        setTags("items", "item", "item_id");
        setModelClass(ItemModel.class);
    }

    @Override
    public int create(ItemFields request) throws ApiException {
        // BaseService.create checks the configuration, posts the built XML and returns the int
        // read from the "item_id" element.
        return super.create(request);
    }
}
