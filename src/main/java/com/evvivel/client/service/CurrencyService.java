/*
 * Read-only service contract for currencies: a base URL setter and one paged listing call,
 * implemented by CurrencyServiceImpl.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.CurrencyModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.CurrencyListRequest;
import com.evvivel.client.response.ApiException;

public interface CurrencyService {

    void setBaseUrl(String baseUrl);

    PagedList<CurrencyModel> listCurrencies(CurrencyListRequest request) throws ApiException;
}
