/*
 * Screen for binding a PayPal email as a payment gateway, or removing the bound one. On creation
 * it loads any stored gateway and switches between two view sets: registration fields when none
 * exists, and the bound email with a remove button otherwise. Saving validates the input and
 * checks the network and the PayPal feature flag. It then shows a blocking progress dialog and
 * runs GatewayCreateTask with a PayPalVerifyCallback. Removal goes through a confirm dialog to
 * DeleteGatewayTask, while showPayPalEmail and onPayPalEmailChanged switch to the bound view and
 * report RESULT_OK to the caller.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.task.DeleteGatewayTask;
import app.task.GatewayCreateTask;
import com.evvivel.android.R;
import com.evvivel.android.model.Gateway;
import com.evvivel.android.util.FieldValidator;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.util.TextFieldValidator;
import com.evvivel.android.view.FreshButtonView;
import com.evvivel.android.view.MessageDialog;
import com.evvivel.client.request.GatewayFields;

public class PayPalBoundActivity extends BaseActivity {
    /**
     * Set only when the edit menu is inflated, so it stays null while no menu exists or an account
     * is already bound; updateVisibility checks for that.
     */
    MenuItem saveMenuItem;
    EditText emailInput;

    // views that need to be modified
    private ImageView squirrelAcornsImage;
    private LinearLayout bottomPanel;
    private TextView emailText;
    private TextView secondaryText;
    private FreshButtonView removeButton;
    private ImageView squirrelJuggleImage;
    private View emailLayout;

    // data
    private String removeSecondaryText;
    private String createSecondaryText;
    Gateway payPalAccount;

    private void initViews() {
        configureActionBar();
        // Null means no PayPal account is stored; this choice drives the initial visibility below
        // and whether onCreateOptionsMenu adds the save item.
        payPalAccount = Gateway.load(getContentResolver());

        emailInput = (EditText) findViewById(R.id.email_address);
        emailLayout = findViewById(R.id.email_address_layout);
        emailInput.setHint(R.string.email_hint);

        squirrelAcornsImage = (ImageView) findViewById(R.id.image_squirrel_acorns);
        bottomPanel = (LinearLayout) findViewById(R.id.bottom_panel);

        emailText = (TextView) findViewById(R.id.email_address_text);

        secondaryText = (TextView) findViewById(R.id.secondary_text);
        removeButton = (FreshButtonView) findViewById(R.id.remove_paypal_account);
        squirrelJuggleImage = (ImageView) findViewById(R.id.image_squirrel_juggle);
        removeSecondaryText = getString(R.string.secondary_text_on_remove);
        createSecondaryText = getString(R.string.secondary_text_on_create);

        // Runs before the options menu is created, so saveMenuItem is still null here and only the
        // views change.
        updateVisibility(payPalAccount == null);

        if (payPalAccount != null) {
            emailText.setText(payPalAccount.getEmail());
        }
    }

    private void configureActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.evvivel_leaf);
        actionBar.setTitle(R.string.paypal);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void savePayPalEmail() {
        // The validator checks emailInput and is given errorIcon; on failure its message is shown
        // and nothing is sent.
        FieldValidator validator = new TextFieldValidator(emailInput, errorIcon, getString(R.string.email_address_error));
        if (!validator.validate()) {
            showErrorMessage(validator.getErrorMessage());
        } else {
            // Trimmed so surrounding spaces are not sent as part of the gateway user id.
            String email = emailInput.getText().toString().trim();

            if (NetworkUtils.isNetworkAvailable(this)) {
                // When PayPal is disabled nothing is sent and no message is shown; only the
                // offline case gets a toast.
                if (getAppComponent().isPayPalEnabled()) {
                    GatewayFields gateway = new GatewayFields();
                    gateway.setName("PayPal");
                    gateway.setUserId(email);

                    ProgressDialog progressDialog = new ProgressDialog(PayPalBoundActivity.this);
                    progressDialog.setMessage(getString(R.string.verifying_paypal_email));
                    // Neither back nor an outside touch can cancel it; the dialog goes to
                    // PayPalVerifyCallback together with the email.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    new GatewayCreateTask(new PayPalVerifyCallback(this, progressDialog, email)).execute(gateway);
                }
            } else {
                showToastResource(R.string.verify_paypal_email_offline_error, 2);
            }
        }
    }

    /**
     * Uses the same guards as saving: offline shows a toast and disabled PayPal does nothing. The
     * delete task takes no arguments and receives a PayPalRemoveListener for this activity.
     */
    final void removePayPalAccount() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (getAppComponent().isPayPalEnabled()) {
                new DeleteGatewayTask(new PayPalRemoveListener(this)).execute();
            }
        } else {
            showToastResource(R.string.remove_paypal_account_offline_error, 2);
        }
    }

    final void showPayPalEmail(String email) {
        updateVisibility(false);
        emailText.setText(email);
    }

    /**
     * The PayPal email was verified or removed: the caller is told that it changed.
     */
    final void onPayPalEmailChanged() {
        setResult(RESULT_OK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paypal_bound);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action appears only when no account is bound and PayPal is enabled. Its action
        // view gets its own click listener because a custom action view does not trigger
        // onOptionsItemSelected by itself.
        if ((payPalAccount == null) && getAppComponent().isPayPalEnabled()) {
            getMenuInflater().inflate(R.menu.edit_menu, menu);

            saveMenuItem = menu.findItem(R.id.menu_save);
            saveMenuItem.getActionView().setOnClickListener(new PayPalOptionsListener(this));
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemPrepared(item);
        // menu_save starts savePayPalEmail and the home button finishes the activity; any other
        // item only reaches the superclass.
        switch (item.getItemId()) {
            case R.id.menu_save: {
                savePayPalEmail();
                break;
            }

            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation before removing: PayPalRemoveConfirmListener handles the Remove button
     * and PayPalCancelListener handles Cancel.
     */
    public void onRemovePayPalAccount(View view) {
        onViewClicked(view);

        MessageDialog dialog = new MessageDialog(PayPalBoundActivity.this);
        dialog.setTitle(R.string.remove_paypal_email_title);
        dialog.setMessage(getString(R.string.remove_paypal_email_message));
        dialog.setPositiveButton(getString(R.string.remove), new PayPalRemoveConfirmListener(this));
        dialog.setNegativeButton(getString(R.string.cancel), new PayPalCancelListener(this));
        dialog.show();
    }

    /**
     * true shows the email input, acorns image and bottom panel, and hides the bound email text,
     * remove button and juggle image; false does the opposite. Example: updateVisibility(false)
     * after a save shows emailText and removeButton, sets the remove secondary text and hides the
     * save item if it exists.
     */
    void updateVisibility(boolean showRegistrationFields) {
        emailLayout.setVisibility(showRegistrationFields ? View.VISIBLE : View.GONE);
        squirrelAcornsImage.setVisibility(showRegistrationFields ? View.VISIBLE : View.GONE);
        bottomPanel.setVisibility(showRegistrationFields ? View.VISIBLE : View.GONE);

        emailText.setVisibility(showRegistrationFields ? View.GONE : View.VISIBLE);
        removeButton.setVisibility(showRegistrationFields ? View.GONE : View.VISIBLE);
        squirrelJuggleImage.setVisibility(showRegistrationFields ? View.GONE : View.VISIBLE);

        secondaryText.setText(showRegistrationFields ? createSecondaryText : removeSecondaryText);

        if (saveMenuItem != null) {
          saveMenuItem.setVisible(showRegistrationFields);
        }
    }
}
