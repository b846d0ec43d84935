package com.evvivel.android.activity;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.evvivel.android.util.FieldValidator;

/**
 * The company's address needs a country: the error shows on the country spinner's header view.
 */
class CountryRequiredValidator extends FieldValidator {
    final CompanyInfoActivity activity;

    CountryRequiredValidator(CompanyInfoActivity activity, TextView countryView, Drawable errorIcon,
                             String errorMessage) {
        super(countryView, errorIcon, errorMessage);
        this.activity = activity;
    }

    @Override
    protected boolean isValid() {
        return activity.addressView.getCountry().length() != 0;
    }
}
