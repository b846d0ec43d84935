package com.evvivel.client.service;

/**
 * Declares no methods, so code holding this type cannot call updateResource or setAuthToken.
 */
public interface ResourceUpdateApi {
}
