package com.evvivel.android.activity;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.evvivel.android.util.FieldValidator;

/**
 * The company's country is required: the address view's country must be chosen.
 */
class CountryRequiredValidator extends FieldValidator {
    final CompanyInfoActivity activity;

    CountryRequiredValidator(CompanyInfoActivity activity, TextView countryView, Drawable errorIcon, String errorMessage) {
        super(countryView, errorIcon, errorMessage);
        this.activity = activity;
    }

    @Override
    protected boolean isValid() {
        String country = activity.addressView.getCountry();
        return country != null && country.trim().length() != 0;
    }
}
