/*
 * Handles the confirm button of the add-tax dialog. It reads the name, rate, number or ID and
 * compound flag from the dialog's view and validates the name. It then saves a new Tax through the
 * activity's content resolver, adds a matching row to the TaxPickerActivity and dismisses the
 * dialog. A failed validation or a save result of -1 stops the flow before any row is added.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvivel.android.R;
import com.evvivel.android.model.Tax;
import com.evvivel.android.util.FieldValidator;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.util.UniqueFieldValidator;
import com.evvivel.android.view.PrefixSuffixEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the picker activity, whose error icon, known tax names and row list it uses, and the
 * inflated dialog layout that every field is looked up in.
 */
class AddTaxClickListener implements DialogInterface.OnClickListener {
    final TaxPickerActivity activity;
    final View view;

    AddTaxClickListener(TaxPickerActivity parent, View view) {
        this.activity = parent;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        EditText taxNameView = (EditText) view.findViewById(R.id.tax_name);

        String taxName = taxNameView.getText().toString().trim();

        PrefixSuffixEditText taxRateView = (PrefixSuffixEditText) view.findViewById(R.id.tax_rate);

        EditText taxNumberView = (EditText) view.findViewById(R.id.tax_number_or_id);

        String taxNumberOrId = taxNumberView.getText().toString().trim();

        View compoundTaxRow = view.findViewById(R.id.compound_tax_row);
        CheckBox compoundTaxCheckBox = (CheckBox) compoundTaxRow.findViewById(R.id.compoundTaxCheckBox);
        boolean compoundTaxCheckBoxIsChecked = compoundTaxCheckBox.isChecked();

        List<UniqueFieldValidator> validations = new ArrayList<UniqueFieldValidator>();

        // The name is trimmed first, so a name of only spaces counts as blank and gets the
        // required-field validator. Any other name is checked against activity.taxNames, so a name
        // already in use is rejected and shown in the message.
        if ("".equals(taxName)) {
            validations.add(new UniqueFieldValidator(taxNameView, activity.errorIcon, activity.getResources().getString(R.string.tax_name_is_required)));
        } else {
            validations.add(new UniqueFieldValidator(taxNameView, activity.errorIcon, activity.getResources().getString(R.string.tax_name_is_in_use, taxName), activity.taxNames));
        }

        FieldValidator failedValidation = null;
        // Every validator runs, so each one can mark its own field, and the last one that fails is
        // the one given focus.
        for (UniqueFieldValidator validator : validations) {
            if (!validator.validate()) {
                failedValidation = validator;
            }
        }

        if (failedValidation != null) {
            activity.showValidationErrors(validations);
            failedValidation.focus();
            return;
        }

        // The first two constructor arguments are left null for a new tax, and the rate is the
        // parsed amount of the prefixed rate field.
        Tax tax = new Tax(null, null, taxName, taxRateView.getAmount(), taxNumberOrId, compoundTaxCheckBoxIsChecked);

        // A result of -1 is logged and no row is added.
        int id = tax.save(activity.getContentResolver());
        if (id == -1) {
            FreshLog.logError("Failed to add a new tax named '" + tax.getName() + "'");
            return;
        }

        // The new row uses the id returned by save and the plain-string form of the same rate
        // amount that was saved.
        activity.addTaxRow(id, taxName, taxRateView.getAmount().toPlainString(), compoundTaxCheckBoxIsChecked);
        dialogInterface.dismiss();
    }
}
