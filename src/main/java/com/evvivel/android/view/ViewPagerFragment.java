/*
 * Picks its layout from two settings passed to newInstance. On a large device it uses one pager
 * layout; otherwise position 0 or 1 chooses between two others. newInstance keeps the settings
 * only in fields, which are lost when the system recreates the fragment. So both are written to
 * the saved state and read back in onCreate.
 */
package com.evvivel.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvivel.android.R;

public class ViewPagerFragment extends Fragment {
    private int launchViewPosition;
    private boolean largeDevice;

    public static ViewPagerFragment newInstance(int launchViewPosition, boolean largeDevice) {
        ViewPagerFragment frag = new ViewPagerFragment();

        frag.launchViewPosition = launchViewPosition;
        frag.largeDevice = largeDevice;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt("launch_view_position", -1);
            // -1 means no position was saved, so the value from newInstance is kept.
            if (position != -1) {
                launchViewPosition = position;
            }

            // Unlike the position, this always overwrites the field, falling back to false.
            largeDevice = savedInstanceState.getBoolean("large_device", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;

        if (largeDevice) {
            view = inflater.inflate(R.layout.view_pager, container, false);
        } else {
            // On a small device, any position other than 0 or 1 leaves the view null, so the
            // fragment has no layout.
            if (launchViewPosition == 0) {
                view = inflater.inflate(R.layout.first_view_pager, container, false);
            } else if (launchViewPosition == 1) {
                view = inflater.inflate(R.layout.second_view_pager, container, false);
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("launch_view_position", launchViewPosition);
        outState.putBoolean("large_device", largeDevice);
    }
}
