/*
 * Supplies the four pages of the card reader feature tour. The first three are feature pages built
 * from parallel image and title arrays, and the fourth is the details page. As a
 * FragmentStatePagerAdapter, it builds each page on demand through getItem. The titles are
 * resolved once, in the constructor.
 */
package com.evvivel.android.payments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evvivel.android.R;

class CardReaderFeatureTourPagerAdapter extends FragmentStatePagerAdapter {

    final CardReaderFeatureTourActivity activity;

    int[] imageResIds = { R.drawable.reader_tour_1, R.drawable.reader_tour_2, R.drawable.reader_tour_3 };

    String[] titles;

    CardReaderFeatureTourPagerAdapter(
            CardReaderFeatureTourActivity activity,
            FragmentManager fm
    ) {
        super(fm);
        this.activity = activity;
        // Titles need the activity, so they are built once it is assigned.
        titles = new String[] { activity.getString(R.string.card_reader_tour_best_way),
                activity.getString(R.string.card_reader_tour_fully_integrated),
                activity.getString(R.string.card_reader_tour_support_emv) };
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 index both arrays, which hold exactly three entries, and get null for
        // the description and button label; any position of 3 or more gets the details page.
        if (position < 3) {
            return FeatureTourFragment.newInstance(imageResIds[position], titles[position], null, null);
        } else {
            return new CardReaderDetailsTourFragment();
        }
    }

    @Override
    public int getCount() {
        // Fixed at 4: three array pages plus the details page. Adding a feature page means growing
        // both arrays, this count and the bound in getItem.
        return 4;
    }
}
