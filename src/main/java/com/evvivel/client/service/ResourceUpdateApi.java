package com.evvivel.client.service;

/**
 * Declares no methods, so code holding this type cannot call getUpdatedResources or setBaseUrl.
 */
public interface ResourceUpdateApi {
}
