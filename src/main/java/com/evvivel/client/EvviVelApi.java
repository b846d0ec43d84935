package com.evvivel.client;

import com.evvivel.client.models.CategoryModel;
import com.evvivel.client.models.ClientModel;
import com.evvivel.client.models.ClientReportModel;
import com.evvivel.client.models.ContractorModel;
import com.evvivel.client.models.DefaultTermsModel;
import com.evvivel.client.models.EstimateModel;
import com.evvivel.client.models.ExpenseModel;
import com.evvivel.client.models.GatewayModel;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.models.InvoiceReportModel;
import com.evvivel.client.models.ItemModel;
import com.evvivel.client.models.PaymentModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.ProjectModel;
import com.evvivel.client.models.ResourceUpdatedModel;
import com.evvivel.client.models.StaffModel;
import com.evvivel.client.models.SystemModel;
import com.evvivel.client.models.TaskModel;
import com.evvivel.client.models.TaxModel;
import com.evvivel.client.models.TimeEntryModel;

import com.evvivel.client.request.ClientIdFilter;
import com.evvivel.client.request.DatedFolderFilter;
import com.evvivel.client.request.DatedFolderRequest;
import com.evvivel.client.request.InvoiceFields;
import com.evvivel.client.request.FolderRequest;
import com.evvivel.client.request.EstimateFields;
import com.evvivel.client.request.InvoicePagedRequest;
import com.evvivel.client.request.DefaultTermsFields;
import com.evvivel.client.request.OrderedPagedQuery;
import com.evvivel.client.request.OrderedPagedRequest;
import com.evvivel.client.request.PagedFbPayRequest;
import com.evvivel.client.request.PagedFolderFilter;
import com.evvivel.client.request.PagedListRequest;
import com.evvivel.client.request.PagedOnlyRequest;
import com.evvivel.client.request.PagedQuery;
import com.evvivel.client.request.PagedRequest;
import com.evvivel.client.request.PagedUpdatedFilter;
import com.evvivel.client.request.TimeEntryListRequest;
import com.evvivel.client.request.StatusDateFilter;
import com.evvivel.client.request.TimeReportParams;
import com.evvivel.client.request.GatewayFields;

import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiResponse;
import com.evvivel.client.transport.Authorizer;
import com.evvivel.client.transport.ReauthorizeHandler;

import java.util.List;

/**
 * This is the primary API. All of the API rest methods are here.
 * 
 * To get an instance, use {@link ApiFactory#create(String, String, String) ApiFactory}.
 */
public interface EvviVelApi {

    /**
     * Generate an invoice.
     *
     * @param request - request parameters
     * @return new created invoice
     * @throws ApiException
     */
	public InvoiceModel generateInvoice(TimeReportParams request) throws ApiException;

    /**
     * Get an Estimate using its ID.
     *
     * @param estimate_id - id of the Estimate
     * @return an estimate
     * @throws ApiException
     */
	public EstimateModel getEstimate(int estimate_id) throws ApiException;

	/**
	 * Returns PDF of Estimate
	 * 
	 * @param id
	 *            - id of the estimate
	 * @return a PDF file as byte[]
	 * @throws ApiException
	 */
	public byte[] getEstimateAsPDF(int id) throws ApiException;

	/**
	 * Get an Invoice using its ID.
	 *
	 * @param invoice_id - id of the Invoice
	 * @return an invoice
	 * @throws ApiException
	 */
	public InvoiceModel getInvoice(int invoice_id) throws ApiException;

	/**
     * Returns PDF of Invoice
     *
     * @param id - id of the invoice
     * @return a PDF file as byte[]
     * @throws ApiException
     */
	public byte[] getInvoiceAsPDF(int id) throws ApiException;

	/**
	 * Get a Time Entry using its ID
	 * 
	 * @param time_entry_id - id of the Time Entry
	 * @return a time entry
	 * @throws ApiException
	 */
	public TimeEntryModel getTimeEntry(int time_entry_id) throws ApiException;

    /**
     * Get client reports
     *
     * @param request - request parameters
     * @return list of client reports
     * @throws ApiException
     */
	public List<ClientReportModel> getClientReports(ClientIdFilter request) throws ApiException;

    /**
     * Get invoice reports
     *
     * @param request - request parameters
     * @return list of invoice reports
     * @throws ApiException
     */
	public List<InvoiceReportModel> getInvoiceReports(StatusDateFilter request) throws ApiException;
	
	/**
	 * Accept the given version.
	 * @throws ApiException 
	 */
	public void accept(int version) throws ApiException;

	/**
	 * Get information about the current system
	 * @return an information about current system
	 * @throws ApiException 
	 */
	public SystemModel currentSystem() throws ApiException;

	/**
	 * Get information about updated resources.
	 * 
	 * @return updated resource info
	 * @throws ApiException 
	 */
	public ResourceUpdatedModel updatedResource(String updatedFrom) throws ApiException;

	/* BEGIN STAFF STUFF */

    /**
     * Get the current staff member account information.
     *
     * @return current staff member account information
     * @throws ApiException
     */
	public StaffModel currentStaffMember() throws ApiException;

    /**
     * List all the staff members in this account
     *
     * @param request - request parameters
     * @return paged list of StaffMember
     * @throws ApiException
     */
	public PagedList<StaffModel> listStaffMembers(OrderedPagedRequest request) throws ApiException;

        /* END STAFF STUFF */
        
	/**
	 * Create a receipt for the expense
	 * 
     * @param expense_id - id of expense
     * @param receipt
     * @throws ApiException
     */
	public void createReceipt(int expense_id, byte[] receipt) throws ApiException;

	/**
	 * Retrieve the receipt for an expense
	 *
	 * @param expense_id - id of expense
	 * @return brief API answer
	 * @throws ApiException
	 */
	public ApiResponse getReceipt(int expense_id) throws ApiException;

	/**
	 * Delete the receipt for an expense
	 * @param expense_id - id of expense
	 * @throws ApiException
	 */
	public void deleteReceipt(int expense_id) throws ApiException;

    /**
     * Update the receipt for an expense
     *
     * @param expense_id - id of expense
     * @param receipt
     * @throws ApiException
     */
	public void updateReceipt(int expense_id, byte[] receipt) throws ApiException;

	/**
	 * Get a list of the default invoice terms and notes.
	 */
	public List<DefaultTermsModel> listDefaultTerms() throws ApiException;
	
	/**
	 * Update the default invoice terms and notes.
	 */
	public void updateDefaultTerms(DefaultTermsFields update) throws ApiException;

	/**
	 * Create a session.
	 * 
	 * @return brief API answer
	 * @throws ApiException 
	 */
    public String createSession(String target) throws ApiException;

	/**
	 * @return A paged list of categories
	 * @throws ApiException
	 */
	public PagedList<CategoryModel> listCategory(PagedRequest request) throws ApiException;

    /**
     * This retrieves a collection of time entries
     *
     * @param request - request parameters
     * @return paged list of time entries
     * @throws ApiException
     */
	public PagedList<TimeEntryModel> listTimeEntries(TimeEntryListRequest request) throws ApiException;

	/**
	 * Get a list of tasks.
	 * 
	 * @return paged list of tasks
	 * @throws ApiException
	 */
	public PagedList<TaskModel> listTasks(PagedQuery request) throws ApiException;

    /**
     * Get a list of clients
     *
     * @param request - request parameters
     * @return paged list of clients
     * @throws ApiException
     */
	public PagedList<ClientModel> listClient(PagedUpdatedFilter request) throws ApiException;

    /**
     * Get a list of contractors
     *
     * @param request - request parameters
     * @return paged list of contractors
     * @throws ApiException
     */
	public PagedList<ContractorModel> listContractor(PagedOnlyRequest request) throws ApiException;

	/* BEGIN PROJECT STUFF */

    /**
     * Get information about specific project
     *
     * @param project_id - id of the project
     * @param include - names of fields to include in response
     * @throws ApiException
     */
	public ProjectModel getProject(int project_id, String[] include) throws ApiException;
    
    /**
     * Get list of projects
     *
     * @param request - request parameters
     * @return paged list of projects
     * @throws ApiException
     */
        public PagedList<ProjectModel> listProjects(PagedListRequest request) throws ApiException;
        
	/* END PROJECT STUFF */

    /**
     * List all taxes.
     *
     * @param request - request parameters
     * @return paged list of taxes
     * @throws ApiException
     */
	public PagedList<TaxModel> listTaxes(OrderedPagedQuery request) throws ApiException;

	/**
	 * @param request - request parameters
	 * @return paged list of expenses
	 * @throws ApiException
	 */
	public PagedList<ExpenseModel> listExpense(DatedFolderRequest request) throws ApiException;

	/* BEGIN INVOICE STUFF */
	
	/**
	 * Send an invoice via Email
	 * 
	 * @param invoice_id - id of invoice
	 * @param subject - subject of email
	 * @param body - body of email
	 * @throws ApiException
	 */
	public void sendInvoiceByEmail(int invoice_id, String subject, String body) throws ApiException;
	
	/**
	 * Send an invoice via Snail Mail.
	 * 
	 * @param invoice_id - id of invoice
	 * @param subject - subject
	 * @param body - body
	 * @throws ApiException
	 */	
	public void sendInvoiceBySnailMail(int invoice_id, String subject, String body) throws ApiException;
	
	/**
	 * Returns a collection of invoices.
     *
     * @param request - request parameters
     * @return paged list of invoices
     * @throws ApiException
     */
	public PagedList<InvoiceModel> listInvoices(DatedFolderFilter request) throws ApiException;

    /**
     * Get a list of items.
     *
     * @param request - request parameters
     * @return paged list of items
     */
    public PagedList<ItemModel> listItem(PagedFolderFilter request) throws ApiException;

    /**
     * Get a list of payments.
     *
     * @param request - request parameters
     * @return paged list of payments
     * @throws ApiException
     */
	public PagedList<PaymentModel> listPayment(InvoicePagedRequest request) throws ApiException;

	/**
	 * Get a list of estimates.
	 * 
	 * @return paged list of estimates
	 */
	public PagedList<EstimateModel> listEstimate(FolderRequest request) throws ApiException;
	
	/**
	 * Update an estimate.
	 * 
	 * @param estimate_id
	 *            - id of estimate
	 */
	public void updateEstimate(int estimate_id, EstimateFields request) throws ApiException;

	/**
	 * Update an invoice
	 *
	 * @param invoice_id - id of invoice
     * @param request - request parameters
     * @throws ApiException
     */
	public void updateInvoice(int invoice_id, InvoiceFields request) throws ApiException;

    /**
     * Send an estimate via Email.
     *
     * @param estimate_id - id of estimate
     * @param subject - subject of email
     * @param body - body of email
     * @throws ApiException
     */
	public void sendEstimateByEmail(int estimate_id, String subject, String body) throws ApiException;
	
	/**
	 * List all the Gateways. 
	 * @param request - request parameters
	 * @return paged list of gateways
	 * @throws ApiException
	 */
	public PagedList<GatewayModel> listGateway(PagedFbPayRequest request) throws ApiException;
	
	/**
	 * Delete a gateway.
	 * @param name - the name of the gateway, such as PayPal
	 * @throws ApiException
	 */
    public void deleteGateway(String name) throws ApiException;
	
	/**
	 * Create a gateway.
	 * @param request - request parameters
	 * @throws ApiException
	 */
	public void createGateway(GatewayFields request) throws ApiException;
	
	/**
	 * Deletes a Payment record
	 * @param payment_id - id of payment
	 * @throws ApiException
	 */
	public void deletePayment(int payment_id) throws ApiException;
	
	/* END INVOICE STUFF */
	
	/**
     * Set authorizer
	 *
	 * @param authorizer
	 */
    public void setConnectionAuthorizer(Authorizer authorizer);

    /**
     * Sets the reauthorization handler, alongside the authorizer given to setConnectionAuthorizer.
     */
    public void setReauthorizer(ReauthorizeHandler reauthorizeHandler);
}
