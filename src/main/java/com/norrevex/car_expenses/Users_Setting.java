/*
 * Holds the app's per-user settings (language, currency, distance unit, volume unit, selected car)
 * in SharedPreferences and turns the saved indexes into display labels from resource arrays. The
 * constructor reads the saved preferences, applies a non-default language to the base context,
 * builds the labels, and starts a background count of the selected car's fill-ups that can switch
 * ads on. Each setter saves one index and rebuilds the labels. showTask reads the database off the
 * UI thread and posts a maintenance-reminder dialog through a Handler. loadAdmob shows a banner
 * only once that ads flag is set.
 */
package com.norrevex.car_expenses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Users_Setting extends Application {
    InputMethodManager inputMethodManager;
    /**
     * ads starts false and is set to true only by the constructor's background thread, so
     * loadAdmob calls made before that thread finishes load nothing.
     */
    boolean ads, donate;
    DBHelper dbHelper;
    SharedPreferences sPref;
    Resources res;

    /**
     * Defaults to 1 when no car was ever saved; it is used as the id_car filter in every query
     * here and in the per-car reminder preference key.
     */
    Integer selected_car;
    int language_no, valuta_no, rasstoyanie_ed_izm_no, volume_no;

    String selected_language, selected_valuta_obozn, selected_rasstoyanie_obozn, selected_volume, selected_volume_mn, selected_volume_obozn;
    /**
     * Static, so the current and previous window numbers are shared by every instance, and each
     * new instance overwrites them.
     */
    static int showed_window, pred_showed_window;
    Context context, context_base;
    int select_Added_AZS, select_Added_spravochnik_to;

    View.OnClickListener onClick; // ссылка для функции при нажатии

    String odometr="";

    /**
     * The Handler in showTask binds to the thread that calls it, so the caller should be on a
     * thread with a Looper. loadAdmob also casts main_context to Activity.
     */
    Users_Setting(Context main_context, Context baseContext, int tek_window, View.OnClickListener onclick, InputMethodManager new_inputMethodManager, SharedPreferences sp) {
        context_base = baseContext;
        context = main_context;
        showed_window = tek_window;
        onClick = onclick;
        dbHelper = new DBHelper(context);
        inputMethodManager = new_inputMethodManager;
        pred_showed_window = 0;
        select_Added_AZS = -1;
        sPref = sp;
        res = context.getResources();
        // The resource default is fetched separately so the locale is changed only when the saved
        // language differs from it.
        int language_no_res = res.getInteger(R.integer.language_select);
        language_no = sPref.getInt("language", language_no_res);
        if (language_no != language_no_res) {
            loadLanguage(language_no);
        }
        // Every saved index falls back to a resource default; load_locale uses these values
        // directly as array indexes.
        valuta_no = sPref.getInt("valuta", res.getInteger(R.integer.valuta_select));
        selected_car = sPref.getInt("selected_car", 1);
        rasstoyanie_ed_izm_no = sPref.getInt("rasstoyanie_ed_izm", res.getInteger(R.integer.rasstoyanie_select));
        volume_no = sPref.getInt("volume", res.getInteger(R.integer.volume_select));
        // Must run after all four indexes are loaded, because it reads each of them.
        load_locale();
        // Runs at minimum priority so the count does not block construction. With 0 or 1 fill-ups
        // for the car, ads stays false; with 2 or more it becomes true.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor mCount = db.rawQuery("select count(*) from zapravka where id_car = ?", new String[]{selected_car.toString()});
                mCount.moveToFirst();
                int count = mCount.getInt(0);
                mCount.close();
                if(count>1){
                    ads=true;
                }
            }});
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Rebuilds every label from the current indexes. An index outside its array's range throws
     * ArrayIndexOutOfBoundsException.
     */
    public void load_locale() {
        String[]
                array_volume = res.getStringArray(R.array.volume),
                array_language = context.getResources().getStringArray(R.array.language),
                array_valuta_obozn = res.getStringArray(R.array.valuta_obozn),
                array_rasstoyanie_obozn = res.getStringArray(R.array.rasstoyanie_obozn),
                array_volume_obozn = res.getStringArray(R.array.volume_obozn);

        selected_language = array_language[language_no];
        selected_rasstoyanie_obozn = array_rasstoyanie_obozn[rasstoyanie_ed_izm_no];
        selected_volume = array_volume[volume_no];
        // Plural volume label: if the language entry is exactly "English", a volume name X becomes
        // "Xs"; any other language appends "ов".
        if (selected_language.equals("English")) {
            selected_volume_mn = selected_volume + "s";
        } else {
            selected_volume_mn = selected_volume + "ов";
        }
        selected_volume_obozn = array_volume_obozn[volume_no];
        selected_valuta_obozn = array_valuta_obozn[valuta_no];
    }

    /**
     * Changes the process-wide default Locale and the base context's resource configuration, using
     * the code string at the given index of language_obozn.
     */
    public void loadLanguage(int language_now) {
        String[]
                array_language_obozn = res.getStringArray(R.array.language_obozn);


        Locale locale = new Locale(array_language_obozn[language_now]);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context_base.getResources().updateConfiguration(config, context_base.getResources().getDisplayMetrics());
    }

    /**
     * The preference is committed synchronously before the locale switch. The locale is switched
     * first and the labels are re-read afterwards.
     */
    public void setLanguage(int language_new) {
        language_no = language_new;
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("language", language_no);
        ed.commit();
        loadLanguage(language_no);
        load_locale();
    }


    /**
     * Same pattern as setLanguage without a locale change: store the index, commit synchronously,
     * rebuild the labels.
     */
    public void setValuta(int valuta_new) {
        valuta_no = valuta_new;
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("valuta", valuta_no);
        ed.commit();
        load_locale();
    }

    public void setRasstoyanie(int rasstoyanie_new) {
        rasstoyanie_ed_izm_no = rasstoyanie_new;
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("rasstoyanie_ed_izm", rasstoyanie_ed_izm_no);
        ed.commit();
        load_locale();
    }

    public void setVolume(int volume_new) {
        volume_no = volume_new;
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("volume", volume_no);
        ed.commit();
        load_locale();
    }

    /**
     * Returns the app name unless more than one car has actual=1. With two active cars it returns
     * the name of car_id, or the app name if no car row has that id.
     */
    public String getTitleByCarName(Integer car_id){
        // A null argument means the currently selected car.
        if(car_id==null) car_id = selected_car;
        String rezult = context.getResources().getString(R.string.app_name);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cCarsCount = db.query("car", null, "actual=1", null, null, null, null);
        if (cCarsCount.getCount() > 1) {
            Cursor cCars = db.query("car", null, "id_car = ?", new String[]{car_id.toString()}, null, null, null);
            if (cCars.moveToFirst()) {
                rezult = cCars.getString(cCars.getColumnIndex("name"));

            }
            cCars.close();
        }
        cCarsCount.close();
        return rezult;
    }

    /**
     * Finds maintenance entries that are due and shows them in a dialog sorted by next odometer.
     * The dialog is skipped if the same set was dismissed earlier with "do not show" checked.
     */
    public void showTask() {
        // Created on the calling thread so the dialog can be shown back on that thread's Looper
        // from the worker.
        final Handler h = new Handler();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View view = inflater.inflate(R.layout.dialog_notify_to, null);
                    LinearLayout ll = view.findViewById(R.id.ll_dialog_notify_to_items);
                    final CheckBox cbNotShow = view.findViewById(R.id.checkBox_ne_pokazivat1);

                    final SQLiteDatabase db = dbHelper.getWritableDatabase();
                    Cursor cZapravka;
                    // наибольший пробег по заправкам, ремонтам и ТО
                    cZapravka = db.query("zapravka", null, "id_car = ?", new String[]{selected_car.toString()}, null, null, "odometr");
                    int odometr_pred_znach = 0;
                    if (cZapravka.moveToLast()) {
                        odometr_pred_znach = cZapravka.getInt(cZapravka.getColumnIndex("odometr"));
                    }
                    cZapravka.close();
                    cZapravka = db.query("repair", null, "id_car = ?", new String[]{selected_car.toString()}, null, null, "odometr");
                    if (cZapravka.moveToLast()) {
                        if (odometr_pred_znach < cZapravka.getInt(cZapravka.getColumnIndex("odometr"))) {
                            odometr_pred_znach = cZapravka.getInt(cZapravka.getColumnIndex("odometr"));

                        }
                    }
                    cZapravka.close();
                    cZapravka = db.query("to_rabota", null, "id_car = ?", new String[]{selected_car.toString()}, null, null, "odometr");
                    if (cZapravka.moveToLast()) {
                        if (odometr_pred_znach < cZapravka.getInt(cZapravka.getColumnIndex("odometr"))) {
                            odometr_pred_znach = cZapravka.getInt(cZapravka.getColumnIndex("odometr"));

                        }
                    }
                    cZapravka.close();

                    Cursor cTO_spravochnik = db.query("to_rabota_spravochnik", null, null, null, null, null, null);
                    // The do-while reads before checking the cursor, so an empty reference table
                    // makes the first getInt throw. The catch at the end swallows it and no dialog
                    // appears.
                    cTO_spravochnik.moveToFirst();

                    // список результатов выборки после фильтра
                    List<View> listView = new ArrayList<View>();
                    List<Integer> listOdo = new ArrayList<Integer>();
                    String text_hash_napomonanie_to = "";
                    do {
                        int id = cTO_spravochnik.getInt(cTO_spravochnik.getColumnIndex("id"));
                        Cursor cTO_rabota = db.query("to_rabota", null, "detail = ? and id_car = ?", new String[]{id + "", selected_car.toString()}, null, null, null);
                        // Only the last row this query returns is used; entries never performed
                        // for this car are skipped.
                        if (cTO_rabota.moveToLast()) {

                            // The stored time is negated to get the epoch milliseconds that
                            // Calendar needs.
                            long time = -cTO_rabota.getLong(cTO_rabota.getColumnIndex("time"));
                            int tek_to_odometr = cTO_rabota.getInt(cTO_rabota.getColumnIndex("odometr"));


                            String name = cTO_spravochnik.getString(cTO_spravochnik.getColumnIndex("name"));
                            int period = cTO_spravochnik.getInt(cTO_spravochnik.getColumnIndex("period"));
                            int period_time = cTO_spravochnik.getInt(cTO_spravochnik.getColumnIndex("period_time"));

                            Date next_date = null;
                            Integer next_odometer = null;
                            // A period of 0 disables that kind of check. For example, a last
                            // service on March 10 with period_time 6 gives a next date of
                            // September 10.
                            if (period_time != 0) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(time);
                                cal.add(Calendar.MONTH, period_time);
                                next_date = cal.getTime();
                            }
                            // For example, a last service at 45000 with period 10000 gives 55000.
                            if (period != 0) {
                                next_odometer = tek_to_odometr + period;
                            }

                            // && binds tighter than ||. An entry is due if its date has passed or
                            // if the current mileage has reached next_odometer; with mileage 55000
                            // and next 55000 it is due.
                            if (next_date != null && new Date().after(next_date) || next_odometer != null && next_odometer <= odometr_pred_znach) {

                                View item1 = inflater.inflate(R.layout.item_next_to, ll, false);

                                TextView to_kogda = item1.findViewById(R.id.to_kogda);
                                TextView to_name = item1.findViewById(R.id.to_name);
                                TextView to_date = item1.findViewById(R.id.to_kogda_data);
                                to_name.setText(name);
                                // The mileage column shows "-" when no odometer period is set or
                                // the computed value is not positive.
                                if (next_odometer != null && next_odometer > 0) {
                                    to_kogda.setText(next_odometer + "");
                                } else {
                                    to_kogda.setText("-");
                                }
                                if (next_date != null) {
                                    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd.MM.yy");
                                    to_date.setText(mSimpleDateFormat.format(next_date));
                                } else {
                                    to_date.setText("-");
                                }
                                // Builds a text fingerprint of every due entry. Its hash
                                // identifies this exact reminder set.
                                text_hash_napomonanie_to += next_odometer + next_date + name + "\n";
                                listView.add(item1);
                                listOdo.add(next_odometer);
                            }
                        }
                        cTO_rabota.close();
                    } while (cTO_spravochnik.moveToNext());
                    cTO_spravochnik.close();
                    final int hash_napomonanie_to = text_hash_napomonanie_to.hashCode();
                    int hash_napomonanie_to_old = sPref.getInt("hash_napominanie_to" + selected_car, -1);
                    // Stored per car with a default of -1, so the dialog appears whenever
                    // something is due and the set differs from the one last suppressed.
                    if (listView.size() > 0 && hash_napomonanie_to != hash_napomonanie_to_old) {
                        // сортировка по пробегу, записи без пробега в конце
                        for (int i = 0; i < listOdo.size(); i++) {
                            for (int j = i; j < listOdo.size(); j++) {
                                if (listOdo.get(j) != null && (listOdo.get(i) == null || listOdo.get(i) > listOdo.get(j))) {
                                    View tmpView = listView.get(i);
                                    Integer tmpOdo = listOdo.get(i);
                                    listView.set(i, listView.get(j));
                                    listOdo.set(i, listOdo.get(j));

                                    listView.set(j, tmpView);
                                    listOdo.set(j, tmpOdo);
                                }
                            }
                        }
                        for (int i = 0; i < listView.size(); i++) {
                            ll.addView(listView.get(i));
                        }
                        builder.setTitle(res.getString(R.string.Napominanie_o_to));
                        builder.setView(view)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        SharedPreferences.Editor ed = sPref.edit();
                                        // Checking the box stores the current hash and hides this
                                        // exact set for this car. Leaving it unchecked stores -1,
                                        // so the same set is shown again next time.
                                        ed.putInt("hash_napominanie_to" + selected_car, cbNotShow.isChecked() ? hash_napomonanie_to : -1);
                                        ed.commit();
                                    }
                                });

                        // The dialog is built on the worker thread but shown through the Handler
                        // on the thread that called showTask.
                        h.post(new Runnable() {

                            @Override
                            public void run() {
                                builder.create().show();

                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any database or inflation error only prints a stack trace; the reminder is
                    // silently skipped.
                    ex.printStackTrace();
                }
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }


    /**
     * Nothing is loaded for donors or before ads is set. With forWideScreenResized, the banner is added only once
     * an ad arrives and the weighted container is taller than 32 px; otherwise its weight is
     * removed. Without forWideScreenResized, the banner is added immediately, in portrait only.
     */
    public void loadAdmob(View v, boolean forWideScreenResized) {
        // When donate is true or ads is still false, nothing happens.
        if(!donate&&ads) {
            if (forWideScreenResized) {
                // The cast requires context to be an Activity, and v must contain admob_ll.
                final AdView adView = new AdView((Activity) context, AdSize.BANNER, res.getString(R.string.admob_publisher_id));
                final LinearLayout layout = (LinearLayout) v.findViewById(R.id.admob_ll);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onDismissScreen(Ad ad) {
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                    }

                    @Override
                    public void onLeaveApplication(Ad ad) {
                    }

                    @Override
                    public void onPresentScreen(Ad ad) {
                    }

                    @Override
                    public void onReceiveAd(Ad ad) {
                        // Gives the container weight 1 so it takes the leftover space, then
                        // measures it in the posted runnable.
                        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                        // Posting defers the height check until after the next layout pass, when
                        // the new weight has been applied.
                        layout.post(new Runnable() {
                            public void run() {
                                try {
                                    if (layout.getHeight() > 32) {
                                        layout.addView(adView);
                                    } else {
                                        // When 32 px or less is available, the weight is dropped
                                        // and the container wraps its empty content instead.
                                        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }

                        });

                    }});
                adView.loadAd(new AdRequest());
            } else {

                // Landscape gets no banner in this branch.
                if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    final AdView adView = new AdView((Activity) context, AdSize.BANNER, res.getString(R.string.admob_publisher_id));
                    final LinearLayout layout = (LinearLayout) v.findViewById(R.id.admob_ll);


                    adView.loadAd(new AdRequest());
                    // The view is added at once, before any ad has arrived.
                    layout.addView(adView);
                }

            }
        }
    }
}
