package com.evvivel.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evvivel.android.R;

/**
 * The terms of bank transfer (ACH) payments, paged as a short tour (AchTourPagerAdapter). The last
 * page's green button accepts them; its fees button opens the full terms in the browser.
 */
public class FBPayACHTermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbpay_ach_terms);
        getActionBar().setTitle(R.string.ach_terms_title);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new AchTourPagerAdapter(this, getSupportFragmentManager()));
    }

    View.OnClickListener createNextClickListener() {
        return new AcceptTermsListener(this);
    }

    View.OnClickListener createDoneClickListener() {
        return new FBPayACHTermsClickListener(this);
    }

    void onTermsClicked(View view) {
        onViewClicked(view);
    }
}
