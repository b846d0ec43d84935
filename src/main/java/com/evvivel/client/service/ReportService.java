/*
 * Declares the report calls. Each takes its own filter type and returns a List of the matching
 * report model. setBaseUrl changes where later requests go.
 */
package com.evvivel.client.service;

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

import java.util.List;

public interface ReportService {

  /**
   * Sets the URL that later requests are posted to
   *
   * @param baseUrl the API URL
   */
  void setBaseUrl(String baseUrl);

  /**
   * The implementation posts the built request and parses the reply as a list of
   * ClientReportModel.
   */
  List<ClientReportModel> getClientReports(ClientIdFilter request) throws ApiException;

  /**
   * Invoice reports are filtered by a StatusDateFilter, which carries a status and dates.
   */
  List<InvoiceReportModel> getInvoiceReports(StatusDateFilter request) throws ApiException;

  /**
   * Unlike the first two calls, this one and the next use the list prefix.
   */
  List<EstimateReportModel> listEstimateReports(EstimateReportFilter request) throws ApiException;

  List<ExpenseReportModel> listExpenseReports(ExpenseReportFilter request) throws ApiException;

  /**
   * Profit reports are filtered by a ProfitReportFilter.
   */
  List<ProfitReportModel> listProfitReports(ProfitReportFilter request)
      throws ApiException;
}
