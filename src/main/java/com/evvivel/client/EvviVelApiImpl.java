/*
 * Builds one service object per API resource and forwards each public call to the matching
 * service, returning its result unchanged or letting its ApiException pass up. Every service
 * shares one HttpApiClient and one XmlResponseParser. Each service gets its own request factory
 * and its own copy of the host URL. The URL is built once in the constructor from mDomain and
 * mEndpoint. Later, updateHostName can rebuild it for a new subdomain and push it into every
 * service through setBaseUrl. Authorizer and reauthorizer settings go onto the shared client, so
 * every service picks them up.
 */
package com.evvivel.client;

import com.evvivel.client.service.CategoryService;
import com.evvivel.client.service.CategoryServiceImpl;
import com.evvivel.client.service.ClientService;
import com.evvivel.client.service.ClientServiceImpl;
import com.evvivel.client.service.ContractorServiceImpl;
import com.evvivel.client.service.CurrencyServiceImpl;
import com.evvivel.client.service.DefaultTermsServiceImpl;
import com.evvivel.client.service.EstimateServiceImpl;
import com.evvivel.client.service.ExpenseServiceImpl;
import com.evvivel.client.service.GatewayServiceImpl;
import com.evvivel.client.service.InvoiceServiceImpl;
import com.evvivel.client.service.ItemServiceImpl;
import com.evvivel.client.service.LanguageServiceImpl;
import com.evvivel.client.service.PaymentServiceImpl;
import com.evvivel.client.service.ProjectServiceImpl;
import com.evvivel.client.service.ReceiptServiceImpl;
import com.evvivel.client.service.RecurringServiceImpl;
import com.evvivel.client.service.ReportServiceImpl;
import com.evvivel.client.service.SystemServiceImpl;
import com.evvivel.client.service.TaskServiceImpl;
import com.evvivel.client.service.TaxServiceImpl;
import com.evvivel.client.service.TimeEntryServiceImpl;
import com.evvivel.client.service.UrlServiceImpl;
import com.evvivel.client.service.ReceiptService;
import com.evvivel.client.service.RecurringService;
import com.evvivel.client.service.ReportService;
import com.evvivel.client.service.ResourceUpdateServiceImpl;
import com.evvivel.client.service.UrlService;
import com.evvivel.client.service.StaffService;
import com.evvivel.client.service.StaffServiceImpl;
import com.evvivel.client.service.SystemService;
import com.evvivel.client.service.TaskService;
import com.evvivel.client.service.TaxService;
import com.evvivel.client.service.TimeEntryService;
import com.evvivel.client.service.ContractorService;
import com.evvivel.client.service.CurrencyService;
import com.evvivel.client.service.DefaultTermsService;
import com.evvivel.client.service.EstimateService;
import com.evvivel.client.service.ExpenseService;
import com.evvivel.client.service.GatewayService;
import com.evvivel.client.service.InvoiceService;
import com.evvivel.client.service.ItemService;
import com.evvivel.client.service.LanguageService;
import com.evvivel.client.service.PaymentService;
import com.evvivel.client.service.ProjectService;
import com.evvivel.client.transport.ApiClient;
import com.evvivel.client.transport.Authorizer;
import com.evvivel.client.transport.HttpApiClient;
import com.evvivel.client.transport.ReauthorizeHandler;
import com.evvivel.client.transport.ApiResponse;
import com.evvivel.client.request.StatusDateFilter;
import com.evvivel.client.request.LanguageListRequest;
import com.evvivel.client.request.LineItem;
import com.evvivel.client.request.InvoicePagedRequest;
import com.evvivel.client.request.PagedListRequest;
import com.evvivel.client.request.ProjectFields;
import com.evvivel.client.request.RecurringListRequest;
import com.evvivel.client.request.RecurringFields;
import com.evvivel.client.request.OrderedPagedRequest;
import com.evvivel.client.request.StaffFields;
import com.evvivel.client.request.ProfileFields;
import com.evvivel.client.request.PagedQuery;
import com.evvivel.client.request.TaskFields;
import com.evvivel.client.request.OrderedPagedQuery;
import com.evvivel.client.request.TaxFields;
import com.evvivel.client.request.TimeEntryFields;
import com.evvivel.client.request.PagedRequest;
import com.evvivel.client.request.PagedUpdatedFilter;
import com.evvivel.client.request.ClientFields;
import com.evvivel.client.request.ClientIdFilter;
import com.evvivel.client.request.PagedOnlyRequest;
import com.evvivel.client.request.ContractorFields;
import com.evvivel.client.request.CurrencyListRequest;
import com.evvivel.client.request.DefaultTermsFields;
import com.evvivel.client.request.FolderRequest;
import com.evvivel.client.request.EstimateFields;
import com.evvivel.client.request.DatedFolderFilter;
import com.evvivel.client.request.DatedFolderRequest;
import com.evvivel.client.request.ExpenseFields;
import com.evvivel.client.request.ExpenseReportFilter;
import com.evvivel.client.request.EstimateReportFilter;
import com.evvivel.client.request.ProfitReportFilter;
import com.evvivel.client.request.PagedFbPayRequest;
import com.evvivel.client.request.GatewayFields;
import com.evvivel.client.request.TimeReportParams;
import com.evvivel.client.request.PagedFolderFilter;
import com.evvivel.client.request.InvoiceFields;
import com.evvivel.client.request.CategoryFields;
import com.evvivel.client.request.ItemFields;
import com.evvivel.client.request.PaymentFields;
import com.evvivel.client.request.PaymentUpdateFields;
import com.evvivel.client.request.TimeEntryListRequest;
import com.evvivel.client.api.xml.CategoryRequest;
import com.evvivel.client.api.xml.ClientRequest;
import com.evvivel.client.api.xml.ContractorRequest;
import com.evvivel.client.api.xml.CurrencyRequest;
import com.evvivel.client.api.xml.DefaultTermsRequest;
import com.evvivel.client.api.xml.EstimateRequest;
import com.evvivel.client.api.xml.ExpenseRequest;
import com.evvivel.client.api.xml.GatewayRequest;
import com.evvivel.client.api.xml.InvoiceRequest;
import com.evvivel.client.api.xml.ItemRequest;
import com.evvivel.client.api.xml.LanguageRequest;
import com.evvivel.client.api.xml.PaymentRequest;
import com.evvivel.client.api.xml.ProjectRequest;
import com.evvivel.client.api.xml.ReceiptRequest;
import com.evvivel.client.api.xml.RecurringRequest;
import com.evvivel.client.api.xml.ReportRequest;
import com.evvivel.client.api.xml.ResourceRequest;
import com.evvivel.client.api.xml.SessionRequest;
import com.evvivel.client.api.xml.StaffRequest;
import com.evvivel.client.api.xml.SystemRequest;
import com.evvivel.client.api.xml.TaskRequest;
import com.evvivel.client.api.xml.TaxRequest;
import com.evvivel.client.api.xml.TimeEntryRequest;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.response.XmlResponseParser;
import com.evvivel.client.models.CategoryModel;
import com.evvivel.client.models.ClientModel;
import com.evvivel.client.models.ClientReportModel;
import com.evvivel.client.models.ContractorModel;
import com.evvivel.client.models.CurrencyModel;
import com.evvivel.client.models.DefaultTermsModel;
import com.evvivel.client.models.EstimateModel;
import com.evvivel.client.models.EstimateReportModel;
import com.evvivel.client.models.ExpenseModel;
import com.evvivel.client.models.ExpenseReportModel;
import com.evvivel.client.models.GatewayModel;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.models.InvoiceReportModel;
import com.evvivel.client.models.ItemModel;
import com.evvivel.client.models.LanguageModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.PaymentModel;
import com.evvivel.client.models.ProfitReportModel;
import com.evvivel.client.models.ProjectModel;
import com.evvivel.client.models.RecurringModel;
import com.evvivel.client.models.ResourceUpdatedModel;
import com.evvivel.client.models.StaffModel;
import com.evvivel.client.models.SystemActivityModel;
import com.evvivel.client.models.SystemCreateModel;
import com.evvivel.client.models.SystemModel;
import com.evvivel.client.models.TaskModel;
import com.evvivel.client.models.TaxModel;
import com.evvivel.client.models.TimeEntryModel;

import java.util.List;

/**
 * Implementation of the EvviVelApi interface. Each call is delegated to the service for its resource.
 */

public class EvviVelApiImpl implements EvviVelApi {
	/**
	 * A single HTTP client is shared by every service built below, so the user agent, authorizer
	 * and reauthorizer set on it apply to all resources at once.
	 */
	private ApiClient httpClient = new HttpApiClient();
	/**
	 * Read by buildApiHostName, which subclasses may override, so these two fields stay protected.
	 */
	protected String mDomain;
	/**
	 * Assigned only in the constructor. updateHostName reads it again to build each new URL, so
	 * the endpoint part stays fixed for the life of the object.
	 */
	protected String mEndpoint;
	private String mApiHostName;

	/**
	 * Passes null as the user agent to the three-argument constructor.
	 */
	public EvviVelApiImpl(String domain, String endpoint) {
		// Chaining here means the field initializer, the user agent call and all service
		// construction run in one place, so both constructors leave the object in the same state.
		this(domain, endpoint, null);
	}

	/**
	 * These are final and assigned once in the constructor; a host change goes into the existing
	 * services through updateHostName rather than replacing them.
	 */
	private final CategoryService categoryApi;
	private final ClientService clientApi;
	private final ContractorService contractorApi;
	/**
	 * Backs all five report methods: client, invoice, expense, estimate and profit reports. Each
	 * returns a plain List rather than a PagedList.
	 */
	private final ReportService reportsApi;
	private final CurrencyService currencyApi;
	private final EstimateService estimateApi;
	/**
	 * Besides the usual create, get, list, update and delete calls, this service also turns a set
	 * of expense ids into an invoice through getInvoiceForExpenses.
	 */
	private final ExpenseService expenseApi;
	private final GatewayService gatewayApi;
	/**
	 * The busiest service. It handles invoice CRUD and listing, line edits, email and postal
	 * sending, invoice generation from time report parameters, and PDF download.
	 */
	private final InvoiceService invoiceApi;
	private final ItemService itemApi;
	private final LanguageService languageApi;
	private final PaymentService paymentApi;
	private final ProjectService projectApi;
	private final ReceiptService receiptApi;
	/**
	 * Also takes line-item additions, deletions and updates for recurring records, matching the
	 * invoice line methods.
	 */
	private final RecurringService recurringApi;
	private final StaffService staffApi;
	/**
	 * Typed as UrlService and built from UrlServiceImpl with a SessionRequest factory. Only
	 * createSession uses it.
	 */
	private final UrlService sessionApi;
	private final SystemService systemApi;
	private final TimeEntryService timeEntryApi;
	private final TaxService taxApi;
	private final TaskService taskApi;
	private final DefaultTermsService defaultTermsApi;
	/**
	 * Declared as the concrete ResourceUpdateServiceImpl, unlike the other service fields, which
	 * use interface types. Only updatedResource calls it.
	 */
	private final ResourceUpdateServiceImpl resourceApi;

	/**
	 * Builds one service per resource, all sharing the same HTTP client and response parser, each
	 * with its own request factory.
	 */
	public EvviVelApiImpl(String domain, String endpoint, String userAgent) {

		// httpClient is set by its field initializer, which runs before this body, so it is
		// non-null here and the user agent is in place before any service exists.
		httpClient.setUserAgent(userAgent);
		// Each request factory is handed to exactly one service below and is not kept by this
		// class.
		CategoryRequest categoryFactory = new CategoryRequest();
		ClientRequest clientFactory = new ClientRequest();
		ContractorRequest contractorFactory = new ContractorRequest();
		CurrencyRequest currencyFactory = new CurrencyRequest();
		EstimateRequest estimateFactory = new EstimateRequest();
		ExpenseRequest expenseFactory = new ExpenseRequest();
		GatewayRequest gatewayFactory = new GatewayRequest();
		InvoiceRequest invoiceFactory = new InvoiceRequest();
		ItemRequest itemFactory = new ItemRequest();
		LanguageRequest languageFactory = new LanguageRequest();
		PaymentRequest paymentFactory = new PaymentRequest();
		ProjectRequest projectFactory = new ProjectRequest();
		ReceiptRequest receiptFactory = new ReceiptRequest();
		RecurringRequest recurringFactory = new RecurringRequest();
		ReportRequest reportFactory = new ReportRequest();
		StaffRequest staffFactory = new StaffRequest();
		SessionRequest sessionFactory = new SessionRequest();
		SystemRequest systemFactory = new SystemRequest();
		TimeEntryRequest timeEntryFactory = new TimeEntryRequest();
		TaxRequest txFactory = new TaxRequest();
		TaskRequest taskFactory = new TaskRequest();
		DefaultTermsRequest defaultTermsFactory = new DefaultTermsRequest();
		// Backs resourceApi, the one service stored by its concrete class.
		ResourceRequest resourceFactory = new ResourceRequest();

		// One parser instance serves every service.
		XmlResponseParser parser = new XmlResponseParser();
		// Both fields must be assigned before buildApiHostName reads them on the next lines;
		// moving these assignments below that call would build the URL from nulls.
		mDomain = domain;
		mEndpoint = endpoint;
		// buildApiHostName can be overridden. Whatever string it returns here is what every
		// service starts with.
		mApiHostName = buildApiHostName();
		// Each service receives the host URL as it is at this point; later changes reach it only
		// through updateHostName, so a service added here must also be added there.
		categoryApi = new CategoryServiceImpl(mApiHostName, httpClient, parser, categoryFactory);
		clientApi = new ClientServiceImpl(mApiHostName, httpClient, parser, clientFactory);
		contractorApi = new ContractorServiceImpl(mApiHostName, httpClient, parser, contractorFactory);
		reportsApi = new ReportServiceImpl(mApiHostName, httpClient, parser, reportFactory);
		currencyApi = new CurrencyServiceImpl(mApiHostName, httpClient, parser, currencyFactory);
		estimateApi = new EstimateServiceImpl(mApiHostName, httpClient, parser, estimateFactory);
		expenseApi = new ExpenseServiceImpl(mApiHostName, httpClient, parser, expenseFactory);
		gatewayApi = new GatewayServiceImpl(mApiHostName, httpClient, parser, gatewayFactory);
		invoiceApi = new InvoiceServiceImpl(mApiHostName, httpClient, parser, invoiceFactory);
		itemApi = new ItemServiceImpl(mApiHostName, httpClient, parser, itemFactory);
		languageApi = new LanguageServiceImpl(mApiHostName, httpClient, parser, languageFactory);
		paymentApi = new PaymentServiceImpl(mApiHostName, httpClient, parser, paymentFactory);
		projectApi = new ProjectServiceImpl(mApiHostName, httpClient, parser, projectFactory);
		receiptApi = new ReceiptServiceImpl(mApiHostName, httpClient, parser, receiptFactory);
		recurringApi = new RecurringServiceImpl(mApiHostName, httpClient, parser, recurringFactory);
		staffApi = new StaffServiceImpl(mApiHostName, httpClient, parser, staffFactory);
		sessionApi = new UrlServiceImpl(mApiHostName, httpClient, parser, sessionFactory);
		systemApi = new SystemServiceImpl(mApiHostName, httpClient, parser, systemFactory);
		timeEntryApi = new TimeEntryServiceImpl(mApiHostName, httpClient, parser, timeEntryFactory);
		taxApi = new TaxServiceImpl(mApiHostName, httpClient, parser, txFactory);
		taskApi = new TaskServiceImpl(mApiHostName, httpClient, parser, taskFactory);
		defaultTermsApi = new DefaultTermsServiceImpl(mApiHostName, httpClient, parser, defaultTermsFactory);
		resourceApi = new ResourceUpdateServiceImpl(mApiHostName, httpClient, parser, resourceFactory);
	}

	/**
	 * No checking happens at this level. A null or empty array reaches invoiceApi.addLines exactly
	 * as given.
	 */
	public void addLinesToInvoice(int invoiceId, LineItem[] lineItem) throws ApiException {
		invoiceApi.addLines(invoiceId, lineItem);
	}

	public void addLinesToRecurring(int recurringId, LineItem[] lineItem) throws ApiException {
		recurringApi.addLines(recurringId, lineItem);
	}

	/**
	 * Both ids pass straight through. Any check that the line belongs to the invoice is left to
	 * the service.
	 */
	public void deleteLineFromInvoice(int invoiceId, int lineId) throws ApiException {
		invoiceApi.deleteLine(invoiceId, lineId);
	}

	public void deleteLineFromRecurring(int recurringId, int lineId) throws ApiException {
		recurringApi.deleteLine(recurringId, lineId);
	}

	/**
	 * Calls replaceLines on the invoice service, whereas the recurring counterpart below calls
	 * updateLines. A change to one should be checked against the behaviour of each service method
	 * separately.
	 */
	public void updateLinesInInvoice(int invoiceId, LineItem[] lineItem) throws ApiException {
		invoiceApi.replaceLines(invoiceId, lineItem);
	}

	public void updateLinesInRecurring(int recurringId, LineItem[] lineItem) throws ApiException {
		recurringApi.updateLines(recurringId, lineItem);
	}


	@Override
	public void sendEstimateByEmail(int estimateId, String subject, String message) throws ApiException {
		estimateApi.sendByEmail(estimateId, subject, message);
	}

	@Override
	public void sendInvoiceByEmail(int invoiceId, String subject, String message) throws ApiException {
		invoiceApi.sendByEmail(invoiceId, subject, message);
	}

	@Override
	public void sendInvoiceBySnailMail(int invoiceId, String subject, String message) throws ApiException {
		// Same argument shape as the email variant, but routed to sendBySnailMail on the invoice
		// service.
		invoiceApi.sendBySnailMail(invoiceId, subject, message);
	}

	@Override
	public String createSession(String target) throws ApiException {
		return sessionApi.createSession(target);
	}

	@Override
	public void setConnectionAuthorizer(Authorizer authorizer) {
		httpClient.setConnectionAuthorizer(authorizer);
	}

	@Override
	public void setReauthorizer(ReauthorizeHandler reauthorizer) {
		httpClient.setReauthorizer(reauthorizer);
	}

	public int createProject(ProjectFields project) throws ApiException {
		// Returns the int produced by the project service's create call.
		return projectApi.create(project);
	}

	public void deleteProject(int id) throws ApiException {
		projectApi.delete(id);
	}

	public void updateProject(int id, ProjectFields project) throws ApiException {
		projectApi.update(id, project);
	}

	@Override
	public PagedList<ProjectModel> listProjects(PagedListRequest pagedListRequest) throws ApiException {
		return projectApi.list(pagedListRequest);
	}

	@Override
	public ProjectModel getProject(int id, String[] extras) throws ApiException {
		// The extras array is passed to getProjectWithFields unchanged. A null or empty array is
		// not replaced here.
		return projectApi.getProjectWithFields(id, extras);
	}

	public InvoiceModel invoiceExpense(int[] expenses) throws ApiException {
		// The expense id array is handed over as is. The result is a full InvoiceModel, not an id.
		return expenseApi.getInvoiceForExpenses(expenses);
	}

	public int createExpense(ExpenseFields expense) throws ApiException {
		return expenseApi.create(expense);
	}

	@Override
	public PagedList<ExpenseModel> listExpense(DatedFolderRequest filter) throws ApiException {
		return expenseApi.list(filter);
	}

	public ExpenseModel getExpense(int id) throws ApiException {
		return expenseApi.get(id);
	}

	/**
	 * The underscore-named parameter is the expense id passed to the service's update.
	 */
	public void updateExpense(int expense_id, ExpenseFields expense) throws ApiException {
		expenseApi.update(expense_id, expense);
	}

	public void deleteExpense(int expense_id) throws ApiException {
		expenseApi.delete(expense_id);
	}

	public int createEstimate(EstimateFields estimate) throws ApiException {
		return estimateApi.create(estimate);
	}

	@Override
	public EstimateModel getEstimate(int id) throws ApiException {
		return estimateApi.get(id);
	}

	@Override
	public void updateEstimate(int id, EstimateFields estimate) throws ApiException {
		estimateApi.update(id, estimate);
	}

	public void deleteEstimate(int id) throws ApiException {
		estimateApi.delete(id);
	}

	@Override
	public PagedList<EstimateModel> listEstimate(FolderRequest filter) throws ApiException {
		return estimateApi.list(filter);
	}

	@Override
	public void accept(int id) throws ApiException {
		estimateApi.accept(id);
	}

	/**
	 * Also an estimate operation. It forwards the id to estimateApi.markAsSent.
	 */
	public void markAsSent(int id) throws ApiException {
		estimateApi.markAsSent(id);
	}

	public int createClient(ClientFields client) throws ApiException {
		return clientApi.create(client);
	}

	public void deleteClient(int id) throws ApiException {
		clientApi.delete(id);
	}

	public ClientModel getClient(int id) throws ApiException {
		return clientApi.get(id);
	}

	public void updateClient(int id, ClientFields client) throws ApiException {
		clientApi.update(id, client);
	}

	@Override
	public PagedList<ClientModel> listClient(PagedUpdatedFilter request) throws ApiException {
		return clientApi.list(request);
	}

	public int createTask(TaskFields task) throws ApiException {
		return taskApi.create(task);
	}

	public void deleteTask(int taskId) throws ApiException {
		taskApi.delete(taskId);
	}

	public TaskModel getTask(int taskId) throws ApiException {
		return taskApi.get(taskId);
	}

	public void updateTask(int taskId, TaskFields task) throws ApiException {
		taskApi.update(taskId, task);
	}

	@Override
	public PagedList<TaskModel> listTasks(PagedQuery request) throws ApiException {
		return taskApi.list(request);
	}

	public int createTimeEntry(TimeEntryFields timeEntry) throws ApiException {
		return timeEntryApi.create(timeEntry);
	}

	public void deleteTimeEntry(int timeEntryId) throws ApiException {
		timeEntryApi.delete(timeEntryId);
	}

	public void updateTimeEntry(int timeEntryId, TimeEntryFields timeEntry) throws ApiException {
		timeEntryApi.update(timeEntryId, timeEntry);
	}

	@Override
	public TimeEntryModel getTimeEntry(int timeEntryId) throws ApiException {
		return timeEntryApi.get(timeEntryId);
	}

	@Override
	public PagedList<TimeEntryModel> listTimeEntries(TimeEntryListRequest filter) throws ApiException {
		return timeEntryApi.list(filter);
	}

	@Override
	public void deletePayment(int id) throws ApiException {
		paymentApi.delete(id);
	}

	public PaymentModel getPayment(int id) throws ApiException {
		return paymentApi.get(id);
	}

	/**
	 * Updates use PaymentUpdateFields, a separate type from the PaymentFields used by
	 * createPayment.
	 */
	public void updatePayment(int id, PaymentUpdateFields payment) throws ApiException {
		paymentApi.update(id, payment);
	}

	public int createPayment(PaymentFields payment) throws ApiException {
		return paymentApi.create(payment);
	}

	@Override
	public PagedList<PaymentModel> listPayment(InvoicePagedRequest paymentFilter) throws ApiException {
		return paymentApi.listPayments(paymentFilter);
	}

	public int createCategory(CategoryFields category) throws ApiException {
		return categoryApi.create(category);
	}

	public void deleteCategory(int id) throws ApiException {
		categoryApi.delete(id);
	}

	public CategoryModel getCategory(int id) throws ApiException {
		return categoryApi.get(id);
	}

	public void updateCategory(int id, CategoryFields category) throws ApiException {
		categoryApi.update(id, category);
	}

	@Override
	public PagedList<CategoryModel> listCategory(PagedRequest pagedRequest) throws ApiException {
		return categoryApi.list(pagedRequest);
	}

	public int createTax(TaxFields tax) throws ApiException {
		return taxApi.create(tax);
	}

	public void deleteTax(int taxId) throws ApiException {
		taxApi.delete(taxId);
	}

	public TaxModel getTax(int taxId) throws ApiException {
		return taxApi.get(taxId);
	}

	public void updateTax(int taxId, TaxFields tax) throws ApiException {
		taxApi.update(taxId, tax);
	}

	@Override
	public PagedList<TaxModel> listTaxes(OrderedPagedQuery orderedQuery) throws ApiException {
		return taxApi.list(orderedQuery);
	}

	public int createStaffMember(StaffFields member) throws ApiException {
		return staffApi.create(member);
	}

	public void deleteStaffMember(int id) throws ApiException {
		staffApi.delete(id);
	}

	public StaffModel getStaffMember(int id) throws ApiException {
		return staffApi.get(id);
	}

	public void updateStaffMember(int id, StaffFields member) throws ApiException {
		staffApi.update(id, member);
	}

	@Override
	public PagedList<StaffModel> listStaffMembers(OrderedPagedRequest orderedRequest) throws ApiException {
		return staffApi.listStaff(orderedRequest);
	}

	@Override
	public StaffModel currentStaffMember() throws ApiException {
		return staffApi.current();
	}

	public int createContractor(ContractorFields contractor) throws ApiException {
		return contractorApi.create(contractor);
	}

	public void deleteContractor(int id) throws ApiException {
		contractorApi.delete(id);
	}

	public ContractorModel getContractor(int id) throws ApiException {
		return contractorApi.get(id);
	}

	public void updateContractor(int id, ContractorFields contractor) throws ApiException {
		contractorApi.update(id, contractor);
	}

	@Override
	public PagedList<ContractorModel> listContractor(PagedOnlyRequest request) throws ApiException {
		return contractorApi.list(request);
	}

	@Override
	public void createReceipt(int expenseId, byte[] receipt) throws ApiException {
		receiptApi.createReceipt(expenseId, receipt);
	}

	@Override
	public ApiResponse getReceipt(int expenseId) throws ApiException {
		return receiptApi.getReceipt(expenseId);
	}

	@Override
	public void updateReceipt(int expenseId, byte[] receipt) throws ApiException {
		receiptApi.updateReceipt(expenseId, receipt);
	}

	@Override
	public void deleteReceipt(int expenseId) throws ApiException {
		receiptApi.deleteReceipt(expenseId);
	}

	@Override
	public ResourceUpdatedModel updatedResource(String updatedFrom) throws ApiException {
		return resourceApi.getUpdatedResources(updatedFrom);
	}

	/**
	 * Unlike the other create methods, which return an int, this one returns a SystemCreateModel.
	 */
	public SystemCreateModel createSystem(ProfileFields profileFields) throws ApiException {
		return systemApi.create(profileFields);
	}

	@Override
	public SystemModel currentSystem() throws ApiException {
		return systemApi.current();
	}

	public void updateSystem(ProfileFields profileFields) throws ApiException {
		systemApi.update(profileFields);
	}

	/**
	 * Activity comes back as a plain List from listActivities, with no paging parameters accepted.
	 */
	public List<SystemActivityModel> getRecentSystemActivity() throws ApiException { return systemApi.listActivities(); }

	@Override
	public InvoiceModel generateInvoice(TimeReportParams params) throws ApiException {
		return invoiceApi.generateInvoice(params);
	}

	public int createItem(ItemFields item) throws ApiException {
		return itemApi.create(item);
	}

	@Override
	public PagedList<ItemModel> listItem(PagedFolderFilter filter) throws ApiException {
		return itemApi.list(filter);
	}

	/**
	 * The parameter named item is the item id passed to delete.
	 */
	public void deleteItem(int item) throws ApiException { itemApi.delete(item); }

	public ItemModel getItem(int item) throws ApiException {
		return itemApi.get(item);
	}

	public void updateItem(int id, ItemFields item) throws ApiException {
		itemApi.update(id, item);
	}

	@Override
	public List<ClientReportModel> getClientReports(ClientIdFilter filter) throws ApiException {
		return reportsApi.getClientReports(filter);
	}

	@Override
	public List<InvoiceReportModel> getInvoiceReports(StatusDateFilter filter) throws ApiException {
		return reportsApi.getInvoiceReports(filter);
	}

	@Override
	public PagedList<GatewayModel> listGateway(PagedFbPayRequest request) throws ApiException {
		return gatewayApi.listGateways(request);
	}

	@Override
	public void deleteGateway(String name) throws ApiException {
		gatewayApi.delete(name);
	}

	/**
	 * Takes only the fields object and no id, so whatever identifies the gateway must be inside
	 * GatewayFields.
	 */
	public void updateGateway(GatewayFields request) throws ApiException {
		gatewayApi.update(request);
	}

	@Override
	public void createGateway(GatewayFields request) throws ApiException {
		gatewayApi.create(request);
	}

	@Override
	public PagedList<InvoiceModel> listInvoices(DatedFolderFilter pagedFolderFilter) throws ApiException {
		return invoiceApi.list(pagedFolderFilter);
	}

	@Override
	public InvoiceModel getInvoice(int id) throws ApiException {
		return invoiceApi.get(id);
	}

	public int createInvoice(InvoiceFields invoiceData) throws ApiException {
		return invoiceApi.create(invoiceData);
	}

	public void deleteInvoice(int id) throws ApiException {
		invoiceApi.delete(id);
	}

	@Override
	public void updateInvoice(int id, InvoiceFields invoiceData) throws ApiException {
		invoiceApi.update(id, invoiceData);
	}

	@Override
	public byte[] getInvoiceAsPDF(int id) throws ApiException {
		return invoiceApi.downloadPdf(id);
	}

	@Override
	public byte[] getEstimateAsPDF(int id) throws ApiException {
		return estimateApi.downloadPdf(id);
	}

	public PagedList<LanguageModel> listLanguage(LanguageListRequest request) throws ApiException {
		return languageApi.listLanguages(request);
	}

	/**
	 * The type string picks which terms record is fetched and is passed unchanged.
	 */
	public DefaultTermsModel getDefaultTerms(String type) throws ApiException {
		return defaultTermsApi.getDefaultTerms(type);
	}

	@Override
	public List<DefaultTermsModel> listDefaultTerms() throws ApiException {
		return defaultTermsApi.list();
	}

	@Override
	public void updateDefaultTerms(DefaultTermsFields defaultTerms) throws ApiException {
		defaultTermsApi.updateDefaultTerms(defaultTerms);
	}

	/**
	 * Recurring records list with their own RecurringListRequest type.
	 */
	public PagedList<RecurringModel> listRecurrings(RecurringListRequest request) throws ApiException {
		return recurringApi.list(request);
	}

	public int createRecurring(RecurringFields recurring) throws ApiException {
		return recurringApi.create(recurring);
	}

	public void deleteRecurring(int id) throws ApiException {
		recurringApi.delete(id);
	}

	public RecurringModel getRecurring(int recurringId) throws ApiException {
		return recurringApi.get(recurringId);
	}

	public void updateRecurring(int id, RecurringFields recurring) throws ApiException {
		recurringApi.update(id, recurring);
	}

	public List<ExpenseReportModel> getExpenseReports(ExpenseReportFilter request) throws ApiException {
		// Maps to listExpenseReports. The get/list naming differs between this class and the
		// report service.
		return reportsApi.listExpenseReports(request);
	}

	public List<EstimateReportModel> getEstimateReports(EstimateReportFilter request) throws ApiException {
		return reportsApi.listEstimateReports(request);
	}

	public List<ProfitReportModel> getProfitReports(ProfitReportFilter request) throws ApiException {
		return reportsApi.listProfitReports(request);
	}

	/**
	 * Forwards to listCurrencies with the request unchanged.
	 */
	public PagedList<CurrencyModel> listCurrency(CurrencyListRequest request) throws ApiException {
		return currencyApi.listCurrencies(request);
	}

	/**
	 * Called from the constructor, before any subclass field initializers have run, so an override
	 * can rely only on mDomain and mEndpoint, which are set just before the call. A null domain or
	 * endpoint ends up as the text "null" in the URL, since string concatenation does not reject
	 * null.
	 */
	protected String buildApiHostName() {
		return "https://" + mDomain + '.' + mEndpoint;
	}

	/**
	 * Returns only the subdomain part, not the full URL; after updateHostName it returns the new
	 * domain.
	 */
	public String getHostName() {
		// Reads the field directly, so an override of buildApiHostName does not change what this
		// returns.
		return mDomain;
	}

	/**
	 * Moves every service to another subdomain of the same endpoint; mEndpoint is kept as given to
	 * the constructor.
	 */
	public void updateHostName(String domain) {

		// Checking for null parameters.
		if (domain == null) {
			return;
		}

		// Built inline instead of through buildApiHostName, so a subclass override of that method
		// shapes only the constructor's URL. After this call the URL always follows this fixed
		// pattern.
		mApiHostName = "https://" + domain + "." + mEndpoint;
		// Stored after the URL is rebuilt, so getHostName reports the new subdomain once this
		// method returns.
		this.mDomain = domain;

		// Every service built in the constructor must be listed here, or it keeps sending requests
		// to the old host. Each one receives the same full URL through setBaseUrl.
		categoryApi.setBaseUrl(mApiHostName);
		clientApi.setBaseUrl(mApiHostName);
		contractorApi.setBaseUrl(mApiHostName);
		reportsApi.setBaseUrl(mApiHostName);
		currencyApi.setBaseUrl(mApiHostName);
		estimateApi.setBaseUrl(mApiHostName);
		expenseApi.setBaseUrl(mApiHostName);
		gatewayApi.setBaseUrl(mApiHostName);
		invoiceApi.setBaseUrl(mApiHostName);
		itemApi.setBaseUrl(mApiHostName);
		languageApi.setBaseUrl(mApiHostName);
		paymentApi.setBaseUrl(mApiHostName);
		projectApi.setBaseUrl(mApiHostName);
		receiptApi.setBaseUrl(mApiHostName);
		recurringApi.setBaseUrl(mApiHostName);
		staffApi.setBaseUrl(mApiHostName);
		sessionApi.setBaseUrl(mApiHostName);
		systemApi.setBaseUrl(mApiHostName);
		timeEntryApi.setBaseUrl(mApiHostName);
		taxApi.setBaseUrl(mApiHostName);
		taskApi.setBaseUrl(mApiHostName);
		defaultTermsApi.setBaseUrl(mApiHostName);
		// The last service updated. When it returns, every service field assigned in the
		// constructor points at the new host.
		resourceApi.setBaseUrl(mApiHostName);
	}

}
