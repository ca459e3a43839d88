package com.norrevex.car_expenses;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

/**
 * Keeps the application context and default preferences in statics so code without a Context can
 * reach them. Both stay null until onCreate runs.
 */
public class App extends MultiDexApplication {

    private static Context mContext;
    private static SharedPreferences mSharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // On a device Firebase's init provider has done this already (then it returns that app);
        // hosts that start no content providers (Robolectric) need it here.
        FirebaseApp.initializeApp(this);
        mContext = this;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public static Context getContext() {
        return mContext;
    }

    public static SharedPreferences getSharedPref(){
        return mSharedPreferences;
    }

    public static InputMethodManager getInputMethodManager() {
        return (InputMethodManager) App.getContext().getSystemService(INPUT_METHOD_SERVICE);
    }

}
