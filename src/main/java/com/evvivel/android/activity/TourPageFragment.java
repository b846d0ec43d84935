package com.evvivel.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvivel.android.R;
import com.prolificinteractive.parallaxpager.ParallaxContainer;

/**
 * Three-page onboarding pager; each page plays its intro animation the first time it is selected,
 * while its flag is still false.
 */
public class TourPageFragment extends Fragment implements ViewPager.OnPageChangeListener {

    protected View rootView;

    public int currentPage;
    public int pageCount = 3; // Number of pages in the pager

    protected final int pageInvoices = 0; // Page indexes inside the pager
    protected final int pageExpenses = 1;
    protected final int pageTime = 2;

    // Flags telling whether each page's animation has already run
    protected boolean invoicesAnimated;
    protected boolean expensesAnimated;
    protected boolean timeAnimated;

    /**
     * Any scroll hides the camera flash so it does not stay visible while pages move.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ImageView flashView = (ImageView)rootView.findViewById(R.id.tour_camera_flash);
        flashView.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs when a page becomes selected; page numbers outside 0 to 2 change neither the dots nor
     * any animation.
     */
    @Override
    public void onPageSelected(int page) {

        ImageView indicatorDots = (ImageView) rootView.findViewById(R.id.tour_indicator_dots);

        // Remember the current page
        currentPage = page;

        // Change the index dots accordingly, and run the page's animation if necessary
        switch (page) {
            case 0:
                indicatorDots.setImageResource(R.drawable.tour_dots_1_of_4);
                if (!invoicesAnimated) {
                    showInvoicesAnimation();
                }
                break;
            case 1:
                indicatorDots.setImageResource(R.drawable.tour_dots_2_of_4);
                if (!expensesAnimated) {
                    showExpensesAnimation();
                }
                break;
            case 2:
                indicatorDots.setImageResource(R.drawable.tour_dots_3_of_4);
                // timeAnimated is set only when the sequence ends, in TourTimeLoggedRunnable, so
                // reselecting this page during the 2.8 s run starts a second sequence.
                if (!timeAnimated) {
                    showTimeAnimation();
                }
                break;
        }
    }

    /**
     * Changes in scroll state need no handling.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // Animation methods
    public void showTimeAnimation() {

        // The time animation is a series of timed images, so it has its own Runnable that schedules each step
        getActivity().runOnUiThread(new TourAnimationScheduler(this));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns this view itself.
        View rootContainer = inflater.inflate(R.layout.tour_container, container, false);
        ParallaxContainer parallaxContainer = (ParallaxContainer) rootContainer.findViewById(R.id.parallax_container);

        // Disable looping pager, prevents going from last to first by swiping
        parallaxContainer.setLooping(false);

        // This order must match the page index constants: invoices 0, expenses 1, time 2.
        int[] layouts = new int[] {
                R.layout.tour_invoices,
                R.layout.tour_expenses,
                R.layout.tour_time,
        };
        parallaxContainer.setupChildren(inflater, layouts);
        parallaxContainer.setOnPageChangeListener(this);

        // Views of every page are looked up from this root.
        rootView = parallaxContainer.getRootView();

        // Start off with these two images invisible
        ImageView imageView = (ImageView)rootView.findViewById(R.id.tour_invoice_diagonal_dots);
        imageView.setVisibility(View.INVISIBLE);
        imageView = (ImageView)rootView.findViewById(R.id.tour_invoice_horizonal_dots);
        imageView.setVisibility(View.INVISIBLE);

        // Start the first animation
        showInvoicesAnimation();

        return rootContainer;
    }

    /**
     * Animation starts go through getActivity, so they may run only while the fragment is
     * attached.
     */
    public void showExpensesAnimation() {
        getActivity().runOnUiThread(new TourFlashRunnable(this));
    }

    public void showInvoicesAnimation() {
        getActivity().runOnUiThread(new TourInvoiceAnimationScheduler(this));
    }
}
