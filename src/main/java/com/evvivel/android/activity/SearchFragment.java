/*
 * Login form fragment that requires its host to implement TourLoginHost, which supplies the submit
 * button's click listener. The host is cast when the fragment attaches. On first creation the
 * subdomain comes from the session, and after a restore it comes from saved state; the super-admin
 * flag comes from the default shared preferences. Once the view exists, bindViews looks up the
 * fields, fills in the subdomain and server domain, and wires the password editor action and the
 * submit button. onDestroyView drops those field references again.
 */
package com.evvivel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.global.EvviVelApplication;

import common.service.api.tour.TourLoginHost;

public class SearchFragment extends Fragment {
    /**
     * Kept across recreation through onSaveInstanceState under the "subdomain" key.
     */
    private String subdomain;
    protected EditText userDomain;
    protected EditText username;
    protected EditText password;
    protected View.OnClickListener submitListener;
    protected View submitView;
    protected TextView topDomain;
    protected TextView loginTitle;
    protected boolean superAdminLogin;
    private TourLoginHost tourLoginHost;

    /**
     * Replaces the cast failure with a message naming the host. Attaching to a host without
     * TourLoginHost always throws.
     */
    private void throwNotImplemented(String activityClazz) {
        throw new ClassCastException(activityClazz + " must implement TourLoginHost");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this overload casts the host; from API 23 on, only onAttach(Context) does
        // the cast.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                tourLoginHost = (TourLoginHost) activity;
            } catch (ClassCastException e) {
                throwNotImplemented(activity.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            subdomain = EvviVelApplication.getInstance().getSession().getSubdomain();
        }
        else {
            subdomain = savedInstanceState.getString("subdomain");
        }
        // A missing preference reads as false.
        superAdminLogin = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("usesSuperAdminLogin", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.login_account_activity, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no destroyed views; bindViews sets them again on the next
        // onViewCreated.
        userDomain = null;
        username = null;
        password = null;
        topDomain = null;
        loginTitle = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("subdomain", subdomain);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        // getView() is non-null here because bindViews is called only from onViewCreated.
        userDomain = (EditText) getView().findViewById(R.id.user_domain);
        userDomain.setText(subdomain);
        username = (EditText) getView().findViewById(R.id.username);
        password = (EditText) getView().findViewById(R.id.password);
        topDomain = (TextView)getView().findViewById(R.id.top_domain);
        loginTitle = (TextView) getView().findViewById(R.id.login_title);
        password.setTypeface(Typeface.DEFAULT);

        // The leading dot makes the label read as the suffix that follows the subdomain typed into
        // userDomain.
        topDomain.setText("." + AuthHelper.getServerDomain(getActivity()));
        password.setOnEditorActionListener(new SearchEditorActionListener(this));
        submitView = getView().findViewById(R.id.login_button);
        // tourLoginHost must already have been set by onAttach, or this call fails.
        submitView.setOnClickListener(tourLoginHost.getSubmitListener());
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            tourLoginHost = (TourLoginHost) context;
        } catch (ClassCastException e) {
            throwNotImplemented(context.toString());
        }
    }
}
