/*
 * Contract for estimates: the CRUD calls plus estimate actions, namely accepting, marking as sent,
 * emailing with a subject and message, and downloading a PDF as raw bytes. create returns the new
 * estimate's id, and list pages through a FolderRequest.
 */
package com.evvivel.client.service;

import com.evvivel.client.models.EstimateModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.FolderRequest;
import com.evvivel.client.request.EstimateFields;
import com.evvivel.client.response.ApiException;

public interface EstimateService {

    int create(EstimateFields estimate) throws ApiException;
    PagedList<EstimateModel> list(FolderRequest request) throws ApiException;
    void delete(int estimateId) throws ApiException;
    void update(int id, EstimateFields data) throws ApiException;
    void setBaseUrl(String baseUrl);

    void accept(int estimateId) throws ApiException;
    byte[] downloadPdf(int estimateId) throws ApiException;
    void markAsSent(int estimateId) throws ApiException;

    EstimateModel get(int estimateId) throws ApiException;

    void sendByEmail(int estimateId, String subject, String message) throws ApiException;
}
