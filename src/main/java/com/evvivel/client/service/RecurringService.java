package com.evvivel.client.service;

import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.RecurringModel;
import com.evvivel.client.request.LineItem;
import com.evvivel.client.request.RecurringFields;
import com.evvivel.client.request.RecurringListRequest;
import com.evvivel.client.response.ApiException;

/**
 * Recurring records plus their line items. Line-item calls return nothing.
 */
public interface RecurringService {


  void delete(int recurringId) throws ApiException;

  /**
   * Line items are passed as an array; the int names the recurring record they belong to.
   */
  void addLines(int recurringId, LineItem[] lineItems) throws ApiException;

  /**
   * Update a {@link RecurringModel}
   *
   * @param id * The primary identifier of the recurring.
   * @throws ApiException on failure
   */
  void update(int id, RecurringFields recurring) throws ApiException;

  void setBaseUrl(String baseUrl);

  void updateLines(int recurringId, LineItem[] lineItems) throws ApiException;

  /**
   * The line id is passed through unchanged. This layer does not check it against the lines of
   * the recurring record.
   */
  void deleteLine(int recurringId, int lineId) throws ApiException;

  RecurringModel get(int recurringId) throws ApiException;

  PagedList<RecurringModel> list(RecurringListRequest query) throws ApiException;

  int create(RecurringFields recurring) throws ApiException;
}
