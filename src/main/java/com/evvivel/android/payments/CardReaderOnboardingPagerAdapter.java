/*
 * Feeds the card reader onboarding pager with five pages. Each page is a feature page built from
 * the entry at its position in four parallel arrays: images, titles, descriptions and button
 * labels. Every text is resolved from string resources once, in the constructor, so the arrays do
 * not change for the adapter's life.
 */
package com.evvivel.android.payments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evvivel.android.R;

class CardReaderOnboardingPagerAdapter extends FragmentStatePagerAdapter {

    final CardReaderOnboardingTourActivity activity;

    int[] imageResIds = { R.drawable.card_reader_onboarding_1,
            R.drawable.card_reader_onboarding_2,
            R.drawable.card_reader_onboarding_3,
            R.drawable.card_reader_onboarding_4,
            R.drawable.card_reader_onboarding_5 };

    String[] titles;

    String[] descriptions;

    String[] buttonLabels;

    CardReaderOnboardingPagerAdapter(
            CardReaderOnboardingTourActivity activity,
            FragmentManager fm
    ) {
        super(fm);
        this.activity = activity;
        // Page texts need the activity, so they are built once it is assigned.
        titles = new String[] { activity.getString(R.string.card_reader_intro_tour_title_1),
                activity.getString(R.string.card_reader_intro_tour_title_2),
                activity.getString(R.string.card_reader_intro_tour_title_3),
                activity.getString(R.string.card_reader_intro_tour_title_4),
                activity.getString(R.string.card_reader_intro_tour_title_5) };

        // The first page has no description, so its entry is null.
        descriptions = new String[] { null, activity.getString(R.string.card_reader_intro_tour_description_2),
                activity.getString(R.string.card_reader_intro_tour_description_3),
                activity.getString(R.string.card_reader_intro_tour_description_4),
                activity.getString(R.string.card_reader_intro_tour_description_5), };

        // Only the fifth and final page carries a button label; the other four get null.
        buttonLabels = new String[] { null, null, null, null,
                activity.getString(R.string.card_reader_intro_tour_button_5) };
    }

    @Override
    public int getCount() {
        // This is the smallest of the three array lengths, 5 here. buttonLabels is not part of the
        // minimum, so it must be at least as long as the others or getItem indexes past its end.
        return Math.min(Math.min(imageResIds.length, titles.length), descriptions.length);
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() minus 1 and indexes all four arrays at the same
        // place.
        return FeatureTourFragment.newInstance(imageResIds[position],
                titles[position],
                descriptions[position],
                buttonLabels[position]);
    }
}
