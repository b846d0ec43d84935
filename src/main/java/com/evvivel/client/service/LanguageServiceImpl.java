/*
 * Lists languages. LanguageRequest builds the request XML, ApiClient posts it to the current
 * baseUrl, and XmlResponseParser turns the reply into a PagedList of LanguageModel. Only baseUrl
 * can change after construction.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.LanguageModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.LanguageListRequest;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.api.xml.LanguageRequest;

import org.w3c.dom.Document;

/**
 * Independent of BaseService, so no configuration check runs. The tags are fixed inside
 * listLanguages.
 */
public class LanguageServiceImpl implements LanguageService {

    /**
     * Mutable so that setBaseUrl affects later requests.
     */
    private String baseUrl;
    private final ApiClient transport;
    /**
     * Builds the request XML for listLanguages and is fixed at construction.
     */
    private final LanguageRequest languageRequests;
    private final XmlResponseParser parser;


    public LanguageServiceImpl(String baseUrl,
                               ApiClient transport,
                               XmlResponseParser parser,
                               LanguageRequest languageRequests) {

        this.baseUrl = baseUrl;
        this.transport = transport;
        this.languageRequests = languageRequests;
        this.parser = parser;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        // Takes effect from the next postXml call on.
        this.baseUrl = baseUrl;
    }

    @Override
    public PagedList<LanguageModel> listLanguages(LanguageListRequest request) throws ApiException {
        // The request goes to the builder unchanged, with no checking in this class.
        String xml = languageRequests.listLanguages(request);
        // Any ApiException raised while posting or parsing reaches the caller as is.
        Document document = transport.postXml(baseUrl, xml);

        // Entries come from "language" elements under "languages".
        return parser.parsePagedList(document, "languages", "language", LanguageModel.class);
    }
}
