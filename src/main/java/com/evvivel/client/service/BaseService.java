/*
 * Shared request, send and parse flow for the XML CRUD services. Each public operation asks the
 * CrudOperations builder for an XML body, posts it to baseUrl through ApiClient, and hands the
 * returned Document to XmlResponseParser. The constructor wires only these collaborators, so a
 * subclass must then call setTags and setModelClass. Every CRUD method first runs checkConfigured,
 * which throws IllegalStateException while any of the three tags or the model class is still null.
 * baseUrl is read on each call, so setBaseUrl affects later requests.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.BaseModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.BaseRequest;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.api.xml.CrudOperations;

import org.w3c.dom.Document;

abstract class BaseService<M extends BaseRequest, L extends BaseRequest, O extends BaseModel> {

    /**
     * modelClass and the three tags below steer the parser: listTag wraps the collection, modelTag
     * marks each item, and idTag holds the id that create returns.
     */
    protected Class<O> modelClass;
    protected String listTag;
    protected String modelTag;
    protected String idTag;

    protected String baseUrl;
    protected ApiClient transport;
    protected XmlResponseParser parser;
    protected CrudOperations<M, L> requestBuilder;

    public BaseService(String baseUrl, ApiClient transport, XmlResponseParser parser,
                       CrudOperations<M, L> requestBuilder) {

        this.baseUrl = baseUrl;
        this.transport = transport;
        this.parser = parser;
        this.requestBuilder = requestBuilder;
    }

    protected void setTags(String listTag, String modelTag, String idTag) {
        this.listTag = listTag;
        this.modelTag = modelTag;
        this.idTag = idTag;
    }

    /**
     * parsePagedList reads listTag as the container and each modelTag element as a modelClass
     * instance.
     */
    public PagedList<O> list(L request) throws ApiException {
        checkConfigured();

        String xml = requestBuilder.list(request);
        Document document = transport.postXml(baseUrl, xml);
        return parser.parsePagedList(document, listTag, modelTag, modelClass);
    }

    public O get(int id) throws ApiException {
        checkConfigured();

        String xml = requestBuilder.get(id);
        Document document = transport.postXml(baseUrl, xml);
        return parser.parseItem(document, modelTag, modelClass);
    }

    protected void setModelClass(Class<O> modelClass) {
        this.modelClass = modelClass;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    /**
     * Returns the new record's id, read as an int from the idTag element of the response.
     */
    public int create(M request) throws ApiException {
        checkConfigured();

        String xml = requestBuilder.create(request);
        Document document = transport.postXml(baseUrl, xml);
        return parser.getInt(document, idTag);
    }

    /**
     * Returns nothing; the response document is only passed to parser.validate, the same as in
     * delete.
     */
    public void update(int id, M request) throws ApiException {
        checkConfigured();

        String xml = requestBuilder.update(id, request);
        Document document = transport.postXml(baseUrl, xml);
        parser.validate(document);
    }

    public void delete(int id) throws ApiException {
        checkConfigured();

        String xml = requestBuilder.delete(id);
        Document document = transport.postXml(baseUrl, xml);
        parser.validate(document);
    }

    /**
     * Checks the four parser settings only; baseUrl, transport, parser and requestBuilder are not
     * tested here.
     */
    private void checkConfigured() {
        if (listTag == null || modelTag == null || idTag == null || modelClass == null) {
            throw new IllegalStateException("Need to set listTag, modelTag, idTag, and modelClass");
        }
    }
}
