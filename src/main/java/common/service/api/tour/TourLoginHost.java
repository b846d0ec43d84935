package common.service.api.tour;

import android.view.View;

/**
 * What the tour's login page needs from the screen that hosts it.
 */
public interface TourLoginHost {
    View.OnClickListener getSubmitListener();
}
