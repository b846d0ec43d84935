/*
 * Each method builds an XML body with DefaultTermsRequest, posts it to the current baseUrl through
 * ApiClient, and reads the returned Document with XmlResponseParser. The two reads map
 * default_terms elements to DefaultTermsModel, and the update only validates the reply. The class
 * stands apart from BaseService, so each call writes out its own tags and no configuration check
 * runs.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.DefaultTermsModel;
import com.evvivel.client.request.DefaultTermsFields;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.api.xml.DefaultTermsRequest;

import java.util.List;

import org.w3c.dom.Document;

public class DefaultTermsServiceImpl implements DefaultTermsService {

    private final ApiClient transport;
    private final DefaultTermsRequest requestBuilder;
    private final XmlResponseParser parser;
    private String baseUrl;


    public DefaultTermsServiceImpl(String baseUrl,
                                   ApiClient transport,
                                   XmlResponseParser parser,
                                   DefaultTermsRequest requestBuilder) {

        this.transport = transport;
        this.requestBuilder = requestBuilder;
        this.parser = parser;
        this.baseUrl = baseUrl;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public DefaultTermsModel getDefaultTerms(String whichTerm) throws ApiException {
        // whichTerm goes unchanged to the request builder, which builds the body that selects the
        // term set.
        String xml = requestBuilder.getDefaultTerms(whichTerm);
        Document document = transport.postXml(baseUrl, xml);

        return parser.parseItem(document, "default_terms", DefaultTermsModel.class);
    }

    @Override
    public List<DefaultTermsModel> list() throws ApiException {
        String xml = requestBuilder.listDefaultTerms();
        Document document = transport.postXml(baseUrl, xml);

        // Returns a plain List, not a PagedList. default_terms fills the first tag slot and terms
        // the second, whereas getDefaultTerms uses default_terms as its single item tag.
        return parser.parseList(document, "default_terms", "terms", DefaultTermsModel.class);
    }

    @Override
    public void updateDefaultTerms(DefaultTermsFields request) throws ApiException {
        String xml = requestBuilder.updateDefaultTerms(request);
        Document document = transport.postXml(baseUrl, xml);

        // Nothing is returned; the response is only passed to validate.
        parser.validate(document);
    }
}
