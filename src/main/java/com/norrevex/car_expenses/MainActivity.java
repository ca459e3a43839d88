/*
 * Runs the app's main screen: a tabbed pager with fuel, service and repair lists, a two-page
 * settings window, and an action-bar car selector when more than one car is marked actual.
 * onCreate wires the tab buttons through fragment callbacks, listens for "db-updated", shows the
 * first-start manual or checks the refuel count for ads and the donate dialog, and looks up the
 * starting settings page in the background. showed_window is static and is read by the pager
 * adapter. CurrentPage_main and CurrentPage_setting are saved before each rebuild and restored
 * after it. Results for SD permission requests and Google sign-in also land here.
 */
package com.norrevex.car_expenses;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.norrevex.car_expenses.activity.ActivityAddFuel;
import com.norrevex.car_expenses.activity.ActivityAddRepair;
import com.norrevex.car_expenses.activity.ActivityAddService;
import com.norrevex.car_expenses.activity.ActivityStatFuel;
import com.norrevex.car_expenses.activity.ActivityStatRepair;
import com.norrevex.car_expenses.activity.ActivityStatService;
import com.norrevex.car_expenses.activity.ActivityUnits;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.fragment.FragmentMainFuel;
import com.norrevex.car_expenses.fragment.FragmentMainRepair;
import com.norrevex.car_expenses.fragment.FragmentMainService;
import com.norrevex.car_expenses.fragment.FragmentSettingCars;
import com.norrevex.car_expenses.fragment.FragmentSettingsApp;
import com.norrevex.car_expenses.utils.BillingAdsOffUtils;
import com.norrevex.car_expenses.utils.Consts;
import com.norrevex.car_expenses.utils.UtilsSing;
import com.norrevex.car_expenses.utils.UtilsSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Single activity with two windows, main and settings. A menu action or back sets showed_window,
 * then calls notifyDataSetChanged and supportInvalidateOptionsMenu. onCreateOptionsMenu then
 * installs a fresh pager adapter, and the adapter reads showed_window to decide which pages exist
 * and which fragment each page shows. Add, statistics and units screens are Activities.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Used only to inflate the first-start manual dialog's view.
     */
    LayoutInflater inflater;

    /**
     * The window shown now. Each onCreate sets it to main.
     */
    static int showed_window = 0;

    static boolean start = true;

    /**
     * Window ids. Every id must stay positive and unique. The switches compare against these exact
     * values.
     */
    static final int showed_window_main = 1;
    /**
     * getItemId computes window * 10 + position and each window has fewer than ten pages, so
     * main's ids (10 to 12) never overlap the settings ids (20 and 21).
     */
    static final int showed_window_setting = 2;

    /**
     * Assigned only in onCreateOptionsMenu and replaced on every rebuild; the menu handlers, back,
     * config changes and the receiver call notifyDataSetChanged on whichever instance is current.
     */
    SectionsPagerAdapterMain sectionsPagerAdapterMain;
    // ViewPager с закладками
    ViewPager mViewPager;
    /**
     * Found once in onCreate; show_pager_title_strip attaches it to the pager or detaches it.
     */
    PagerTitleStrip mPagerTitleStrip;
    /**
     * Attached only while the main window is built; its single job is to cancel a pending
     * back-to-exit on any page change.
     */
    ViewPager.OnPageChangeListener onPageListener;

    /**
     * Saved just before the main window is left or rebuilt, and restored by setCurrentItem in
     * onCreateOptionsMenu.
     */
    int CurrentPage_main = 0;
    /**
     * Starts at 1, the app-settings page; updateCurrentPage_setting changes it to 0, the cars
     * page, when more than one car is actual.
     */
    int CurrentPage_setting = 1;

    /**
     * Tracks whether the strip is attached; it starts true, so a request to show it changes
     * nothing until it has been hidden.
     */
    boolean show_pager_title_strip = true;

    /**
     * Double-back flag: the first back press on main sets it, and a swipe or a tab-button click
     * clears it.
     */
    boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        onPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Changing pages between the two back presses cancels the exit, so the presses
                // must follow each other with no other action.
                exit = false;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any button press also cancels a pending exit.
                exit = false;
                switch (v.getId()) {
                    case R.id.btn_add_fuel:
                        // Each button records the visible page first, so a rebuild while the child
                        // screen is open or after it returns restores the same tab.
                        CurrentPage_main = mViewPager.getCurrentItem();
                        // The add screens start with request codes, but onActivityResult below
                        // acts only on the sign-in code.
                        startActivityForResult(new Intent(MainActivity.this, ActivityAddFuel.class), Consts.ACTIVITY_REQUEST_CODE_FUEL);
                        break;
                    case R.id.btn_stat_fuel:
                        CurrentPage_main = mViewPager.getCurrentItem();
                        startActivity(new Intent(MainActivity.this, ActivityStatFuel.class));
                        break;
                    case R.id.btn_add_service:
                        CurrentPage_main = mViewPager.getCurrentItem();
                        startActivityForResult(new Intent(MainActivity.this, ActivityAddService.class), Consts.ACTIVITY_REQUEST_CODE_SERVICE);
                        break;
                    case R.id.btn_stat_service:
                        CurrentPage_main = mViewPager.getCurrentItem();
                        startActivity(new Intent(MainActivity.this, ActivityStatService.class));
                        break;
                    case R.id.btn_add_repair:
                        CurrentPage_main = mViewPager.getCurrentItem();
                        startActivityForResult(new Intent(MainActivity.this, ActivityAddRepair.class), Consts.ACTIVITY_REQUEST_CODE_REPAIR);
                        break;
                    case R.id.btn_stat_repair:
                        CurrentPage_main = mViewPager.getCurrentItem();
                        startActivity(new Intent(MainActivity.this, ActivityStatRepair.class));
                        break;
                }
            }
        };
        // The tab buttons live in the pages' layouts, so the listener is attached each time a
        // page's view is created.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                // Each page's view is searched for every id. A page that lacks a button skips it,
                // so all pages share one listener and the settings pages are left alone.
                for (int id : new int[]{R.id.btn_add_fuel, R.id.btn_stat_fuel, R.id.btn_add_service, R.id.btn_stat_service, R.id.btn_add_repair, R.id.btn_stat_repair}) {
                    if (v.findViewById(id) != null) v.findViewById(id).setOnClickListener(onClick);
                }
            }
        }, false);
        // The start window is main. The settings must be read before the preference, database
        // and resource reads below.
        showed_window = showed_window_main;
        UserSettings.init();
        // "db-updated" (units saved, a download, an SD import) rebuilds the current window, so
        // lists, units and the car list are read again.
        LocalBroadcastManager.getInstance(this).registerReceiver(dbUpdatedReceiver, new IntentFilter("db-updated"));

        // Ad status is checked on each start; the "donate" preference is read as false when it was
        // never written.
        BillingAdsOffUtils.checkAddIsOff(this);
        UserSettings.isDonateAppExists = App.getSharedPref().getBoolean("donate", false);


        // "dialog_manual" reads as true when absent, so the manual appears on first start and
        // until the user ticks "don't show"; the refuel check runs only when the dialog is not
        // shown.
        if (App.getSharedPref().getBoolean("dialog_manual", true)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getResources().getString(R.string.kratkaya_instrukciya));
            View view = inflater.inflate(R.layout.dialog_first_start_manual, null);
            adb.setView(view);
            final CheckBox check_manual = (CheckBox) view.findViewById(R.id.checkBox_ne_pokazivat);
            DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The preference is cleared only when the box is ticked; commit writes it
                    // synchronously before the dialog closes.
                    if (check_manual.isChecked()) {
                        SharedPreferences.Editor ed = App.getSharedPref().edit();
                        ed.putBoolean("dialog_manual", false);
                        ed.commit();
                    }
                }
            };
            DialogInterface.OnClickListener onClickSetting = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (check_manual.isChecked()) {
                        SharedPreferences.Editor ed = App.getSharedPref().edit();
                        ed.putBoolean("dialog_manual", false);
                        ed.commit();
                    }
                    // The units button in the manual dialog opens the units screen.
                    startActivity(new Intent(MainActivity.this, ActivityUnits.class));
                }
            };
            // The negative slot is used for the units button, which also honours the checkbox
            // before opening ActivityUnits.
            adb.setNegativeButton(getResources().getString(R.string.units_and_currencies), onClickSetting);
            adb.setPositiveButton(android.R.string.ok, onClickOk).create().show();
        }else{
            // Counts refuels of the actual car. More than 1 turns ads on and more than 3 also
            // shows the donate dialog; for example, 4 refuels do both and 2 only enable ads. Any
            // database error is printed and swallowed so startup continues.
            try {
                SupportSQLiteDatabase db = CarRoomDB.getInstance().getOpenHelper().getWritableDatabase();
                // The actual car id is bound as a query argument rather than concatenated into the
                // SQL.
                Cursor countCursor = db.query("select count(*) from r_refuel where car_id = ?", new Object[]{UserSettings.actualCarId});
                countCursor.moveToFirst();
                int count = countCursor.getInt(0);
                countCursor.close();
                if (count > 1) {UserSettings.ads = true;}

                if (count > 3) {UserSettings.showDonateDialog(this);}
            }catch (Exception e){
                e.printStackTrace();

            }
        }

        // Due-service notifications are prepared asynchronously, and the settings start page is
        // computed on a background thread, so neither delays onCreate.
        UserSettings.showServicesNotificationAsync(this);
        updateCurrentPage_setting();
    }

    BroadcastReceiver dbUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sectionsPagerAdapterMain.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dbUpdatedReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Saves the visible page of whichever window is shown, then rebuilds, so the new layout
        // reopens on the same tab; an unknown window skips the rebuild.
        if (showed_window == showed_window_main) {
            CurrentPage_main = mViewPager.getCurrentItem();
            sectionsPagerAdapterMain.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
        }else if (showed_window == showed_window_setting) {
            CurrentPage_setting = mViewPager.getCurrentItem();
            sectionsPagerAdapterMain.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final ActionBar actionBar = getSupportActionBar();
        // Every rebuild resets the bar to a plain title; only the main window with several cars
        // switches it to list navigation below.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);

        switch (showed_window) {
            case showed_window_setting:
                mViewPager = (ViewPager) findViewById(R.id.pager);
                show_pager_title_strip(true);

                // A fresh adapter on each rebuild makes the pager ask getCount and getItem again
                // for the newly selected window.
                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.activity_name_setting);
                mViewPager.setCurrentItem(CurrentPage_setting);
                break;
            case showed_window_main:
                mViewPager = (ViewPager) findViewById(R.id.pager);
                // setOnPageChangeListener holds a single listener, so setting it on every rebuild
                // replaces it instead of stacking copies.
                mViewPager.setOnPageChangeListener(onPageListener);

                show_pager_title_strip(true);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                // The options menu is inflated only for main, so the settings window offers just
                // the up arrow back to main.
                getMenuInflater().inflate(R.menu.main, menu);

                mViewPager.setCurrentItem(CurrentPage_main);
                mViewPager.cancelLongPress();

                // Only cars with actual = 1 appear in the selector.
                Cursor c = CarRoomDB.getInstance().getOpenHelper().getWritableDatabase().query("Select name, id from r_car where actual = 1");
                final Integer countCars = c.getCount();
                // With zero or one actual car there is nothing to choose, so the bar shows the app
                // name instead of a spinner.
                if (countCars > 1) {
                    final List<String> Cars = new ArrayList<String>();
                    final List<Long> CarsID = new ArrayList<Long>();

                    // Stays 0 when the actual car is not among the rows, so the first car is then
                    // shown as selected.
                    Integer currentCar = 0;
                    while (c.moveToNext()) {
                        String name = c.getString(c.getColumnIndex("name"));
                        Long id = c.getLong(c.getColumnIndex("id"));

                        Cars.add(name);
                        CarsID.add(id);
                        // The row whose id matches the actual car becomes the selection; for
                        // example, rows with ids 5, 9 and 12 and actual car 9 give index 1.
                        if (id.equals(UserSettings.actualCarId)) {
                            currentCar = Cars.size() - 1;
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(), R.layout.simple_spinner_item, Cars);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    ActionBar.OnNavigationListener callback = new ActionBar.OnNavigationListener() {
                        @Override
                        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                            // Selecting the car already in use is a no-op. This covers the
                            // selection set by setSelectedNavigationItem during the rebuild;
                            // otherwise each rebuild would update the car and invalidate the menu
                            // again without end.
                            if (!CarsID.get(itemPosition).equals(UserSettings.getActualCarId())) {
                                // The new car is persisted before the screen reloads; this also
                                // shows the services due for it.
                                UserSettings.updateActualCar(CarsID.get(itemPosition), MainActivity.this);

                                // The rebuild creates a new adapter, so every page reloads for the
                                // newly chosen car.
                                supportInvalidateOptionsMenu();
                            }
                            return true;
                        }
                    };

                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setListNavigationCallbacks(adapter, callback);
                    actionBar.setSelectedNavigationItem(currentCar);
                } else {
                    actionBar.setTitle(getResources().getString(R.string.app_name));
                }
                // Closed on both branches, after the spinner adapter has copied the names into its
                // list.
                c.close();

                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                showed_window = showed_window_setting;
                // Saves main's page before switching, so coming back from settings returns to the
                // same tab.
                CurrentPage_main =  mViewPager.getCurrentItem();
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case android.R.id.home:
                // Up acts only in the settings window; in main it falls through to the default
                // handling.
                switch (showed_window) {
                    case showed_window_setting:
                        showed_window = showed_window_main;
                        CurrentPage_setting = mViewPager.getCurrentItem();
                        break;
                    default:
                        return super.onOptionsItemSelected(item);
                }
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the up arrow in settings; in main, it needs two presses in a row to quit.
        switch (showed_window) {
            case showed_window_setting:
                showed_window = showed_window_main;
                CurrentPage_setting = mViewPager.getCurrentItem();
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_main:
                if (exit) {
                    // Terminates the whole process instead of finishing the activity.
                    System.exit(0);
                } else {
                    exit = true;
                    Toast.makeText(this, getResources().getString(R.string.dlya_vihoda_najmite_eshe_raz), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    void show_pager_title_strip(boolean show) {
        // Nothing is added or removed when the requested state is already current, so the strip is
        // never added twice.
        if (show == show_pager_title_strip) {

        } else if (show) {
            mViewPager.addView(mPagerTitleStrip);
        } else {
            mViewPager.removeView(mPagerTitleStrip);
        }
        show_pager_title_strip = show;
    }

    /**
     * Recreated for every window switch. getCount and getPageTitle depend on showed_window at
     * the moment of the call, so a change of window must always be followed by a new adapter or
     * notifyDataSetChanged.
     */
    public class SectionsPagerAdapterMain extends FragmentPagerAdapter {

        public SectionsPagerAdapterMain(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page of the current
            // window.
            Fragment fragment = null;
            switch (showed_window) {
                case showed_window_setting:
                    // Settings page 0 lists cars and any other position shows the app settings.
                    fragment = position == 0 ? new FragmentSettingCars() : new FragmentSettingsApp();
                    break;
                case showed_window_main:
                    // Main page 0 is fuel, 1 is service and any higher position is repair.
                    fragment = position == 0 ? new FragmentMainFuel() : position == 1 ? new FragmentMainService() : new FragmentMainRepair();
                    break;
            }
            return fragment;
        }

        /**
         * The FragmentManager keeps each page's fragment under this id, so the windows' pages need
         * ids of their own. For example, the settings window's first page is 20.
         */
        @Override
        public long getItemId(int position) {
            return showed_window * 10 + position;
        }

        @Override
        public int getCount() {
            // Falls back to a single page when showed_window matches neither window, e.g. the
            // initial 0.
            int count = 0;
            switch (showed_window) {
                case showed_window_main:
                    count = 3;
                    break;
                case showed_window_setting:
                    count = 2;
                    break;
                default:
                    count = 1;
                    break;
            }
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Positions outside a window's range fall through to the final null, as does an
            // unknown window.
            switch (showed_window) {
                case showed_window_main:
                    switch (position) {
                        case 0:
                            return getString(R.string.title_fragment_fuel);
                        case 1:
                            return getString(R.string.title_fragment_service);
                        case 2:
                            return getString(R.string.title_fragment_repair);
                    }
                    break;
                case showed_window_setting:
                    switch (position) {
                        case 0:
                            return getString(R.string.title_fragment_setting_car);
                        case 1:
                            return getString(R.string.title_fragment_setting_app);
                    }
                    break;
                default:
                    return null;
            }
            return null;
        }
    }

    void updateCurrentPage_setting(){
        // Runs at minimum priority off the UI thread. With 2 or more actual cars it sets
        // CurrentPage_setting to 0 (cars page), otherwise to 1 (app settings); the count query
        // yields one row, so moveToLast lands on it.
        Thread myThready = new Thread(new Runnable() {
            public void run() {
                SupportSQLiteDatabase db = CarRoomDB.getInstance().getOpenHelper().getWritableDatabase();
                Cursor cCar = db.query("select count(*) count from r_car where actual = 1");
                if (cCar.moveToLast()) {
                    CurrentPage_setting = cCar.getInt(cCar.getColumnIndex("count")) > 1 ? 0 : 1;
                }
                cCar.close();
            }
        });
        myThready.setPriority(Thread.MIN_PRIORITY);
        myThready.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 follows an export-to-SD permission request and 1 an import. A denial or
        // an empty result array shows the no-permissions toast; other codes go to the superclass.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UtilsSync.exportToSd(this);
                } else {
                    Toast.makeText(this, getString(R.string.no_permissions), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UtilsSync.importFromSd(this);
                } else {
                    Toast.makeText(this, getString(R.string.no_permissions), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ACTIVITY_REQUEST_CODE_SIGN_IN here is the Google sign-in result. It is unrelated to permission request
        // code 1 above. A failed sign-in resets the sign-in views.
        if (requestCode == Consts.ACTIVITY_REQUEST_CODE_SIGN_IN) {
            // The sign-in intent is parsed into a result. On success the Google account is passed
            // to UtilsSing.firebaseAuthWithGoogle for the Firebase sign-in.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                UtilsSing.firebaseAuthWithGoogle(account, this);
            } else {
                UtilsSing.fillSignInViews(false, this);
            }
        }
    }



}
