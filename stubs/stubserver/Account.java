// Stand-in for one account (a "system") on the app's XML API server: its users, plan state and
// entities kept in memory with ids, and the API methods that the app's client
// (com.evvivel.client) posts as <request method="...">. Answers are made from the stored data.
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Account {
    /** Paywall codes: the same numbers as res/values/integers.xml, which the app compares them with. */
    public static final int CLIENT_LIMIT_ERROR = 20010, TRIAL_OVER_ERROR = 20020,
            SUBSCRIPTION_EXPIRED_ERROR = 20030, ACCOUNT_DEACTIVATED_ERROR = 20040;
    public static final int UNKNOWN_METHOD = 10010, NOT_FOUND = 10021, INVALID_FIELD = 40010, NO_PERMISSION = 30010;
    static final long DAY = 24L * 3600 * 1000;
    /** entity -> its list tag, and the tag of its items in lists where that differs. */
    static final Map<String, String[]> LISTS = new HashMap<>();
    static {
        String[][] lists = {{"category", "categories"}, {"client", "clients"}, {"contractor", "contractors"},
                {"estimate", "estimates"}, {"expense", "expenses"}, {"invoice", "invoices"}, {"item", "items"},
                {"payment", "payments"}, {"project", "projects"}, {"recurring", "recurrings"},
                {"staff", "staff_members", "member"}, {"task", "tasks"}, {"tax", "taxes"},
                {"time_entry", "time_entries"}, {"gateway", "gateways"}};
        for (String[] list : lists) {
            LISTS.put(list[0], list);
        }
    }

    public final String subdomain;
    /** Set by tests alone: a new account is in trial. */
    public boolean paid;
    public long trialEnds;
    /** Millis when a paid subscription ends; 0 for none. */
    public long paidUntil;
    public boolean deactivated;
    /** The account has moved to the modern system (users/me's first role). */
    public boolean modernSystem;
    /** Clients an unpaid account may hold. */
    public int clientLimit = 3;
    public final Map<String, String> passwords = new LinkedHashMap<>();
    /** Per user's email, the entity types the account's owner has not let that user reach. */
    public final Map<String, java.util.Set<String>> denied = new HashMap<>();
    /** Every message sent by email or post: method, recipients/subject, message, entity id. */
    public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<>());
    /** Card-payment state, read and changed by JsonApi. */
    public final JsonApi.CardState card = new JsonApi.CardState();
    final StubServer server;
    final Document doc;
    final Element system;
    final Map<String, TreeMap<Integer, Element>> store = new HashMap<>();
    final Map<String, Long> changed = new HashMap<>();
    final Map<Integer, Object[]> receipts = new HashMap<>();
    final Map<String, String> terms = new LinkedHashMap<>();
    int nextId = 1;

    Account(StubServer server, String subdomain, String email, String password, int trialDays) {
        this.server = server;
        this.subdomain = subdomain;
        this.trialEnds = System.currentTimeMillis() + trialDays * DAY;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        system = parse("<system><company_name>" + subdomain + "</company_name><currency_code>USD</currency_code>"
                + "<profession/><email_subject_enabled>1</email_subject_enabled><public_identifier>" + server.newToken()
                + "</public_identifier><time_entry_format>hours</time_entry_format><address><country>United States</country>"
                + "</address><description_info><project_name>1</project_name><task_name>1</task_name><team_member>0</team_member>"
                + "<entry_date>1</entry_date><notes>1</notes></description_info></system>");
        terms.put("invoice", "");
        terms.put("estimate", "");
        addUser(email, password, "Owner");
        // A new account has the default expense categories, under the ids the app ships with.
        for (String[] category : com.evvivel.android.provider.DatabaseHelper.categories) {
            nextId = Integer.parseInt(category[0]);
            add("category", "<name>" + escape(category[1]) + "</name>"
                    + (category[2] == null ? "" : "<parent_id>" + category[2] + "</parent_id>"));
        }
    }

    /** A staff member who can sign in. */
    public synchronized int addUser(String email, String password, String firstName) {
        passwords.put(email, password);
        return add("staff", "<username>" + email + "</username><email>" + email + "</email><first_name>" + firstName
                + "</first_name><last_name/><rate>0</rate><signup_date>" + now() + "</signup_date>"
                + "<number_of_logins>0</number_of_logins>");
    }

    /** Stores an entity from its fields in the API's XML, as X.create does; returns its id. */
    public synchronized int add(String type, String fieldsXml) {
        return create(type, parse("<" + type + ">" + fieldsXml + "</" + type + ">"));
    }

    /** The stored entity as the API returns it, or null. */
    public synchronized Element get(String type, int id) {
        Element stored = table(type).get(id);
        return stored == null ? null : view(type, stored);
    }

    /** The account's default terms of the type (invoice, estimate), as default_terms.list answers them. */
    public synchronized String terms(String type) {
        return terms.get(type);
    }

    /** A field of the account's system (company) settings, as system.current answers it. */
    public synchronized String system(String field) {
        return text(system, field);
    }

    public synchronized List<Integer> ids(String type) {
        return new ArrayList<>(table(type).keySet());
    }

    Object[] handle(String contentType, byte[] body, String user) throws Exception {
        byte[] receipt = null;
        if (contentType != null && contentType.startsWith("multipart/related")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int xmlStart = text.indexOf("\r\n\r\n") + 4, xmlEnd = text.indexOf("\r\n--FRONTIER", xmlStart);
            int imageStart = text.indexOf("\r\n\r\n", xmlEnd) + 4, imageEnd = text.lastIndexOf("\r\n--FRONTIER");
            receipt = java.util.Arrays.copyOfRange(body, imageStart, imageEnd);
            body = java.util.Arrays.copyOfRange(body, xmlStart, xmlEnd);
        }
        Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement();
        String method = request.getAttribute("method");
        synchronized (this) {
            try {
                Integer paywall = paywall(method);
                if (paywall != null) {
                    throw new ApiError(paywall, "Your account can't do this now: " + method, null);
                }
                if (method.equals("invoice.getPDF") || method.equals("estimate.getPDF")) {
                    return new Object[]{"application/pdf", pdf(method.split("\\.")[0], id(request, method.split("\\.")[0]))};
                }
                if (method.equals("receipt.get")) {
                    Object[] stored = receipts.get(intText(request, "expense_id"));
                    if (stored == null) {
                        throw new ApiError(NOT_FOUND, "Receipt not found", "expense_id");
                    }
                    return stored;
                }
                return new Object[]{"application/xml", ok(call(method, request, receipt, user))};
            } catch (ApiError e) {
                return new Object[]{"application/xml", error(e.code, e.getMessage(), e.field)};
            }
        }
    }

    private Integer paywall(String method) {
        long now = System.currentTimeMillis();
        // system.current is refused too: the paywall screens poll it to learn that the account is
        // open again (PaywallActivity.verifyAccount). A session is still made: the upgrade page needs one.
        boolean status = method.equals("staff.current") || method.equals("session.create");
        if (deactivated && !status) {
            return ACCOUNT_DEACTIVATED_ERROR;
        } else if (paid && paidUntil != 0 && now > paidUntil && !status) {
            return SUBSCRIPTION_EXPIRED_ERROR;
        } else if (!paid && now > trialEnds && !status) {
            return TRIAL_OVER_ERROR;
        } else if (!paid && method.equals("client.create") && table("client").size() >= clientLimit) {
            return CLIENT_LIMIT_ERROR;
        }
        return null;
    }

    private String call(String method, Element request, byte[] receipt, String user) throws Exception {
        String[] parts = method.split("\\.");
        String type = parts[0], op = parts.length > 1 ? parts[parts.length - 1] : "";
        if (denied.getOrDefault(user, java.util.Collections.emptySet()).contains(type)) {
            throw new ApiError(NO_PERMISSION, "You don't have permission to access " + type, null);
        }
        switch (method) {
            case "system.current":
                return xml(systemView());
            case "system.update":
                Element profile = child(request, "system");
                Element companyName = directChild(profile, "name");
                if (companyName != null) {
                    // Requests name the company "name"; the system answers it as company_name.
                    set(system, "company_name", companyName.getTextContent());
                    profile.removeChild(companyName);
                }
                merge(system, profile);
                touch("system");
                return "";
            case "staff.current":
                for (Element staff : table("staff").values()) {
                    if (user.equals(text(staff, "email"))) {
                        return xml(view("staff", staff));
                    }
                }
                throw new ApiError(NOT_FOUND, "Staff member not found", null);
            case "session.create":
                return "<url>https://" + subdomain + "." + server.domainSetting() + "/"
                        + text(request, "target") + "?session=" + server.newToken() + "</url>";
            case "resource.updated":
                return resources(text(request, "updated_from"));
            case "default_terms.list":
                StringBuilder list = new StringBuilder("<default_terms>");
                for (Map.Entry<String, String> term : terms.entrySet()) {
                    list.append("<terms><type>").append(term.getKey()).append("</type><message>")
                            .append(escape(term.getValue())).append("</message></terms>");
                }
                return list + "</default_terms>";
            case "default_terms.update":
                Element terms = child(request, "terms");
                this.terms.put(required(terms, "type"), text(terms, "message"));
                touch("default_terms");
                return "";
            case "invoice.sendByEmail":
            case "invoice.sendBySnailMail":
            case "estimate.sendByEmail":
                Element sent = stored(type, id(request, type));
                outbox.add(new String[]{method, text(request, "subject"), text(request, "message"), text(sent, type + "_id")});
                if (!"paid".equals(text(sent, "status"))) {
                    set(sent, "status", "sent");
                }
                touch(type, sent);
                return "";
            case "estimate.accept":
            case "estimate.markAsSent":
                Element estimate = stored("estimate", id(request, "estimate"));
                set(estimate, "status", op.equals("accept") ? "accepted" : "sent");
                touch("estimate", estimate);
                return "";
            case "invoice.generate":
                return xml(generate(request));
            case "expense.invoice":
                return xml(view("invoice", stored("invoice", invoiceExpenses(request))));
            case "receipt.create":
            case "receipt.update":
                int expenseId = intText(child(request, "receipt"), "expense_id");
                receipts.put(expenseId, new Object[]{"image/jpeg", receipt});
                touch("expense", stored("expense", expenseId));
                return "";
            case "receipt.delete":
                receipts.remove(intText(request, "expense_id"));
                return "";
            case "report.getInvoiceDetails":
                return invoiceReport(text(request, "status"), text(request, "date_to"));
            case "report.getClientDetails":
                return clientReport(intText(request, "client_id"));
            case "gateway.create":
            case "gateway.update":
                Element gateway = child(request, "gateway");
                String name = required(gateway, "name");
                for (Map.Entry<Integer, Element> old : table("gateway").entrySet()) {
                    if (name.equals(text(old.getValue(), "name"))) {
                        merge(old.getValue(), gateway);
                        touch("gateway");
                        return "";
                    }
                }
                create("gateway", gateway);
                if (name.equals("EvviVel Credit Cards") || name.equals("Accept Credit Cards")) {
                    card.connect(server);
                }
                return "";
            case "gateway.delete":
                String gone = text(child(request, "gateway"), "name");
                table("gateway").values().removeIf(g -> gone.equals(text(g, "name")));
                touch("gateway");
                return "";
        }
        if (parts.length == 3 && parts[1].equals("lines")) {
            return lines(type, op, request);
        }
        if (!LISTS.containsKey(type)) {
            throw new ApiError(UNKNOWN_METHOD, "Unknown method " + method, null);
        }
        switch (op) {
            case "list":
                return list(type, request);
            case "get":
                return xml(view(type, stored(type, id(request, type))));
            case "create":
                Element fields = child(request, type);
                return "<" + type + "_id>" + create(type, fields) + "</" + type + "_id>";
            case "update":
                Element changes = child(request, type);
                Element entity = stored(type, intText(changes, type + "_id"));
                validate(type, changes);
                merge(entity, changes);
                number(entity.getElementsByTagName("line"), "line_id");
                number(entity.getElementsByTagName("contact"), "contact_id");
                touch(type, entity);
                return "";
            case "delete":
                int id = id(request, type);
                stored(type, id);
                table(type).remove(id);
                if (type.equals("payment") || type.equals("time_entry")) {
                    touch("invoice");
                }
                touch(type);
                return "";
        }
        throw new ApiError(UNKNOWN_METHOD, "Unknown method " + method, null);
    }

    // ---- entities

    private TreeMap<Integer, Element> table(String type) {
        return store.computeIfAbsent(type, t -> new TreeMap<>());
    }

    private Element stored(String type, int id) throws ApiError {
        Element entity = table(type).get(id);
        if (entity == null) {
            throw new ApiError(NOT_FOUND, "The " + type + " " + id + " doesn't exist", type + "_id");
        }
        return entity;
    }

    private int create(String type, Element fields) throws ApiError {
        validate(type, fields);
        // An invoice's lines bill the time entries that they carry.
        List<Element> billed = new ArrayList<>();
        org.w3c.dom.NodeList entries = fields.getElementsByTagName("time_entry_id");
        for (int i = 0; type.equals("invoice") && i < entries.getLength(); i++) {
            billed.add(stored("time_entry", Integer.parseInt(entries.item(i).getTextContent())));
        }
        int id = nextId++;
        Element entity = draft(type, fields);
        Element idElement = doc.createElement(type + "_id");
        idElement.setTextContent(String.valueOf(id));
        entity.insertBefore(idElement, entity.getFirstChild());
        number(entity.getElementsByTagName("line"), "line_id");
        number(entity.getElementsByTagName("contact"), "contact_id");
        table(type).put(id, entity);
        touch(type, entity);
        if (type.equals("payment") && text(entity, "invoice_id") != null) {
            // What the invoice has paid changes with it.
            touch("invoice", stored("invoice", intText(entity, "invoice_id")));
        }
        for (Element entry : billed) {
            set(entry, "billed", "1");
            touch("time_entry", entry);
        }
        return id;
    }

    /** The entity that the fields make, with the defaults of its type (the next number), not stored. */
    private Element draft(String type, Element fields) {
        Element entity = doc.createElement(type);
        merge(entity, fields);
        String today = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date());
        for (String field : new String[]{"date", "folder", "status", "number", "autobill_capable"}) {
            if (text(entity, field) == null && defaults(type).containsKey(field)) {
                set(entity, field, field.equals("date") ? today
                        : field.equals("number") ? String.format("%06d", table(type).size() + 1) : defaults(type).get(field));
            }
        }
        return entity;
    }

    private static Map<String, String> defaults(String type) {
        Map<String, String> defaults = new HashMap<>();
        switch (type) {
            case "invoice":
            case "estimate":
                defaults.put("number", "");
                defaults.put("status", "draft");
                defaults.put("date", "");
                defaults.put("folder", "active");
                break;
            case "recurring":
                defaults.put("status", "active");
                defaults.put("date", "");
                defaults.put("folder", "active");
                break;
            case "expense":
                defaults.put("status", "0");
                defaults.put("date", "");
                defaults.put("folder", "active");
                break;
            case "time_entry":
            case "payment":
                defaults.put("date", "");
                break;
            case "client":
            case "item":
                defaults.put("folder", "active");
                break;
            case "gateway":
                // every gateway says whether it can autobill, as GatewaySync reads it
                defaults.put("autobill_capable", "0");
                break;
        }
        return defaults;
    }

    /** The fields that an entity can't be stored without, and the ids that must point at stored entities. */
    private void validate(String type, Element fields) throws ApiError {
        if (fields == null) {
            throw new ApiError(INVALID_FIELD, "Missing " + type, type);
        }
        String[] needed = {"client:organization", "category:name", "item:name", "task:name", "tax:name",
                "project:name", "expense:amount", "payment:amount", "time_entry:hours"};
        boolean creating = text(fields, type + "_id") == null;
        for (String need : needed) {
            String[] n = need.split(":");
            if (creating && n[0].equals(type) && text(fields, n[1]) == null
                    && !(type.equals("client") && (text(fields, "first_name") != null || text(fields, "email") != null))) {
                throw new ApiError(INVALID_FIELD, n[1] + " is required", n[1]);
            }
        }
        if (type.equals("expense") && text(fields, "amount") != null && decimal(text(fields, "amount")).signum() <= 0) {
            throw new ApiError(INVALID_FIELD, "The amount must be greater than zero", "amount");
        }
        for (String reference : new String[]{"client", "invoice", "project", "task", "category", "staff"}) {
            String id = text(fields, reference + "_id");
            if (id != null && !reference.equals(type) && !id.equals("0") && !table(reference).containsKey(Integer.valueOf(id))) {
                throw new ApiError(INVALID_FIELD, "The " + reference + " " + id + " doesn't exist", reference + "_id");
            }
        }
    }

    /** Each child of the fields replaces the entity's child of that name; dates get their time. */
    private void merge(Element entity, Element fields) {
        for (Node field = fields.getFirstChild(); field != null; field = field.getNextSibling()) {
            if (field instanceof Element) {
                Element copy = (Element) doc.importNode(field, true);
                if (copy.getTagName().equals("date") && copy.getTextContent().length() == 10) {
                    copy.setTextContent(copy.getTextContent() + " 00:00:00");
                }
                Element old = directChild(entity, copy.getTagName());
                if (old != null) {
                    entity.replaceChild(copy, old);
                } else {
                    entity.appendChild(copy);
                }
            }
        }
    }

    private void number(org.w3c.dom.NodeList items, String idTag) {
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if (directChild(item, idTag) == null && item.getParentNode() != null) {
                Element id = doc.createElement(idTag);
                id.setTextContent(String.valueOf(nextId++));
                item.insertBefore(id, item.getFirstChild());
            }
        }
    }

    private void touch(String type, Element entity) {
        set(entity, "updated", now());
        touch(type);
    }

    private void touch(String type) {
        changed.put(type, System.currentTimeMillis());
    }

    /**
     * The entity as the API returns it: stored fields first (the app reads the first element of a
     * name in document order), then what is computed from the other entities, then nested lists.
     */
    private Element view(String type, Element stored) {
        Element view = (Element) stored.cloneNode(true);
        String id = text(stored, type + "_id");
        String base = "https://" + subdomain + "." + server.domainSetting() + "/";
        switch (type) {
            case "client":
                set(view, "credit", "0").setAttribute("currency", currency(view));
                if (directChild(view, "notifications") == null) {
                    view.appendChild(parse("<notifications><late_payment_reminders>0</late_payment_reminders></notifications>"));
                }
                view.appendChild(links(base, "client", id));
                break;
            case "invoice":
            case "estimate":
            case "recurring":
                BigDecimal total = BigDecimal.ZERO, discount = decimal(text(view, "discount"));
                org.w3c.dom.NodeList lines = view.getElementsByTagName("line");
                for (int i = 0; i < lines.getLength(); i++) {
                    Element line = (Element) lines.item(i);
                    BigDecimal amount = decimal(text(line, "unit_cost")).multiply(
                            text(line, "quantity") == null ? BigDecimal.ONE : decimal(text(line, "quantity")));
                    BigDecimal tax1 = amount.multiply(decimal(text(line, "tax1_percent"))).movePointLeft(2);
                    BigDecimal taxed = "1".equals(text(line, "compound_tax")) ? amount.add(tax1) : amount;
                    total = total.add(amount).add(tax1).add(taxed.multiply(decimal(text(line, "tax2_percent"))).movePointLeft(2));
                    set(line, "amount", money(amount));
                }
                total = total.subtract(total.multiply(discount).movePointLeft(2));
                set(view, "amount", money(total));
                set(view, "currency_code", currency(view));
                Element client = text(view, "client_id") == null ? null : table("client").get(Integer.valueOf(text(view, "client_id")));
                for (String field : new String[]{"organization", "first_name", "last_name", "p_street1", "p_city",
                        "p_state", "p_country", "p_code", "language"}) {
                    if (client != null && text(view, field) == null && text(client, field) != null) {
                        set(view, field, text(client, field));
                    }
                }
                if (type.equals("invoice")) {
                    BigDecimal paid = BigDecimal.ZERO;
                    for (Element payment : table("payment").values()) {
                        if (id != null && id.equals(text(payment, "invoice_id"))) {
                            paid = paid.add(decimal(text(payment, "amount")));
                        }
                    }
                    set(view, "paid", money(paid));
                    set(view, "amount_outstanding", money(total.subtract(paid)));
                    if (paid.signum() > 0) {
                        set(view, "status", paid.compareTo(total) >= 0 ? "paid" : "partial");
                    }
                }
                if (type.equals("recurring") && directChild(view, "autobill") == null) {
                    view.appendChild(parse("<autobill><gateway_name/><card><number/><name/><expiration><month>0</month>"
                            + "<year>0</year></expiration></card></autobill>"));
                }
                if (!type.equals("recurring") && id != null) {
                    view.appendChild(links(base, type, id));
                }
                break;
            case "expense":
                set(view, "has_receipt", receipts.containsKey(Integer.valueOf(id)) ? "1" : "0");
                break;
            case "project":
                BigDecimal hours = BigDecimal.ZERO, billable = BigDecimal.ZERO, billed = BigDecimal.ZERO;
                for (Element entry : table("time_entry").values()) {
                    if (id.equals(text(entry, "project_id"))) {
                        BigDecimal h = decimal(text(entry, "hours"));
                        hours = hours.add(h);
                        Element task = text(entry, "task_id") == null ? null : table("task").get(Integer.valueOf(text(entry, "task_id")));
                        billable = task == null || !"1".equals(text(task, "billable")) ? billable : billable.add(h);
                        billed = "1".equals(text(entry, "billed")) ? billed.add(h) : billed;
                    }
                }
                // The app sends the budget as hour_budget and reads it back from budget/hours.
                if (text(view, "hour_budget") != null && directChild(view, "budget") != null) {
                    view.removeChild(directChild(view, "budget"));
                }
                if (directChild(view, "budget") == null) {
                    view.appendChild(parse("<budget><hours>" + decimal(text(view, "hour_budget")).toPlainString() + "</hours></budget>"));
                }
                view.appendChild(parse("<hour_summary><total_hours>" + hours + "</total_hours><billable_hours>" + billable
                        + "</billable_hours><billed_hours>" + billed + "</billed_hours></hour_summary>"));
                org.w3c.dom.NodeList tasks = view.getElementsByTagName("task");
                for (int i = 0; i < tasks.getLength(); i++) {
                    Element task = table("task").get(Integer.valueOf(text((Element) tasks.item(i), "task_id")));
                    for (String field : new String[]{"name", "description", "billable", "rate"}) {
                        if (task != null && text((Element) tasks.item(i), field) == null && text(task, field) != null) {
                            set((Element) tasks.item(i), field, text(task, field));
                        }
                    }
                }
                break;
            case "time_entry":
                if (text(view, "billed") == null) {
                    set(view, "billed", "0");
                }
                break;
        }
        List<Node> nested = new ArrayList<>();
        for (Node child = view.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && ((Element) child).getElementsByTagName("*").getLength() > 0) {
                nested.add(child);
            }
        }
        nested.forEach(view::appendChild);
        return view;
    }

    private Element links(String base, String type, String id) {
        return parse("<links><client_view>" + base + "view/" + type + "/" + id + "</client_view><view>" + base + type + "s/" + id
                + "</view><edit>" + base + type + "s/" + id + "/edit</edit><statement>" + base + type + "s/" + id
                + "/statement</statement></links>");
    }

    private String currency(Element entity) {
        String code = text(entity, "currency_code");
        return code != null ? code : text(system, "currency_code");
    }

    private Element systemView() {
        Element view = (Element) system.cloneNode(true);
        if (!paid) {
            set(view, "days_left", String.valueOf(Math.max(0, (trialEnds - System.currentTimeMillis() + DAY - 1) / DAY)));
        }
        return view;
    }

    private String list(String type, Element request) {
        int page = Math.max(1, text(request, "page") == null ? 1 : intText(request, "page"));
        int perPage = Math.min(100, Math.max(1, text(request, "per_page") == null ? 25 : intText(request, "per_page")));
        String updatedFrom = text(request, "updated_from");
        List<Element> all = new ArrayList<>();
        for (Element entity : table(type).values()) {
            boolean match = updatedFrom == null || text(entity, "updated").compareTo(updatedFrom) >= 0;
            for (Node filter = request.getFirstChild(); filter != null; filter = filter.getNextSibling()) {
                String name = filter.getNodeName();
                if (filter instanceof Element && !name.matches("page|per_page|updated_from|order|include_fbpay|includes")) {
                    match &= filter.getTextContent().equals(text(entity, name));
                }
            }
            if (match) {
                all.add(entity);
            }
        }
        String[] tags = LISTS.get(type);
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        StringBuilder list = new StringBuilder("<" + tags[1] + " page=\"" + page + "\" per_page=\"" + perPage
                + "\" pages=\"" + pages + "\" total=\"" + all.size() + "\">");
        for (Element entity : all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage))) {
            Element view = view(type, entity);
            if (tags.length > 2) {
                view = (Element) doc.renameNode(view, null, tags[2]);
            }
            list.append(xml(view));
        }
        return list + "</" + tags[1] + ">";
    }

    private String lines(String type, String op, Element request) throws ApiError {
        Element entity = stored(type, id(request, type));
        Element lines = directChild(entity, "lines");
        if (lines == null) {
            lines = (Element) entity.appendChild(doc.createElement("lines"));
        }
        Element given = directChild(request, "lines");
        if (op.equals("delete")) {
            Element line = line(lines, text(request, "line_id"));
            lines.removeChild(line);
        } else if (given != null) {
            for (Node l = given.getFirstChild(); l != null; l = l.getNextSibling()) {
                if (!(l instanceof Element)) {
                    continue;
                }
                if (op.equals("add")) {
                    lines.appendChild(doc.importNode(l, true));
                    number(lines.getElementsByTagName("line"), "line_id");
                } else {
                    merge(line(lines, text((Element) l, "line_id")), (Element) l);
                }
            }
        }
        touch(type, entity);
        return "";
    }

    private Element line(Element lines, String lineId) throws ApiError {
        for (Node l = lines.getFirstChild(); l != null; l = l.getNextSibling()) {
            if (l instanceof Element && lineId != null && lineId.equals(text((Element) l, "line_id"))) {
                return (Element) l;
            }
        }
        throw new ApiError(NOT_FOUND, "The line " + lineId + " doesn't exist", "line_id");
    }

    /**
     * invoice.generate: the invoice that the app then creates, not stored: the next number, and a
     * line per unbilled time entry of the projects, carrying the entry (its create bills them).
     */
    private Element generate(Element request) throws ApiError {
        String clientId = text(request, "client_id"), from = text(request, "date_from"), to = text(request, "date_to");
        List<String> projects = new ArrayList<>();
        org.w3c.dom.NodeList ids = request.getElementsByTagName("project_id");
        for (int i = 0; i < ids.getLength(); i++) {
            projects.add(ids.item(i).getTextContent());
        }
        StringBuilder lines = new StringBuilder();
        for (Element entry : table("time_entry").values()) {
            String date = text(entry, "date").substring(0, 10);
            if (projects.contains(text(entry, "project_id")) && !"1".equals(text(entry, "billed"))
                    && (from == null || date.compareTo(from) >= 0) && (to == null || date.compareTo(to) <= 0)) {
                Element project = table("project").get(Integer.valueOf(text(entry, "project_id")));
                Element task = text(entry, "task_id") == null ? null : table("task").get(Integer.valueOf(text(entry, "task_id")));
                String rate = text(project, "rate") != null ? text(project, "rate") : task != null ? text(task, "rate") : "0";
                lines.append("<line><type>Time</type><name>").append(escape(task == null ? text(project, "name") : text(task, "name")))
                        .append("</name><description>").append(escape(date + " " + nonNull(text(entry, "notes"))))
                        .append("</description><unit_cost>").append(rate == null ? "0" : rate).append("</unit_cost><quantity>")
                        .append(text(entry, "hours")).append("</quantity><time_entries><time_entry><time_entry_id>")
                        .append(text(entry, "time_entry_id")).append("</time_entry_id></time_entry></time_entries></line>");
            }
        }
        if (!projects.isEmpty() && lines.length() == 0) {
            throw new ApiError(INVALID_FIELD, "There are no unbilled hours to invoice", "projects");
        }
        if (clientId == null || clientId.equals("null")) {
            clientId = projects.isEmpty() ? null : text(table("project").get(Integer.valueOf(projects.get(0))), "client_id");
        }
        return view("invoice", draft("invoice", parse("<invoice>" + (clientId == null ? "" : "<client_id>" + clientId
                + "</client_id>") + "<lines>" + lines + "</lines></invoice>")));
    }

    /** expense.invoice: an invoice for the expenses' client with a line per expense. */
    private int invoiceExpenses(Element request) throws ApiError {
        StringBuilder lines = new StringBuilder();
        String clientId = null;
        org.w3c.dom.NodeList ids = request.getElementsByTagName("expense_id");
        for (int i = 0; i < ids.getLength(); i++) {
            Element expense = stored("expense", Integer.parseInt(ids.item(i).getTextContent()));
            clientId = clientId != null ? clientId : text(expense, "client_id");
            lines.append("<line><type>Item</type><expense_id>").append(text(expense, "expense_id")).append("</expense_id><name>")
                    .append(escape(nonNull(text(expense, "vendor")))).append("</name><description>")
                    .append(escape(nonNull(text(expense, "notes")))).append("</description><unit_cost>")
                    .append(text(expense, "amount")).append("</unit_cost><quantity>1</quantity></line>");
            set(expense, "status", "2");
            touch("expense", expense);
        }
        if (clientId == null) {
            throw new ApiError(INVALID_FIELD, "The expenses have no client", "client_id");
        }
        return add("invoice", "<client_id>" + clientId + "</client_id><lines>" + lines + "</lines>");
    }

    private String resources(String updatedFrom) throws Exception {
        long since = updatedFrom == null ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(updatedFrom).getTime();
        StringBuilder resource = new StringBuilder("<resource generated_at=\"" + now() + "\">");
        for (String type : new String[]{"categories:category", "clients:client", "contractors:contractor",
                "default_terms:default_terms", "estimates:estimate", "expenses:expense", "gateways:gateway",
                "invoices:invoice", "items:item", "payments:payment", "projects:project", "recurring:recurring",
                "staff:staff", "system:system", "tasks:task", "taxes:tax", "time_entries:time_entry"}) {
            String[] t = type.split(":");
            resource.append('<').append(t[0]).append('>').append(changed.getOrDefault(t[1], 0L) >= since ? 1 : 0)
                    .append("</").append(t[0]).append('>');
        }
        return resource + "</resource>";
    }

    /** Billed, collected and outstanding of the invoices up to a date, one report per currency. */
    private String invoiceReport(String status, String dateTo) {
        Map<String, BigDecimal[]> sums = new TreeMap<>();
        for (Element stored : table("invoice").values()) {
            Element invoice = view("invoice", stored);
            String state = text(invoice, "status");
            boolean match = status == null || status.equals(state) || status.equals("unpaid")
                    && !state.equals("paid") && !state.equals("draft");
            if (match && (dateTo == null || text(invoice, "date").substring(0, 10).compareTo(dateTo) <= 0)) {
                BigDecimal[] sum = sums.computeIfAbsent(text(invoice, "currency_code"), c -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                sum[0] = sum[0].add(decimal(text(invoice, "amount")));
                sum[1] = sum[1].add(decimal(text(invoice, "paid")));
            }
        }
        StringBuilder reports = new StringBuilder("<reports>");
        for (Map.Entry<String, BigDecimal[]> sum : sums.entrySet()) {
            BigDecimal[] s = sum.getValue();
            reports.append("<report><currency_code>").append(sum.getKey()).append("</currency_code><billed>").append(money(s[0]))
                    .append("</billed><collected>").append(money(s[1])).append("</collected><outstanding>")
                    .append(money(s[0].subtract(s[1]))).append("</outstanding>")
                    .append(dateTo == null ? "" : "<date_to>" + dateTo + " 00:00:00</date_to>").append("</report>");
        }
        return reports + "</reports>";
    }

    /** A client's total, paid and outstanding over its sent invoices, per currency. */
    private String clientReport(int clientId) throws ApiError {
        stored("client", clientId);
        Map<String, BigDecimal[]> sums = new TreeMap<>();
        for (Element stored : table("invoice").values()) {
            Element invoice = view("invoice", stored);
            if (String.valueOf(clientId).equals(text(invoice, "client_id")) && !"draft".equals(text(invoice, "status"))) {
                BigDecimal[] sum = sums.computeIfAbsent(text(invoice, "currency_code"), c -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                sum[0] = sum[0].add(decimal(text(invoice, "amount")));
                sum[1] = sum[1].add(decimal(text(invoice, "paid")));
            }
        }
        StringBuilder report = new StringBuilder("<reports><report><client_id>" + clientId + "</client_id><balances>");
        for (Map.Entry<String, BigDecimal[]> sum : sums.entrySet()) {
            BigDecimal[] s = sum.getValue();
            report.append("<balance><currency_code>").append(sum.getKey()).append("</currency_code><total>").append(money(s[0]))
                    .append("</total><paid>").append(money(s[1])).append("</paid><outstanding>")
                    .append(money(s[0].subtract(s[1]))).append("</outstanding></balance>");
        }
        return report + "</balances></report></reports>";
    }

    /** A one-page PDF of the stored invoice or estimate: number, client, lines and total. */
    private byte[] pdf(String type, int id) throws ApiError {
        Element entity = view(type, stored(type, id));
        List<String> text = new ArrayList<>();
        text.add((type.equals("invoice") ? "Invoice " : "Estimate ") + text(entity, "number") + "  " + text(entity, "date").substring(0, 10));
        text.add(nonNull(text(entity, "organization")) + " " + nonNull(text(entity, "first_name")) + " " + nonNull(text(entity, "last_name")));
        org.w3c.dom.NodeList lines = entity.getElementsByTagName("line");
        for (int i = 0; i < lines.getLength(); i++) {
            Element line = (Element) lines.item(i);
            text.add(nonNull(text(line, "name")) + "  " + nonNull(text(line, "quantity")) + " x " + nonNull(text(line, "unit_cost"))
                    + " = " + text(line, "amount"));
        }
        text.add("Total " + text(entity, "amount") + " " + text(entity, "currency_code"));
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String line : text) {
            content.append(" (").append(line.replaceAll("[()\\\\]", "")).append(") Tj T*");
        }
        content.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- XML helpers

    static class ApiError extends RuntimeException {
        final int code;
        final String field;

        ApiError(int code, String message, String field) {
            super(message);
            this.code = code;
            this.field = field;
        }
    }

    /** An error answer in the shape the app's parser reads: status other than ok, code, error, field. */
    static byte[] error(int code, String message, String field) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><response status=\"fail\"><code>" + code + "</code><error>"
                + escape(message) + "</error>" + (field == null ? "" : "<field>" + field + "</field>") + "</response>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] ok(String content) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><response status=\"ok\">" + content + "</response>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private Element parse(String xml) {
        try {
            Element parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            return (Element) doc.importNode(parsed, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String xml(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    static Element directChild(Element parent, String name) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && child.getNodeName().equals(name)) {
                return (Element) child;
            }
        }
        return null;
    }

    private static Element child(Element parent, String name) {
        return directChild(parent, name);
    }

    /** Text of the first element of that name at any depth, null when absent or empty. */
    static String text(Element parent, String name) {
        org.w3c.dom.NodeList found = parent == null ? null : parent.getElementsByTagName(name);
        String text = found == null || found.getLength() == 0 ? null : found.item(0).getTextContent();
        return text == null || text.isEmpty() ? null : text;
    }

    private static String required(Element parent, String name) throws ApiError {
        String text = text(parent, name);
        if (text == null) {
            throw new ApiError(INVALID_FIELD, name + " is required", name);
        }
        return text;
    }

    private static int intText(Element parent, String name) {
        return Integer.parseInt(text(parent, name).trim());
    }

    private int id(Element request, String type) throws ApiError {
        String id = text(request, type + "_id");
        if (id == null) {
            throw new ApiError(INVALID_FIELD, type + "_id is required", type + "_id");
        }
        return Integer.parseInt(id.trim());
    }

    /** Sets the text of the entity's own child of that name, adding it when absent. */
    private Element set(Element entity, String name, String value) {
        Element field = directChild(entity, name);
        if (field == null) {
            field = (Element) entity.appendChild(doc.createElement(name));
        }
        field.setTextContent(value);
        return field;
    }

    static BigDecimal decimal(String text) {
        return text == null ? BigDecimal.ZERO : new BigDecimal(text.trim());
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
