/*
 * Recurring records and their line items over the shared base service. Create and the inherited
 * calls go through the base. The three line methods each build a request from the recurring id
 * plus a lines array or a line id. Each posts it with the base's transport to the current base URL
 * and passes the reply to validate, returning nothing. The builder is held both by the base and by
 * a RecurringRequest field.
 */
package com.evvivel.client.service;

import com.evvivel.client.api.xml.RecurringRequest;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.models.RecurringModel;
import com.evvivel.client.request.LineItem;
import com.evvivel.client.request.RecurringFields;
import com.evvivel.client.request.RecurringListRequest;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

import org.w3c.dom.Document;

/**
 * Recurring calls built over the shared base service. The line-item methods post a built
 * request and only hand the reply to validate.
 */
public class RecurringServiceImpl
    extends BaseService<RecurringFields, RecurringListRequest, RecurringModel>
    implements RecurringService {

  /**
   * Held with its concrete type so the recurring-specific request methods can be called.
   */
  private RecurringRequest recurringRequests;

  public RecurringServiceImpl(final String baseUrl, final ApiClient transport,
      final XmlResponseParser parser, final RecurringRequest recurringRequests) {
    // The builder goes to the base first, and the field below holds the same object.
    super(baseUrl, transport, parser, recurringRequests);
    this.recurringRequests = recurringRequests;
    // The plural, singular and id tags follow the pattern used by the other services.
    setTags("recurrings", "recurring", "recurring_id");
    setModelClass(RecurringModel.class);
  }

  @Override
  public int create(final RecurringFields request) throws ApiException {
    return super.create(request);
  }

  @Override
  public void deleteLine(final int recurringId, final int lineId)
      throws ApiException {
    // Both ids go to the builder as given.
    final String xml = recurringRequests.deleteRecurringLine(recurringId, lineId);
    final Document document = transport.postXml(baseUrl, xml);
    // Nothing is read back from the reply, so validate is its only use.
    parser.validate(document);
  }

  @Override
  public void updateLines(final int recurringId, final LineItem[] lines) throws ApiException {
    // The lines array goes to the builder unchanged, with no null or empty check here.
    final String xml = recurringRequests.updateRecurringLines(recurringId, lines);
    final Document document = transport.postXml(baseUrl, xml);
    parser.validate(document);
  }

  @Override
  public void addLines(final int recurringId, final LineItem[] lines) throws ApiException {
    // Same flow as updateLines. Only the builder method differs.
    final String xml = recurringRequests.addRecurringLines(recurringId, lines);
    final Document document = transport.postXml(baseUrl, xml);
    parser.validate(document);
  }

}
