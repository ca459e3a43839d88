package com.norrevex.car_expenses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.norrevex.car_expenses.utils.UtilsSing;
import com.norrevex.car_expenses.utils.UtilsSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Single activity that fakes separate screens. A button or menu action sets User.showed_window,
 * then calls notifyDataSetChanged and supportInvalidateOptionsMenu. onCreateOptionsMenu then
 * installs a fresh pager adapter, and the adapter and DummySectionFragmentMain read showed_window
 * to decide which pages exist and what each page shows.
 */
public class MainActivity extends AppCompatActivity {

    LayoutInflater inflater;

    /**
     * Static so the static DummySectionFragmentMain can reach it. Each onCreate replaces it, and
     * every handler assumes it is non-null, so nothing here may run before the assignment in
     * onCreate.
     */
    static UserSettings User = null;

    static boolean start = true;

    /**
     * Window ids. pred_showed_window uses 0 to mean "no previous window" and tests it with > 0, so
     * every id must stay positive and unique. The switches compare against these exact values.
     */
    static final int showed_window_main = 1;
    static final int showed_window_setting = 2;
    static final int showed_window_spravochnik_zapravok = 3;
    static final int showed_window_spravochnik_add_zapravka = 4;
    static final int showed_window_add_fuel = 5;
    static final int showed_window_stat_fuel = 6;
    static final int showed_window_spravochnik_TO = 7;
    static final int showed_window_spravochnik_to_add = 8;
    static final int showed_window_add_service = 9;
    static final int showed_window_stat_service = 10;
    static final int showed_window_add_repair = 11;
    static final int showed_window_stat_repair = 12;
    static final int showed_window_edinici_izmereniya = 13;

    SectionsPagerAdapterMain sectionsPagerAdapterMain;
    // ViewPager с закладками
    ViewPager mViewPager;
    /**
     * Kept in a field so it can be added back to the pager after a single-page window removes it.
     */
    PagerTitleStrip mPagerTitleStrip;
    ViewPager.OnPageChangeListener onPageListener;

    /**
     * Tab to restore in main and in settings. CurrentPage_setting starts at 1 and is later
     * replaced by updateCurrentPage_setting.
     */
    int CurrentPage_main = 0;
    int CurrentPage_setting = 1;

    /**
     * Whether the title strip is attached to the pager now. It starts true because the layout
     * places the strip inside the pager.
     */
    boolean show_pager_title_strip = true;

    /**
     * Set by the first back press in main. Cleared by clicks and page changes.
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
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Moving between pages cancels a pending double-back exit.
                exit = false;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any handled click also cancels a pending double-back exit.
                exit = false;
                switch (v.getId()) {
                    case R.id.Btn_SpravochnikZapravok:
                        User.showed_window = showed_window_spravochnik_zapravok;
                        // Saves the settings tab before leaving settings, so that returning to
                        // settings with setCurrentItem(CurrentPage_setting) reopens the same tab.
                        CurrentPage_setting =  mViewPager.getCurrentItem();
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_add_zapravka:
                        User.showed_window = showed_window_spravochnik_add_zapravka;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_add_zapravka_ok:
                        // OK returns to the remembered window but leaves pred_showed_window as it
                        // is. Cancel returns and also clears it to 0. Without a remembered window,
                        // both fall back to the station list.
                        if (User.pred_showed_window > 0){
                            User.showed_window = User.pred_showed_window;
                        }else{
                            User.showed_window = showed_window_spravochnik_zapravok;
                        }
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_add_zapravka_cancel:
                        if (User.pred_showed_window > 0){
                            User.showed_window = User.pred_showed_window;
                            User.pred_showed_window = 0;
                        }else{
                            User.showed_window = showed_window_spravochnik_zapravok;
                        }
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_add_zapravka_ok_main:
                        User.showed_window = showed_window_main;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_add_zapravka_cancel_main:
                        User.showed_window = showed_window_main;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_add_to_spravochnik:
                        User.showed_window = showed_window_spravochnik_to_add;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_add_new_to_spravochnik_ok:
                        if (User.pred_showed_window > 0){
                            User.showed_window = User.pred_showed_window;
                        }else{
                            User.showed_window = showed_window_spravochnik_TO;
                        }
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_add_new_to_spravochnik_cancel:
                        if (User.pred_showed_window > 0){
                            User.showed_window = User.pred_showed_window;
                            User.pred_showed_window = 0;
                        }else{
                            User.showed_window = showed_window_spravochnik_TO;
                        }
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_SpravochnikTO:
                        User.showed_window = showed_window_spravochnik_TO;
                        CurrentPage_setting =  mViewPager.getCurrentItem();
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.btn_add_fuel:
                        // Saves the main tab (fuel, service or repair) before opening a
                        // sub-window. The main case of onCreateOptionsMenu restores it.
                        CurrentPage_main = mViewPager.getCurrentItem();
                        User.showed_window = showed_window_add_fuel;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.btn_stat_fuel:
                        CurrentPage_main = mViewPager.getCurrentItem();
                        User.showed_window = showed_window_stat_fuel;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.btn_add_service:
                        CurrentPage_main = mViewPager.getCurrentItem();
                        User.showed_window = showed_window_add_service;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.btn_stat_service:
                        CurrentPage_main = mViewPager.getCurrentItem();
                        User.showed_window = showed_window_stat_service;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.btn_add_repair:
                        CurrentPage_main = mViewPager.getCurrentItem();
                        User.showed_window = showed_window_add_repair;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.btn_stat_repair:
                        CurrentPage_main = mViewPager.getCurrentItem();
                        User.showed_window = showed_window_stat_repair;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    // Restores pred_showed_window with no > 0 check. Every entry to the units
                    // window sets it first: Btn_Edinici_Izmerenia sets settings, and the manual
                    // dialog sets main. A new entry point must also set it.
                    case R.id.Btn_edinici_izmereniya_ok:
                        User.showed_window = User.pred_showed_window;
                        User.pred_showed_window = 0;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_edinici_izmereniya_cancel:
                        User.showed_window = User.pred_showed_window;
                        User.pred_showed_window = 0;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    // No notifyDataSetChanged here. The refresh depends on
                    // supportInvalidateOptionsMenu, which leads to onCreateOptionsMenu installing
                    // a new adapter for the main window.
                    case R.id.btn_sync_download:
                    case R.id.btn_load_from_sd:
                        User.showed_window = showed_window_main;
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.lvMyCars:
                        User.showed_window = showed_window_main;
                        CurrentPage_setting =  mViewPager.getCurrentItem();
                        supportInvalidateOptionsMenu();
                        break;
                    // Remembers the window the station spinner was tapped in, so that OK, cancel,
                    // home or back on the add-station form return there instead of to the station
                    // list.
                    case R.id.spinner_AZS:
                        User.pred_showed_window = User.showed_window;
                        User.showed_window = showed_window_spravochnik_add_zapravka;
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_star:
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norrevex.car_expenses"));
                        startActivity(browserIntent);
                        break;
                    case R.id.Btn_Edinici_Izmerenia:
                        User.showed_window = showed_window_edinici_izmereniya;
                        User.pred_showed_window = showed_window_setting;
                        CurrentPage_setting = mViewPager.getCurrentItem();
                        sectionsPagerAdapterMain.notifyDataSetChanged();
                        supportInvalidateOptionsMenu();
                        break;
                    case R.id.Btn_udalit_reclamu:
                        Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norrevex.car_expenses_donate"));
                        startActivity(browserIntent1);
                        break;
                }
            }
        };
        // The start window is main. User must exist before the preference, database and resource
        // reads below.
        User = new UserSettings(this, getBaseContext(), showed_window_main, onClick, (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

        // Either donor package on the device marks the user as a donor and turns off the support
        // dialog. Nothing here resets these keys, so the flags remain after that package is
        // removed.
        if (isPackageInstalled(this, "com.norrevex.car_expenses_donate") || isPackageInstalled(this, "com.norrevex.auto_costs_donate")){
            SharedPreferences.Editor ed = User.sPref.edit();
            ed.putBoolean("donate",true);
            ed.putBoolean("dialog_donate",false);
            ed.commit();
        }
        // Read after the possible write above. commit() is synchronous, so the new value is
        // already visible here.
        User.donate = User.sPref.getBoolean("donate", false);


        // The short manual dialog shows on every start until its "do not show" box is ticked.
        // While it shows, the branch that enables ads and offers the support dialog is skipped for
        // that launch.
        if (User.sPref.getBoolean("dialog_manual", true)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(User.res.getString(R.string.kratkaya_instrukciya));
            View view = inflater.inflate(R.layout.dialog_first_start_manual, null);
            adb.setView(view);
            final CheckBox check_manual = (CheckBox) view.findViewById(R.id.checkBox_ne_pokazivat);
            DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (check_manual.isChecked()) {
                        SharedPreferences.Editor ed = User.sPref.edit();
                        ed.putBoolean("dialog_manual", false);
                        ed.commit();
                    }
                }
            };
            DialogInterface.OnClickListener onClickSetting = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (check_manual.isChecked()) {
                        SharedPreferences.Editor ed = User.sPref.edit();
                        ed.putBoolean("dialog_manual", false);
                        ed.commit();
                    }
                    // The units button in the manual dialog opens the units window with main as
                    // the window to return to.
                    User.showed_window = showed_window_edinici_izmereniya;
                    User.pred_showed_window = showed_window_main;
                    CurrentPage_setting = mViewPager.getCurrentItem();
                    sectionsPagerAdapterMain.notifyDataSetChanged();
                    supportInvalidateOptionsMenu();
                }
            };
            adb.setNegativeButton(User.res.getString(R.string.units_and_currencies), onClickSetting);
            adb.setPositiveButton(android.R.string.ok, onClickOk).create().show();
        }else{
            // Counts fuel records for the selected car. Any exception, including a failing query,
            // is printed and skipped, so startup continues without ads or the support dialog.
            try {
                SQLiteDatabase db = User.dbHelper.getWritableDatabase();
                Cursor mCount = db.rawQuery("select count(*) from zapravka where id_car = ?", new String[]{User.selected_car.toString()});
                mCount.moveToFirst();
                int count = mCount.getInt(0);
                mCount.close();
                // Ads are turned on from two fuel records of the selected car upward, e.g. count
                // 2. Any failure in the query is caught below, and ads stay off.
                if (count > 1) {User.ads = true;}

                // The support dialog appears from the fourth record on (count > 3). It needs the
                // "dialog_donate" preference not yet cleared and the user not a donor.
                if (count > 3 && User.sPref.getBoolean("dialog_donate", true) && !User.donate) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(User.res.getString(R.string.Podderjat_razrabotchika));
                    View view = inflater.inflate(R.layout.dialog_donate, null);
                    adb.setView(view);
                    final CheckBox check_manual = (CheckBox) view.findViewById(R.id.checkBox_ne_pokazivat);
                    DialogInterface.OnClickListener onClickOk = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button always stops future support dialogs. The
                            // negative button stops them only when the checkbox is ticked.
                            SharedPreferences.Editor ed = User.sPref.edit();
                            ed.putBoolean("dialog_donate", false);
                            ed.commit();

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norrevex.car_expenses_donate"));
                            startActivity(browserIntent);
                        }
                    };
                    DialogInterface.OnClickListener onClickSetting = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (check_manual.isChecked()) {
                                SharedPreferences.Editor ed = User.sPref.edit();
                                ed.putBoolean("dialog_donate", false);
                                ed.commit();
                            }
                        }
                    };
                    adb.setNegativeButton(User.res.getString(android.R.string.cancel), onClickSetting);
                    adb.setPositiveButton(R.string.Podderjat, onClickOk).create().show();
                }
            }catch (Exception e){
                e.printStackTrace();

            }
        }

        // Runs after the dialogs are queued. The settings tab query then starts on its own thread.
        User.showTask();
        updateCurrentPage_setting();
    }

    /**
     * Flags 0 only test whether the package exists. NameNotFoundException means it is not
     * installed.
     */
    boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packagename, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Only the main and settings windows have several pages, so only there is the current page
     * saved before the rebuild restores it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (User.showed_window == showed_window_main) {
            CurrentPage_main = mViewPager.getCurrentItem();
            sectionsPagerAdapterMain.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
        }else if (User.showed_window == showed_window_setting) {
            CurrentPage_setting = mViewPager.getCurrentItem();
            sectionsPagerAdapterMain.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The real screen switch happens here, not only the menu. Every window case installs a new
     * SectionsPagerAdapterMain, so the fragments are rebuilt for the current showed_window.
     * Navigation mode is reset to standard first, so the car drop-down list appears only when the
     * main case turns it back on.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);

        switch (User.showed_window) {
            case showed_window_setting:
                mViewPager = (ViewPager) findViewById(R.id.pager);
                // The strip is shown only for the multi-page windows, main and settings.
                // Single-page windows hide it, and getPageTitle returns null for them.
                show_pager_title_strip(true);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.activity_name_setting);
                // Must follow setAdapter. Before an adapter is set, the pager has no pages to
                // select.
                mViewPager.setCurrentItem(CurrentPage_setting);
                break;
            case showed_window_main:
                mViewPager = (ViewPager) findViewById(R.id.pager);
                // The page listener is attached only in main, the only window where the exit flag
                // matters.
                mViewPager.setOnPageChangeListener(onPageListener);

                show_pager_title_strip(true);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                // Only main inflates the menu, so action_settings exists only there.
                getMenuInflater().inflate(R.menu.main, menu);

                mViewPager.setCurrentItem(CurrentPage_main);
                mViewPager.cancelLongPress();

                Cursor c = User.getDatabase().rawQuery("Select name, id_car from car where actual = 1", null);
                final Integer countCars = c.getCount();
                // The car drop-down replaces the title only when there are two or more actual
                // cars. Otherwise the app name is shown.
                if (countCars > 1) {
                    final List<String> Cars = new ArrayList<String>();
                    final List<Integer> CarsID = new ArrayList<Integer>();

                    // Stays at position 0 when the selected car is not among the actual cars.
                    Integer currentCar = 0;
                    while (c.moveToNext()) {
                        String name = c.getString(c.getColumnIndex("name"));
                        Integer id = c.getInt(c.getColumnIndex("id_car"));

                        Cars.add(name);
                        CarsID.add(id);
                        if (id == User.selected_car) {
                            currentCar = Cars.size() - 1;
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(), R.layout.simple_spinner_item, Cars);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // The guard on a changed id makes a callback for the car that is already
                    // selected do nothing. Restoring the selection with setSelectedNavigationItem
                    // below therefore does not write prefs, rebuild the menu and reload the data
                    // again.
                    ActionBar.OnNavigationListener callback = new ActionBar.OnNavigationListener() {
                        @Override
                        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                            if (User.selected_car != CarsID.get(itemPosition)) {
                                SharedPreferences.Editor ed = User.sPref.edit();
                                // The new car is persisted with commit before the in-memory value
                                // changes and the screen reloads.
                                ed.putInt("selected_car", CarsID.get(itemPosition));
                                ed.commit();
                                User.selected_car = CarsID.get(itemPosition);

                                supportInvalidateOptionsMenu();
                                User.showTask();
                            }
                            return true;
                        }
                    };

                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                    // The title is hidden because the car list takes its place in the action bar.
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setListNavigationCallbacks(adapter, callback);
                    actionBar.setSelectedNavigationItem(currentCar);
                } else {
                    actionBar.setTitle(User.context.getResources().getString(R.string.app_name));
                }

                break;
            case showed_window_spravochnik_zapravok:
                mViewPager = (ViewPager) findViewById(R.id.pager);

                show_pager_title_strip(false);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.title_fragment_spravochnik_zapravok);
                break;
            case showed_window_spravochnik_add_zapravka:
                mViewPager = (ViewPager) findViewById(R.id.pager);

                show_pager_title_strip(false);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.title_fragment_spravochnik_add);
                break;
            case showed_window_add_fuel:
                mViewPager = (ViewPager) findViewById(R.id.pager);

                show_pager_title_strip(false);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.title_fragment_add_fuel);
                break;
            case showed_window_stat_fuel:
                mViewPager = (ViewPager) findViewById(R.id.pager);

                show_pager_title_strip(false);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.title_fragment_stat_fuel);
                break;
            case showed_window_spravochnik_TO:
                mViewPager = (ViewPager) findViewById(R.id.pager);

                show_pager_title_strip(false);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.title_fragment_spravochnik_to);
                break;
            case showed_window_spravochnik_to_add:
                mViewPager = (ViewPager) findViewById(R.id.pager);

                show_pager_title_strip(false);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.title_fragment_spravochnik_add);
                break;
            case showed_window_add_service:
                mViewPager = (ViewPager) findViewById(R.id.pager);

                show_pager_title_strip(false);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.title_fragment_add_service);
                break;
            case showed_window_stat_service:
                mViewPager = (ViewPager) findViewById(R.id.pager);

                show_pager_title_strip(false);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.title_fragment_stat_service);
                break;
            case showed_window_add_repair:
                mViewPager = (ViewPager) findViewById(R.id.pager);

                show_pager_title_strip(false);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.title_fragment_add_repair);
                break;
            case showed_window_stat_repair:
                mViewPager = (ViewPager) findViewById(R.id.pager);

                show_pager_title_strip(false);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.title_fragment_stat_repair);
                break;
            case showed_window_edinici_izmereniya:
                mViewPager = (ViewPager) findViewById(R.id.pager);

                show_pager_title_strip(false);

                sectionsPagerAdapterMain = new SectionsPagerAdapterMain(getSupportFragmentManager());
                mViewPager.setAdapter(sectionsPagerAdapterMain);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.title_fragment_edinici_izmereniya);
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                User.showed_window = showed_window_setting;
                CurrentPage_main =  mViewPager.getCurrentItem();
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case android.R.id.home:
                switch (User.showed_window) {
                    case showed_window_setting:
                        User.showed_window = showed_window_main;
                        CurrentPage_setting = mViewPager.getCurrentItem();
                        break;
                    case showed_window_spravochnik_zapravok:
                        User.showed_window = showed_window_setting;
                        break;
                    case showed_window_spravochnik_add_zapravka:
                        // Uses the pager's window token while the form view still exists. The
                        // keyboard is hidden before the window switch removes the form.
                        User.inputMethodManager.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
                        if (User.pred_showed_window > 0) {
                            User.showed_window = User.pred_showed_window;
                            User.pred_showed_window = 0;
                        }else{
                            User.showed_window = showed_window_spravochnik_zapravok;
                        }
                        break;
                    case showed_window_spravochnik_to_add:
                        User.inputMethodManager.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
                        if (User.pred_showed_window > 0){
                            User.showed_window = User.pred_showed_window;
                            User.pred_showed_window = 0;
                        }else{
                            User.showed_window = showed_window_spravochnik_TO;
                        }
                        break;
                    case showed_window_add_fuel:
                        User.inputMethodManager.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
                        User.showed_window = showed_window_main;
                        break;
                    case showed_window_stat_fuel:
                        User.showed_window = showed_window_main;
                        break;
                    case showed_window_add_service:
                        User.inputMethodManager.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
                        User.showed_window = showed_window_main;
                        break;
                    case showed_window_stat_service:
                        User.showed_window = showed_window_main;
                        break;
                    case showed_window_add_repair:
                        User.inputMethodManager.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
                        User.showed_window = showed_window_main;
                        break;
                    case showed_window_stat_repair:
                        User.showed_window = showed_window_main;
                        break;
                    case showed_window_spravochnik_TO:
                        User.showed_window = showed_window_setting;
                        break;
                    case showed_window_edinici_izmereniya:
                        // Returns to whichever window opened the units screen and clears the
                        // marker.
                        User.showed_window = User.pred_showed_window;
                        User.pred_showed_window = 0;
                        break;
                    // Main has no up button, so home there falls through to default handling
                    // without a rebuild.
                    default:
                        return super.onOptionsItemSelected(item);
                }
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed is never called, so back never finishes the activity by default. Each
     * window maps to its parent window, mirroring the home branch of onOptionsItemSelected. Any
     * window that matches no case ignores back.
     */
    @Override
    public void onBackPressed() {
        switch (User.showed_window) {
            case showed_window_spravochnik_zapravok:
                User.showed_window = showed_window_setting;
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_spravochnik_add_zapravka:
                if (User.pred_showed_window > 0) {
                    User.showed_window = User.pred_showed_window;
                    User.pred_showed_window = 0;
                }else{
                    User.showed_window = showed_window_spravochnik_zapravok;
                }
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_spravochnik_to_add:
                if (User.pred_showed_window > 0){
                    User.showed_window = User.pred_showed_window;
                    User.pred_showed_window = 0;
                }else{
                    User.showed_window = showed_window_spravochnik_TO;
                }
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_add_fuel:
                User.showed_window = showed_window_main;
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_stat_fuel:
                User.showed_window = showed_window_main;
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_add_service:
                User.showed_window = showed_window_main;
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_stat_service:
                User.showed_window = showed_window_main;
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_add_repair:
                User.showed_window = showed_window_main;
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_stat_repair:
                User.showed_window = showed_window_main;
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_spravochnik_TO:
                User.showed_window = showed_window_setting;
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_setting:
                User.showed_window = showed_window_main;
                // Saves the settings tab when leaving settings, so it reopens on the same tab.
                CurrentPage_setting = mViewPager.getCurrentItem();
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            case showed_window_edinici_izmereniya:
                User.showed_window = User.pred_showed_window;
                User.pred_showed_window = 0;
                sectionsPagerAdapterMain.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            // Double-press exit. The first press only arms the flag and shows a toast. Any click
            // or page change clears the flag, so two back presses in a row are needed with no
            // other action between them. There is no timeout. System.exit(0) ends the whole
            // process.
            case showed_window_main:
                if (exit) {
                    System.exit(0);
                } else {
                    exit = true;
                    Toast.makeText(this, User.res.getString(R.string.dlya_vihoda_najmite_eshe_raz), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The title strip is a child view of the pager. The flag records whether it is attached, so it
     * is added or removed only on an actual change and never added twice. The flag starts true
     * because the layout places the strip inside the pager.
     */
    void show_pager_title_strip(boolean show) {
        if (show == show_pager_title_strip) {

        } else if (show) {
            mViewPager.addView(mPagerTitleStrip);
        } else {
            mViewPager.removeView(mPagerTitleStrip);
        }
        show_pager_title_strip = show;
    }

    /**
     * Recreated for every window switch. getCount and getPageTitle depend on User.showed_window at
     * the moment of the call, so a change of window must always be followed by a new adapter or
     * notifyDataSetChanged.
     */
    public class SectionsPagerAdapterMain extends FragmentPagerAdapter {

        public SectionsPagerAdapterMain(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = new DummySectionFragmentMain();
            Bundle args = new Bundle();
            // Section numbers are 1-based. For example, position 0 becomes section 1, and
            // DummySectionFragmentMain switches on 1..3.
            args.putInt(DummySectionFragmentMain.ARG_SECTION_NUMBER, position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Main has 3 pages (fuel, service, repair), settings has 2 (car, app), and every other
            // window has 1.
            int count = 0;
            switch (User.showed_window) {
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

            // Titles exist only for the multi-page windows. Single-page windows return null
            // because their strip is removed.
            switch (User.showed_window) {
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

    /**
     * A fragment that shows the view of the current window's section.
     */
    public static class DummySectionFragmentMain extends Fragment {
        public DummySectionFragmentMain() {
        }

        public static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = null;

            Bundle args = null;

            switch (User.showed_window) {
                case showed_window_setting:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            // The helper fragment objects are built with new, and only their
                            // onCreateView is used. They are never added through a FragmentManager
                            // here.
                            rootView = new fragment_setting_car(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                        case 2:
                            rootView = new fragment_setting_app(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_main:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_main_fuel(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                        case 2:
                            rootView = new fragment_main_service(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                        case 3:
                            rootView = new fragment_main_repair(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_spravochnik_zapravok:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_spravochnik_zapravok(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_spravochnik_add_zapravka:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_spravochnik_zapravok_add(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_add_fuel:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_add_fuel(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_stat_fuel:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_stat_fuel(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_spravochnik_TO:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_spravochnik_TO(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_spravochnik_to_add:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_spravochnik_to_add(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_add_service:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_add_service(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_stat_service:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_stat_service(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_add_repair:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_add_repair(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_stat_repair:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_stat_repair(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
                case showed_window_edinici_izmereniya:
                    args = getArguments();
                    switch (args.getInt(ARG_SECTION_NUMBER)) {
                        case 1:
                            rootView = new fragment_edinici_izmerenia(User).onCreateView(inflater, container, savedInstanceState);
                            break;
                    }
                    break;
            }
            // Null when the window or section number matches no case, which leaves the page
            // without a view.
            return rootView;
        }
    }

    /**
     * Picks the settings tab to open by default on a background thread. With more than one actual
     * car it opens the car tab (0); with one or zero cars it opens the app tab (1). For example, 2
     * cars gives 0. The result arrives asynchronously, so settings opened before the query ends
     * still use the previous value.
     */
    void updateCurrentPage_setting(){
        Thread myThready = new Thread(new Runnable() {
            public void run() {
                SQLiteDatabase db = User.dbHelper.getWritableDatabase();
                Cursor cCar = db.rawQuery("select count(*) count from car where actual = 1", null);
                // count(*) always yields exactly one row, so this check passes whenever the query
                // succeeds. The value is read through the column alias "count".
                if (cCar.moveToLast()) {
                    CurrentPage_setting = cCar.getInt(cCar.getColumnIndex("count")) > 1 ? 0 : 1;
                }
                cCar.close();
            }
        });
        myThready.setPriority(Thread.MIN_PRIORITY);
        myThready.start();
    }

    /**
     * Request code 0 leads to export to SD, and 1 to import from SD. An empty grantResults array,
     * as from an interrupted request, counts as denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UtilsSync.exportToSd(User.context);
                } else {
                    Toast.makeText(User.context, User.context.getString(R.string.no_permissions), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UtilsSync.importFromSd(User);
                } else {
                    Toast.makeText(User.context, User.context.getString(R.string.no_permissions), Toast.LENGTH_SHORT).show();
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
        // Request code 1 here is the Google sign-in result. It is unrelated to permission request
        // code 1 above. A failed sign-in resets the sign-in views.
        if (requestCode == 1) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                UtilsSing.firebaseAuthWithGoogle(account, User.context);
            } else {
                UtilsSing.fillSignInViews(false, User.context);
            }
        }
    }



}
