/*
 * Read-only service contract for languages: a base URL setter and one paged listing call taking a
 * LanguageListRequest.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.LanguageModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.LanguageListRequest;
import com.evvivel.client.response.ApiException;

public interface LanguageService {

    void setBaseUrl(String baseUrl);

    PagedList<LanguageModel> listLanguages(LanguageListRequest request) throws ApiException;
}
