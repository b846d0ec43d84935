/*
 * Field validator for the province field of an AddressView. It passes a null text view to the
 * parent class and reports the address view's default province view instead.
 */
package com.evvivel.android.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.evvivel.android.view.AddressView;

public class ProvinceValidator extends FieldValidator {

    private static final String TAG = AppLog.tagFor(ProvinceValidator.class);
    private AddressView addressView;

    public ProvinceValidator( AddressView addressView,
                              Drawable errorSymbol,
                              String errorMessage) {
        super(null, errorSymbol, errorMessage);
        this.addressView = addressView;
    }

    @Override
    public TextView getTextView() {
        return addressView.getDefaultProvinceView();
    }

    @Override
    public boolean isValid() {
        // Valid when the province spinner has no parent view, or when the trimmed province text is
        // not empty.
        return (addressView.getProvinceSpinner().getParent() == null) || (addressView.getProvince().trim().length() != 0);
    }

    @Override
    public void focus() {}
}
