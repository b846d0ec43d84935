/*
 * Lets the user compose and send the email for an invoice or estimate. onCreate reads the local id
 * and type from the intent, loads the record and its client, reads sender details, fills the
 * subject, body, footer and recipient label, and builds a map from local contact row ids to server
 * contact ids. Recipients change through a contact picker started for result with request code
 * 100. On send, a changed recipient list is first pushed with an invoice or estimate update task
 * and a contacts-updated callback; otherwise the email task runs directly. A non-cancelable
 * progress dialog is shown while either path runs.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Client;
import com.evvivel.android.model.Contact;
import com.evvivel.android.model.Estimate;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.model.InvoiceEstimateBase;
import com.evvivel.android.model.SystemSettings;
import com.evvivel.android.global.AppState;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.CurrencyUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.IntegerListUtils;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.client.request.InvoiceFields;
import com.evvivel.client.request.EstimateFields;

import app.task.EstimateUpdateTask;
import app.task.SendInvoiceEmailTask;
import app.task.UpdateInvoiceTask;

import java.util.ArrayList;
import java.util.Arrays;

public class EmailEditorActivity extends CustomActionBarActivity {
    /**
     * Holds an Invoice or an Estimate depending on isInvoice; sendEmail casts it accordingly.
     */
    private InvoiceEstimateBase model;
    boolean isInvoice;
    ProgressDialog progressDialog;

    private int modelId;
    private Client client;

    /**
     * Maps a local contact row _id to its server contact_id; filled by loadContactMap and read by
     * getContactIdArray.
     */
    private SparseIntArray contactIdMap;

    private String modelNumber;
    private String clientName;
    private String senderEmail;

    private String defaultSubject;
    private String defaultBody;
    /**
     * Holds the record's total formatted in its currency, passed as an argument to the default
     * body string.
     */
    private String modelLink;

    private TextView messageStatic;

    private EditText messageEdit;
    private EditText subjectValue;
    private TextView toValue;

    /**
     * originalContactIds is the list loaded with the record; selectedContactIds starts as the same
     * list and is replaced by the picker result.
     */
    private ArrayList<Integer> originalContactIds;
    private ArrayList<Integer> selectedContactIds;

    private String senderName;

    private String viewUrl;

    /**
     * Whether the subject may be edited, read from system settings in loadSenderInfo.
     */
    private boolean canEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_edit);

        toValue = (TextView)findViewById(R.id.to_value);
        subjectValue = (EditText)findViewById(R.id.subject_value);
        messageEdit = (EditText)findViewById(R.id.message_edit);
        messageStatic = (TextView)findViewById(R.id.message_static);

        //parse intent for id and type
        Intent intent = getIntent();
        // -1 marks a missing id, and the check below stops before any loading is done.
        modelId = intent.getIntExtra("extra_model_id", -1);
        isInvoice = intent.getBooleanExtra("extra_type_invoice", false);

        if (modelId == -1) {
            showMessage("Model ID not found", 2);
            finish();
            return;
        }

        //Load Model
        model = isInvoice ? Invoice.findById(getContentResolver(), modelId) : Estimate.findById(getContentResolver(), modelId);
        // The total is formatted right after loading, before the client and sender details are
        // read.
        modelLink = CurrencyUtils.formatCurrency(model.getTotal(), model.getCurrencyCode());

        //Load Client
        client = Client.loadById(getContentResolver(), model.getClientId());

        //Pull out fields
        modelNumber = model.getNumber();
        clientName = model.getClientName(getContentResolver());

        loadSenderInfo();

        populateForm();

        loadContactMap();
    }

    /**
     * Load the sender information for the email signature
     */
    private void loadSenderInfo() {
        if (getAppState().isLoggedIn()) {
            AppState appState = getAppState();
            SystemSettings systemSettings = SystemSettings.load(getContentResolver());
            senderName = systemSettings.getCompanyName();
            canEdit = systemSettings.isEmailSubjectEnabled();
            senderEmail = appState.getUser().getEmail();
            viewUrl = appState.getViewUrl();
        } else {
            showMessage(R.string.email_not_logged_in_message, Toast.LENGTH_SHORT);
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    private void populateForm() {
        setActionBarTitle(getString(isInvoice ? R.string.send_invoice : R.string.send_estimate));

        // Subject takes the record number and company name; body takes the company name and the
        // formatted total.
        defaultSubject = getString(isInvoice ? R.string.email_subject_new_invoice : R.string.email_subject_new_estimate, modelNumber, senderName);
        defaultBody = getString(isInvoice ? R.string.email_message_body_invoice : R.string.email_message_body_estimate, senderName, modelLink);

        // The form keeps its layout text unless both defaults resolved.
        if (defaultSubject != null && defaultBody != null) {
            subjectValue.setText(defaultSubject);
            messageEdit.setText(defaultBody);
        }

        // The footer with view URL and regards is a separate static view, not part of the editable
        // body.
        messageStatic.setText(getString(R.string.email_edit_url, viewUrl) + getString(R.string.email_best_regards, senderName, senderEmail));

        if (!canEdit) {
            // A null key listener plus no focus makes the subject read-only, and the hint colour
            // marks it as such.
            subjectValue.setKeyListener(null);
            subjectValue.setFocusable(false);
            subjectValue.setTextColor(getResources().getColor(R.color.hint_text_color));
        }

        originalContactIds = (ArrayList<Integer>)model.getContactIds(getContentResolver());
        // Both fields share one list here, so until the picker returns a new list they compare
        // equal.
        selectedContactIds = originalContactIds;

        updateToLabel();

        // With no contacts there is nothing to pick, so the caret is hidden and the row stops
        // reacting to clicks.
        if (client.getContacts().size() == 0){
            //hide the triangle
            findViewById(R.id.caret).setVisibility(View.GONE);
            //remove the click listener
            findViewById(R.id.to_row).setClickable(false);
        }
    }

    @Override
    public int[] getMenuActionIds() {
        return new int[]{
                R.id.send,
                R.id.home
        };
    }

    @Override
    protected boolean hasUnsavedChanges() {
        // True when the subject or body differs from its default, or the recipient list changed;
        // e.g. editing only the subject gives true.
        return !(defaultSubject.equals(subjectValue.getText().toString()) &&
                defaultBody.equals(messageEdit.getText().toString())) ||
                !originalContactIds.equals(selectedContactIds);
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public boolean onActionClicked(View view) {
        trackClick(view);
        switch (view.getId()) {
            case R.id.send: trySend(); break;
            case R.id.home: navigateBack(); break;
            default:break;
        }
        // After handling send or home the click is still passed to the base handler.
        return super.onActionClicked(view);
    }

    @Override
    public int getMenuResId() {
        return R.menu.send_menu;
    }

    private void trySend() {
        // Sends only when online and logged in; offline while logged in shows a message, and when
        // logged out nothing happens.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()) && getAppState().isLoggedIn()) {
            sendEmail();
        } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext()) && getAppState().isLoggedIn()){
            showMessage(R.string.send_invoice_denied, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 100 matches the picker started in onClickToRow; a cancelled picker keeps
        // the current selection.
        if (resultCode == RESULT_OK && requestCode == 100) {
            selectedContactIds = intent.getIntegerArrayListExtra("extra_selected_contact_ids");
            updateToLabel();
        }
    }

    private void updateToLabel() {
        // With none selected the label is left as it was.
        int numSelectedContacts = selectedContactIds != null ? selectedContactIds.size() : 0;

        if (numSelectedContacts == 1) {
            int contactId = selectedContactIds.get(0);

            //An id of 0 stands for the client itself
            if (contactId == 0) {
                toValue.setText(clientName);
            } else {
                // Contacts are shown by email; a contact that no longer loads leaves the label
                // unchanged.
                Contact contact = Contact.loadById(getContentResolver(), Integer.valueOf(contactId));
                if (contact != null) {
                    toValue.setText(contact.getEmail());
                }
            }

        } else if (numSelectedContacts > 1) {
            // Several recipients show a count, e.g. three selected gives the string filled with
            // "3".
            toValue.setText(getString(R.string.email_num_selected, String.valueOf(numSelectedContacts)));
        }
    }

    public void onClickToRow(View view) {
        trackClick(view);
        Intent intent = new Intent(this, ContactPickerActivity.class);
        intent.putExtra("extra_client_id", client.getRowId());
        intent.putIntegerArrayListExtra("extra_selected_contact_ids", selectedContactIds);
        startActivityForResult(intent, 100);
    }

    /**
     * Converts each selected local row id to its server id through contactIdMap; e.g. selection
     * [5] with 5 mapped to 812 gives [812]. SparseIntArray returns 0 for an id with no entry.
     */
    private int[] getContactIdArray(){
        int numSelectedContacts = selectedContactIds != null ? selectedContactIds.size() : 0;
        int[] contactIds = new int[numSelectedContacts];

        for(int i = 0; i < contactIds.length; i++){
            contactIds[i] = contactIdMap.get(selectedContactIds.get(i));
        }
        return contactIds;
    }

    private void loadContactMap(){
        contactIdMap = new SparseIntArray();

        // Only rows with a server contact_id are mapped, since only those can be sent to the
        // server.
        Cursor contacts = getContentResolver().query(EvvivelContract.Contact.CONTENT_URI,null,"contact_id IS NOT NULL",null,null);

        try{
            while(contacts.moveToNext()){
                int rowId = contacts.getInt(contacts.getColumnIndex("_id"));
                int contactId = contacts.getInt(contacts.getColumnIndex("contact_id"));
                contactIdMap.put(rowId,contactId);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            contacts.close();
        }
    }

    final void saveModel() {
        try {
            // The record's state is reset before it is written back through the content resolver.
            model.resetState();
            model.save(getContentResolver());
        } catch (RemoteException e) {
            // Failures are logged and not rethrown, so callers carry on whether or not the save
            // succeeded.
            FreshLog.logError(TAG, "RemoteException when updateOrCreate called on " +
                    (isInvoice ? "invoice" : "estimate") +
                    " with _id: " + modelId, e);
        } catch (OperationApplicationException e) {
            FreshLog.logError(TAG, "OperationApplicationException when updateOrCreate called on " +
                    (isInvoice ? "invoice" : "estimate") +
                    " with _id: " + model, e);
        }
    }

    final void saveContacts(){
        try {
            // Writes the picked recipients into the local record and saves it; failures are only
            // logged as warnings.
            model.setContactIds(selectedContactIds);
            model.save(getContentResolver());
        } catch (OperationApplicationException e) {
            FreshLog.logWarning(TAG, "Failed to apply content provider operation.", e);
        } catch (RemoteException e) {
            FreshLog.logWarning(TAG, "Failed to communicate with remote provider.", e);
        }
    }

    private void sendEmail() {
        progressDialog = new ProgressDialog(this);
        int messageResId = isInvoice ? R.string.email_progress_message_invoice : R.string.email_progress_message_estimate;
        progressDialog.setMessage(getString(messageResId));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The lists are compared as int arrays, so order counts: [1, 2] against [2, 1] is treated
        // as a change.
        boolean shouldUpdateContacts = !Arrays.equals(IntegerListUtils.toIntArray(originalContactIds),
                IntegerListUtils.toIntArray(selectedContactIds));
        // The server-side invoice or estimate id is used here, not the local row id from the
        // intent.
        int id = isInvoice ? ((Invoice)model).getInvoiceId() : ((Estimate)model).getEstimateId();

        if(shouldUpdateContacts){
            if(isInvoice){
                sendInvoiceWithContacts(id);
            } else {
                sendEstimateWithContacts(id);
            }
        } else {
            sendEmailWithoutContacts(id);
        }
    }

    @SuppressWarnings("unchecked")
    private void sendInvoiceWithContacts(int invoiceId){
        // The update task receives the server id, the session and a callback built with this
        // activity and that id.
        AsyncTask<InvoiceFields, Void, Boolean> updateInvoiceTask = new UpdateInvoiceTask(
                invoiceId,
                getAppState().getSession(),
                new InvoiceContactsUpdatedCallback(this, invoiceId));

        InvoiceFields invoiceFields = new InvoiceFields();
        // The client's owner id is sent as the client id, together with the recipients mapped to
        // server contact ids.
        invoiceFields.setClientId(client.getOwnerId());
        invoiceFields.setContactIds(getContactIdArray());

        updateInvoiceTask.execute(invoiceFields);
    }

    @SuppressWarnings("unchecked")
    private void sendEstimateWithContacts(int estimateId){
        AsyncTask<EstimateFields, Void, Boolean> updateEstimateTask = new EstimateUpdateTask(
                estimateId,
                getAppState().getSession(),
                new EstimateContactsUpdatedCallback(this, estimateId));

        EstimateFields estimateFields = new EstimateFields();
        estimateFields.setClientId(client.getOwnerId());
        estimateFields.setContactIds(getContactIdArray());
        updateEstimateTask.execute(estimateFields);
    }

    @SuppressWarnings("unchecked")
    void sendEmailWithoutContacts(int id){
        String subject = subjectValue.getText().toString().trim();
        // The body is trimmed and a link placeholder line is appended, e.g. "Hi" becomes
        // "Hi\n\n::invoice link::\n" for an invoice.
        String body = messageEdit.getText().toString().trim() + "\n\n" +
                (isInvoice ? "::invoice link::" : "::estimate link::") + "\n";

        SendInvoiceEmailTask task = new SendInvoiceEmailTask(getAppState().getSession(), new EmailSentCallback(this));
        task.setInvoiceId(id);
        task.setSubject(subject);
        task.setMessage(body);
        // The same task class serves both kinds; this flag tells it whether the email is for an
        // invoice.
        task.setInvoiceEmail(isInvoice);

        task.execute();
    }
}
