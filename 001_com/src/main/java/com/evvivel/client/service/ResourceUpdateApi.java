package com.evvivel.client.service;

/**
 * Declares no methods, so code holding this type cannot call updateResource or setBaseUrl.
 */
public interface ResourceUpdateApi {
}
