/*
 * Builds the app settings screen. Buttons open the fuel-price, service-dictionary, units and
 * sign-in activities; run export to and import from storage through UtilsSync; start a review
 * prompt; and buy ad removal. A sync area holds three panels (sign in, sign out, loading), and
 * fillIsUserSigned decides which one shows. The auth listener created in onCreateView is added in
 * onStart and removed in onStop, so the panels follow auth changes only while the fragment is
 * started.
 */
package com.norrevex.car_expenses.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.activity.ActivityAuth;
import com.norrevex.car_expenses.activity.ActivityDictFuelPricesByStations;
import com.norrevex.car_expenses.activity.ActivityDictionaryServiceActivity;
import com.norrevex.car_expenses.activity.ActivityUnits;
import com.norrevex.car_expenses.utils.BillingAdsOffUtils;
import com.norrevex.car_expenses.utils.ReviewUtils;
import com.norrevex.car_expenses.utils.UtilsSync;

public class FragmentSettingsApp extends Fragment {

    private FirebaseAuth firebaseAuth;
    private LinearLayout llSignIn, llSignOut, llSignLoading;
    private FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Read once in onCreateView, so fillIsUserSigned can later build the button title from it
     * without another resource lookup.
     */
    private String signOutTitleDefault;
    private Button btnSignOut;
    private Button btnRemoveAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_app, null);

        llSignIn = view.findViewById(R.id.ll_sync_in);
        llSignOut = view.findViewById(R.id.ll_sync_out);
        llSignLoading = view.findViewById(R.id.ll_sync_loading);
        firebaseAuth = FirebaseAuth.getInstance();
        // The lambda ignores its argument and re-reads the current user through the field.
        // Firebase also invokes the listener once when it is registered, which sets the panels on
        // every onStart.
        authStateListener = firebaseAuth -> {
            fillIsUserSigned();
        };
        signOutTitleDefault = getString(R.string.sign_out);


        Button btnFuelPricesByStation = view.findViewById(R.id.btnFuelPricesByStation);
        btnFuelPricesByStation.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ActivityDictFuelPricesByStations.class);
            getActivity().startActivity(intent);
        });

        Button btnDictionaryServiceActivity = view.findViewById(R.id.btnDictionaryServiceActivity);
        btnDictionaryServiceActivity.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ActivityDictionaryServiceActivity.class);
            getActivity().startActivity(intent);
        });

        Button btnExportToSd = view.findViewById(R.id.btn_export_to_sd);
        btnExportToSd.setOnClickListener(v -> {
            UtilsSync.exportToSd(getActivity());
        });

        Button btnLoadFromSd = view.findViewById(R.id.btn_load_from_sd);
        btnLoadFromSd.setOnClickListener(v -> {
            UtilsSync.importFromSd(getActivity());
        });

        Button btnVote = view.findViewById(R.id.btn_vote);
        btnVote.setOnClickListener(v -> {
            ReviewUtils.vote(getActivity());
        });

        btnRemoveAdd = view.findViewById(R.id.btn_remove_add);
        // Enabled only when both donation flags are false; either flag being true disables the
        // purchase button.
        btnRemoveAdd.setEnabled(!(UserSettings.isDonateAppExists || UserSettings.isDonateItemAdsFree));

        btnRemoveAdd.setOnClickListener(v -> {
            BillingAdsOffUtils.buy(getActivity(), btnRemoveAdd);
        });

        Button btn_units = view.findViewById(R.id.btn_units);
        btn_units.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ActivityUnits.class);
            getActivity().startActivity(intent);
        });

        btnSignOut = view.findViewById(R.id.btn_sign_out);
        btnSignOut.setOnClickListener(v -> {
            // Refreshes the panels right after signing out instead of waiting for the auth
            // listener, which may not be registered or may fire later.
            ActivityAuth.firebaseSignOutAndUnsubscribe(getActivity());
            fillIsUserSigned();
        });

        Button btnSingIn = view.findViewById(R.id.btn_sign_in);
        btnSingIn.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ActivityAuth.class);
            getActivity().startActivity(intent);
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so each start/stop cycle registers the listener
        // exactly once.
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) firebaseAuth.removeAuthStateListener(authStateListener);
    }

    /**
     * Returns true and shows the sign-out panel when a user is signed in; otherwise returns false
     * and shows the sign-in panel.
     */
    private boolean fillIsUserSigned() {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            Log.d(this.getClass().getName(), "onAuthStateChanged:signed_in:" + user.getUid());

            String signOutTitle = signOutTitleDefault;
            String userSign = !TextUtils.isEmpty(user.getDisplayName()) ? user.getDisplayName() : user.getEmail();
            if (!TextUtils.isEmpty(userSign)) {
                signOutTitle = signOutTitle + ": " + userSign;
            }

            btnSignOut.setText(signOutTitle);

            // Exactly one of the sign-in and sign-out panels ends up visible, and the loading
            // panel is hidden in both branches.
            llSignIn.setVisibility(View.GONE);
            llSignOut.setVisibility(View.VISIBLE);
            llSignLoading.setVisibility(View.GONE);
            return true;
        } else {
            // User is signed out
            Log.d(this.getClass().getName(), "onAuthStateChanged:signed_out");
            llSignIn.setVisibility(View.VISIBLE);
            llSignOut.setVisibility(View.GONE);
            llSignLoading.setVisibility(View.GONE);
            return false;
        }
    }
}
