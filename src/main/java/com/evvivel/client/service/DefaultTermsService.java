/*
 * Contract for default terms: fetch one term set by a String key, list all sets without paging,
 * and update from DefaultTermsFields; the base URL can be changed.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.DefaultTermsModel;
import com.evvivel.client.request.DefaultTermsFields;
import com.evvivel.client.response.ApiException;

import java.util.List;

public interface DefaultTermsService {

    void setBaseUrl(String baseUrl);

    DefaultTermsModel getDefaultTerms(String whichTerm) throws ApiException;

    List<DefaultTermsModel> list() throws ApiException;

    void updateDefaultTerms(DefaultTermsFields request) throws ApiException;
}
