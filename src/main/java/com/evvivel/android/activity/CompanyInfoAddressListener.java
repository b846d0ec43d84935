package com.evvivel.android.activity;

import com.evvivel.android.view.AddressView;

/**
 * A newly picked country decides whether the company's province is required.
 */
class CompanyInfoAddressListener implements AddressView.CountrySelectedListener {
    final CompanyInfoActivity activity;

    CompanyInfoAddressListener(CompanyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountrySelected(String country) {
        activity.updateProvinceRequirement(country);
    }
}
