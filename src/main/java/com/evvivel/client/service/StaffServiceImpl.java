/*
 * Staff calls over the shared base service. The constructor passes the builder to the base and
 * keeps it typed as StaffRequest. current and listStaff use that field with the base's transport,
 * base URL and parser. current parses one item under staff. listStaff parses a paged list of
 * member elements inside staff_members.
 */
package com.evvivel.client.service;

import com.evvivel.client.api.xml.StaffRequest;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.StaffModel;
import com.evvivel.client.request.StaffFields;
import com.evvivel.client.request.OrderedPagedRequest;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

import org.w3c.dom.Document;

public class StaffServiceImpl
    extends BaseService<StaffFields, OrderedPagedRequest, StaffModel> implements StaffService {

  private StaffRequest staffRequests;

  public StaffServiceImpl(final String baseUrl, final ApiClient transport,
      final XmlResponseParser parser, final StaffRequest staffRequests) {
    super(baseUrl, transport, parser, staffRequests);
    this.staffRequests = staffRequests;
    // The plural and singular tags are both "staff", unlike in the other services.
    setTags("staff", "staff", "staff_id");
    setModelClass(StaffModel.class);
  }

  @Override
  public int create(final StaffFields staff) throws ApiException {
    return super.create(staff);
  }

  @Override
  public StaffModel current() throws ApiException {
    final String xml = staffRequests.getCurrentStaff();
    final Document document = transport.postXml(baseUrl, xml);
    return parser.parseItem(document, "staff", StaffModel.class);
  }

  @Override
  public PagedList<StaffModel> listStaff(final OrderedPagedRequest query)
      throws ApiException {
    final String xml = staffRequests.list(query);
    final Document document = transport.postXml(baseUrl, xml);
    // The container and element names here differ from the tags set in the constructor.
    return parser.parsePagedList(document, "staff_members", "member", StaffModel.class);
  }

}
