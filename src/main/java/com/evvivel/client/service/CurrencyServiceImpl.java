/*
 * Lists currencies by building the XML body with CurrencyRequest, posting it to the current
 * baseUrl through ApiClient, and parsing the reply into a PagedList of CurrencyModel. It does not
 * extend BaseService, so its tags are written inline and no configuration check runs first.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.CurrencyModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.CurrencyListRequest;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.api.xml.CurrencyRequest;

import org.w3c.dom.Document;

public class CurrencyServiceImpl implements CurrencyService {

    /**
     * Not final so that setBaseUrl can redirect later calls.
     */
    private String baseUrl;
    private final ApiClient transport;
    private final CurrencyRequest requestBuilder;
    private final XmlResponseParser parser;


    public CurrencyServiceImpl(String baseUrl,
                               ApiClient transport,
                               XmlResponseParser parser,
                               CurrencyRequest requestBuilder) {

        this.baseUrl = baseUrl;
        this.transport = transport;
        this.requestBuilder = requestBuilder;
        this.parser = parser;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public PagedList<CurrencyModel> listCurrencies(CurrencyListRequest request) throws ApiException {
        String xml = requestBuilder.listCurrencies(request);
        Document document = transport.postXml(baseUrl, xml);

        // currencies is the container tag and currency the item tag, in the same argument order
        // BaseService uses for listTag and modelTag.
        return parser.parsePagedList(document, "currencies", "currency", CurrencyModel.class);
    }
}
