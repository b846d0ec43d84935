package com.evvivel.client.service;

import com.evvivel.client.api.xml.ReportRequest;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.models.ClientReportModel;
import com.evvivel.client.models.EstimateReportModel;
import com.evvivel.client.models.ExpenseReportModel;
import com.evvivel.client.models.InvoiceReportModel;
import com.evvivel.client.models.ProfitReportModel;
import com.evvivel.client.request.ClientIdFilter;
import com.evvivel.client.request.EstimateReportFilter;
import com.evvivel.client.request.StatusDateFilter;
import com.evvivel.client.request.ProfitReportFilter;
import com.evvivel.client.request.ExpenseReportFilter;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Every report follows the same steps. Build the request from the filter, post it to the current
 * base URL, then parse a list of the given model class.
 */
public class ReportServiceImpl implements ReportService {

  /**
   * Not final, because setBaseUrl can replace it. Each request reads the field when it is sent,
   * so a new base URL affects later calls only.
   */
  private String baseUrl;
  private final ApiClient connection;
  private final ReportRequest reportRequests;
  private final XmlResponseParser responseParser;

  public ReportServiceImpl(final String baseUrl, final ApiClient connection,
      final XmlResponseParser responseParser, final ReportRequest reportRequests) {
    this.baseUrl = baseUrl;
    this.connection = connection;
    this.reportRequests = reportRequests;
    this.responseParser = responseParser;
  }

  @Override
  public void setBaseUrl(final String baseUrl) {
    this.baseUrl = baseUrl;
  }

  @Override
  public List<ClientReportModel> getClientReports(final ClientIdFilter request)
      throws ApiException {
    final Document document = connection.postXml(baseUrl, reportRequests.getClientDetails(request));
    // parseReportList takes only the model class and no element names, unlike the parseList and
    // parsePagedList calls elsewhere.
    return responseParser.parseReportList(document, ClientReportModel.class);
  }

  @Override
  public List<InvoiceReportModel> getInvoiceReports(final StatusDateFilter request)
      throws ApiException {
    // Same flow as the other reports, split into steps. The request is not checked before it
    // reaches the request builder.
    final String xml = reportRequests.getInvoiceDetails(request);

    final Document document = connection.postXml(baseUrl, xml);

    return responseParser.parseReportList(document, InvoiceReportModel.class);
  }

  @Override
  public List<EstimateReportModel> listEstimateReports(final EstimateReportFilter request)
      throws ApiException {
    final Document document = connection.postXml(baseUrl, reportRequests.getEstimateDetails(request));
    return responseParser.parseReportList(document, EstimateReportModel.class);
  }

  @Override
  public List<ExpenseReportModel> listExpenseReports(final ExpenseReportFilter request)
      throws ApiException {
    final Document document = connection.postXml(baseUrl, reportRequests.getExpenseDetails(request));
    return responseParser.parseReportList(document, ExpenseReportModel.class);
  }

  @Override
  public List<ProfitReportModel> listProfitReports(final ProfitReportFilter request)
      throws ApiException {
    final Document document = connection.postXml(baseUrl, reportRequests.getProfitDetails(request));
    return responseParser.parseReportList(document, ProfitReportModel.class);
  }
}
