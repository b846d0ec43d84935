package com.evvivel.client.service;

import com.evvivel.client.api.xml.CrudOperations;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.request.TimeEntryListRequest;
import com.evvivel.client.request.TimeEntryFields;
import com.evvivel.client.models.TimeEntryModel;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

/**
 * Only create is written here. The remaining TimeEntryService methods are inherited from the base
 * service, since this class is not abstract.
 */
public class TimeEntryServiceImpl
    extends BaseService<TimeEntryFields, TimeEntryListRequest, TimeEntryModel>
    implements TimeEntryService {

  public TimeEntryServiceImpl(final String baseUrl, final ApiClient transport,
      final XmlResponseParser parser, final CrudOperations operations) {
    super(baseUrl, transport, parser, operations);
    // Set after super(...) returns. The list tag is time_entries and the item tag is time_entry.
    setTags("time_entries", "time_entry", "time_entry_id");
    setModelClass(TimeEntryModel.class);
  }

  @Override
  public int create(TimeEntryFields newEntry) throws ApiException {
    // Delegates unchanged to the base create.
    return super.create(newEntry);
  }

}
