package com.evvivel.client.service;

import com.evvivel.client.api.xml.CrudOperations;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.models.CategoryModel;
import com.evvivel.client.request.CategoryFields;
import com.evvivel.client.request.PagedRequest;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

/**
 * Only create is written here. The remaining CategoryService methods are inherited from the base
 * service, since this class is not abstract.
 */
public class CategoryServiceImpl
    extends BaseService<CategoryFields, PagedRequest, CategoryModel> implements CategoryService {

  public CategoryServiceImpl(final String baseUrl, final ApiClient transport,
      final XmlResponseParser parser, final CrudOperations operations) {
    super(baseUrl, transport, parser, operations);
    // Set after super(...) returns, so the base constructor runs before these tags exist.
    setTags("categories", "category", "category_id");
    setModelClass(CategoryModel.class);
  }

  @Override
  public int create(final CategoryFields category) throws ApiException {
    // Delegates unchanged to the base create.
    return super.create(category);
  }
}
