/*
 * Estimate service built on BaseService. list, get, update, delete and setBaseUrl come straight
 * from the base class and satisfy those interface methods, while create is overridden only to
 * delegate to it. The constructor sets the estimates, estimate and estimate_id tags and
 * EstimateModel as the model class, so the base checks pass. The extra actions post their XML
 * directly and skip the base configuration check.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.EstimateModel;
import com.evvivel.client.request.FolderRequest;
import com.evvivel.client.request.EstimateFields;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.api.xml.EstimateRequest;

import org.w3c.dom.Document;

public class EstimateServiceImpl
        extends BaseService<EstimateFields, FolderRequest, EstimateModel>
        implements EstimateService {

    /**
     * The same object as the inherited requestBuilder, kept under its own type so that
     * estimate-only builders such as acceptEstimate can be called.
     */
    private EstimateRequest estimateRequests;

    public EstimateServiceImpl(String baseUrl,
                               ApiClient transport,
                               XmlResponseParser parser,
                               EstimateRequest estimateRequests) {

        super(baseUrl, transport, parser, estimateRequests);

        this.estimateRequests = estimateRequests;

        setTags("estimates", "estimate", "estimate_id");
        setModelClass(EstimateModel.class);
    }

    @Override
    public int create(EstimateFields estimate) throws ApiException {
        return super.create(estimate);
    }

    @Override
    public void accept(int estimateId) throws ApiException {
        String xml = estimateRequests.acceptEstimate(estimateId);
        Document document = transport.postXml(baseUrl, xml);
        parser.validate(document);
    }

    @Override
    public byte[] downloadPdf(int estimateId) throws ApiException {
        String xml = estimateRequests.getEstimatePdf(estimateId);
        // The response body is returned as bytes without passing through the parser.
        return transport.postForBytes(baseUrl, xml).getBody();
    }

    @Override
    public void markAsSent(int estimateId) throws ApiException {
        String xml = estimateRequests.markEstimateAsSent(estimateId);
        Document document = transport.postXml(baseUrl, xml);
        parser.validate(document);
    }

    @Override
    public void sendByEmail(int estimateId, String subject, String message) throws ApiException {
        String xml = estimateRequests.sendEstimateByEmail(estimateId, subject, message);
        Document document = transport.postXml(baseUrl, xml);
        parser.validate(document);
    }

}
