package com.evvivel.client.service;

import com.evvivel.client.models.PagedList;
import com.evvivel.client.request.TimeEntryListRequest;
import com.evvivel.client.request.TimeEntryFields;
import com.evvivel.client.models.TimeEntryModel;
import com.evvivel.client.response.ApiException;

/**
 * CRUD for time entries. Listing takes a TimeEntryListRequest rather than a generic paged request.
 */
public interface TimeEntryService {

  void delete(final int id) throws ApiException;

  /**
   * Update a time entry
   *
   * @param newEntry *                   The record you wish to update.
   */
  void update(int timeEntryId, TimeEntryFields newEntry) throws ApiException;

  void setBaseUrl(final String baseUrl);

  TimeEntryModel get(int timeEntryId) throws ApiException;

  PagedList<TimeEntryModel> list(TimeEntryListRequest query) throws ApiException;

  /**
   * Takes the same TimeEntryFields type as update.
   */
  int create(TimeEntryFields newEntry) throws ApiException;

}
