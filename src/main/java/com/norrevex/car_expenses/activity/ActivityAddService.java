/*
 * Creates or edits one service record for the current car, held in the shared field service.
 * onCreate binds the views, sets labels, hints and listeners, then reads the optional "id" extra
 * and calls fillDefaultFieldsValues, which either builds a fresh Service or loads the stored one
 * into the fields. The date picker writes the created time into service, and save() copies the
 * remaining fields into it. save() then checks the odometer against other records, creates or
 * updates the dictionary entry that holds the repeat intervals, stores the service and signals a
 * sync. The delete action appears only for records that already exist.
 */
package com.norrevex.car_expenses.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrevex.car_expenses.App;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.DictionaryServiceActivity;
import com.norrevex.car_expenses.db.entity.Service;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.DistanceUtils;
import com.norrevex.car_expenses.utils.UtilsConvert;
import com.norrevex.car_expenses.utils.UtilsSync;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActivityAddService extends AppCompatActivity {

    /**
     * Static formatters shared by all instances: SDF_DATE renders the underlined date label, and
     * SDF_DATE_TIME names conflicting records in save()'s error messages.
     */
    private static SimpleDateFormat SDF_DATE = new SimpleDateFormat("dd.MM.yyyy");
    private static SimpleDateFormat SDF_DATE_TIME = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * The record being edited. It stays null until fillDefaultFieldsValues runs at the end of
     * onCreate, and the date listener, the menu and save() all read it afterwards.
     */
    Service service;

    EditText etServiceCostWork;
    EditText etServiceCostDetail;
    EditText etServiceInfo;
    EditText etServiceOdometer;
    EditText etPeriodServiceDistance;
    EditText etPeriodServiceTime;
    AutoCompleteTextView acServiceActivityName;
    TextView tvServiceDate;
    TextView tvPeriodServiceDistance;
    TextView tvPeriodServiceTime;

    /**
     * Opens a DatePickerDialog when the date label is tapped, and writes the chosen day back into
     * service and the label.
     */
    View.OnClickListener onDateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.tvServiceDate) {
                DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Date now = new Date();
                        // java.util.Date counts years from 1900 and months from zero, as
                        // DatePicker does. A picked year is therefore compared as year - 1900
                        // against getYear(). Picking today keeps the current time of day, while
                        // any other day stores midnight. That created value is what save() passes
                        // to the odometer checks.
                        if (dayOfMonth == now.getDate() && monthOfYear == now.getMonth() && year - 1900 == now.getYear()) {
                            service.setCreated(new Date());
                        } else {
                            service.setCreated(new Date(year - 1900, monthOfYear, dayOfMonth));
                        }

                        SpannableString content = new SpannableString(SDF_DATE.format(service.getCreated()));
                        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tvServiceDate.setText(content);
                    }
                };

                // The dialog starts on the record's current created date, converted back with
                // getYear() + 1900. The month stays zero-based, which is the form DatePickerDialog
                // expects.
                new DatePickerDialog(getActivity(), d,
                        service.getCreated().getYear() + 1900,
                        service.getCreated().getMonth(),
                        service.getCreated().getDate()).show();

            }
        }

    };

    /**
     * A null id means a new record, and any other id means an edit of the stored one. In the edit
     * branch only date, odometer, costs and info are set directly; the name and repeat periods
     * come through loadServiceActivity.
     */
    private void fillDefaultFieldsValues(Long id) {

        // Runs first in both branches, so the autocomplete adapter and the odometer hint exist
        // before any field text is set.
        loadServiceActivityNames();

        if (id == null) {

            // A new record is dated now and tied to UserSettings.actualCarId. Its id stays null,
            // which is how save() picks insert over update and how the menu hides delete.
            service = Service.builder().created(new Date()).carId(UserSettings.actualCarId).build();
        } else {

            setTitle(R.string.editing);

            service = CarRoomDB.getInstance(this).serviceDao().getById(id);

            SpannableString content = new SpannableString(SDF_DATE.format(service.getCreated()));
            content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvServiceDate.setText(content);

            etServiceOdometer.setText(service.getOdometer().toString());

            // Both costs go through UtilsConvert.toStringAmount, so they show in the same amount
            // format that save() parses back with toBigDecimal.
            etServiceCostDetail.setText(UtilsConvert.toStringAmount(service.getCostDetail()));
            etServiceCostWork.setText(UtilsConvert.toStringAmount(service.getCostWork()));
            etServiceInfo.setText(service.getInfo());

            // The activity name and the repeat periods live on the dictionary row, not on Service,
            // so they are looked up by the stored dictionary id.
            loadServiceActivity(service.getDictionaryServiceActivityId());

        }

    }

    /**
     * A null id leaves the fields as they are. An id with no matching row clears both period
     * fields but keeps the name field. A found row fills both periods and the name.
     */
    private void loadServiceActivity(Long serviceActivityId) {
        if (serviceActivityId != null) {
            DictionaryServiceActivity da = CarRoomDB.getInstance(this).dictionaryServiceActivityDao().getById(serviceActivityId);
            if (da != null) {

                // String concatenation turns the Long repeat values into text for the edit fields.
                etPeriodServiceDistance.setText("" + da.getRepeatDistance());
                etPeriodServiceTime.setText("" + da.getRepeatMonth());

                acServiceActivityName.setText(da.getName());

            } else {
                etPeriodServiceDistance.setText("");
                etPeriodServiceTime.setText("");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_add_service);

        UserSettings.loadAdmob(getWindow().getDecorView().getRootView(), true);

        tvPeriodServiceDistance = (TextView) findViewById(R.id.tvPeriodServiceDistance);
        // Each period label gets its unit appended after a comma: the distance symbol from
        // DistanceUtils, or the months string.
        tvPeriodServiceDistance.setText(getString(R.string.sled_zamena_cherez) + ", " + DistanceUtils.getDistanceSymbol());
        tvPeriodServiceTime = (TextView) findViewById(R.id.tvPeriodServiceTime);
        tvPeriodServiceTime.setText(getString(R.string.sled_zamena_cherez) + ", " + getString(R.string.mo));

        etServiceOdometer = (EditText) findViewById(R.id.etServiceOdometer);
        etServiceOdometer.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        etServiceCostDetail = (EditText) findViewById(R.id.etServiceCostDetail);
        etServiceCostDetail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Empty cost fields show "0" plus the currency symbol as a hint, and save() treats an
        // empty detail cost as that zero.
        etServiceCostDetail.setHint("0 " + CurrencyUtils.getCurrencySymbol());

        etServiceCostWork = (EditText) findViewById(R.id.etServiceCostWork);
        etServiceCostWork.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etServiceCostWork.setHint("0 " + CurrencyUtils.getCurrencySymbol());

        etPeriodServiceDistance = (EditText) findViewById(R.id.etPeriodServiceDistance);
        etPeriodServiceDistance.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etPeriodServiceDistance.setHint(getString(R.string.ne_zadano));

        etPeriodServiceTime = (EditText) findViewById(R.id.etPeriodServiceTime);
        etPeriodServiceTime.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etPeriodServiceTime.setHint(getString(R.string.ne_zadano));

        etServiceInfo = (EditText) findViewById(R.id.etServiceInfo);
        etServiceInfo.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Enter pressed in the info field hides the soft keyboard and consumes the event. Every
        // other key returns false, so normal handling goes on.
        etServiceInfo.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (v.getId() == etServiceInfo.getId()) {

                    App.getInputMethodManager().hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    return true;
                }
            }
            return false;

        });

        // Today's date is shown first. In edit mode, fillDefaultFieldsValues later replaces it
        // with the record's date.
        SpannableString content = new SpannableString("" + new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvServiceDate = (TextView) findViewById(R.id.tvServiceDate);
        tvServiceDate.setText(content);
        tvServiceDate.setOnClickListener(onDateClick);

        acServiceActivityName = findViewById(R.id.acServiceActivityName);
        acServiceActivityName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Picking a suggestion looks up the dictionary row by the exact text now in the field, and
        // fills the repeat periods from it.
        acServiceActivityName.setOnItemClickListener((parent, view, position, id) -> {
            String serviceName = "" + acServiceActivityName.getText();
            DictionaryServiceActivity dsa = CarRoomDB.getInstance().dictionaryServiceActivityDao().getByName(serviceName);
            Long dictionaryServiceActivityId = dsa.getId();
            loadServiceActivity(dictionaryServiceActivityId);
        });

        TextView btnOk = (TextView) findViewById(R.id.btn_add_service_ok);
        btnOk.setOnClickListener(v -> {

            if (save()) {
                finish();
            }

        });

        TextView btnCancel = (TextView) findViewById(R.id.btn_add_service_cancel);
        btnCancel.setOnClickListener(v -> {

            finish();

        });

        // Without an "id" extra this is null, which means a new record. The 0 default of
        // getLongExtra is never used, because hasExtra is checked first.
        Long id = getIntent().hasExtra("id") ? getIntent().getLongExtra("id", 0) : null;

        // Must come after every findViewById above, because it writes into those views.
        fillDefaultFieldsValues(id);

    }

    /**
     * Besides the name suggestions, shows the car's last odometer value in parentheses as a hint,
     * but only when that value is present and above zero.
     */
    public void loadServiceActivityNames() {

        Integer serviceOdometerHint = CarRoomDB.getInstance(this).odometerDao().getLastOdometerValue(UserSettings.actualCarId);
        if (serviceOdometerHint != null && serviceOdometerHint > 0) {
            etServiceOdometer.setHint("(" + serviceOdometerHint + ")");
        }

        // Every name in the service activity dictionary becomes a suggestion for the autocomplete
        // field.
        List<String> service_names = CarRoomDB.getInstance(this).dictionaryServiceActivityDao().getAllNames();

        //Creating the instance of ArrayAdapter containing list of service names
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, service_names.toArray(new String[service_names.size()]));
        //Setting the ArrayAdapter data on the autocomplete view
        acServiceActivityName.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_delete, menu);

        // For an unsaved record, the first item of menu_delete is hidden, so only stored records
        // can be deleted.
        if (service.getId() == null)
            menu.getItem(0).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The home button closes the screen without saving.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_confirm) {

            // The confirm action stays on the screen when save() refuses the input, so the user
            // can correct it.
            if (save()) {
                finish();
            }

        } else if (id == R.id.action_delete) {

            // Deletion happens only after the OK button in the confirmation dialog. It deletes the
            // record, signals the change for sync, then closes the screen.
            DialogInterface.OnClickListener confirmDeleteListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CarRoomDB.getInstance().serviceDao().delete(service);

                    UtilsSync.dbChanged(getActivity());

                    getActivity().finish();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.Vi_deisvitelno_hotite_udalit_zapis))
                    .setMessage(getString(R.string.Vnimanie_Udalyaite_tolko_nekorrektno_zapolnenie_zapisi_v_protivnom_____))
                    .setPositiveButton(android.R.string.ok, confirmDeleteListener)
                    .setNegativeButton(android.R.string.cancel, null);

            AlertDialog alert = builder.create();
            alert.show();
        }

        // The confirm and delete branches fall through here too, so their result comes from the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only after the record is stored. Every refusal shows a dialog and returns false
     * before any database write. Fields copied into service up to that point stay set in memory.
     */
    private boolean save() {

        Long repeatDistance;
        Long repeatMonth;

        try {

            // The odometer is required: the fallback passed here is null, and a null result
            // refuses the save.
            service.setOdometer(UtilsConvert.toLong(etServiceOdometer, null));
            if (service.getOdometer() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.error)
                        .setMessage(R.string.incorrect_field_value)
                        .setPositiveButton(android.R.string.ok, null);

                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }

            // An empty field is the hint's zero; text that is no number is refused.
            service.setCostDetail(etServiceCostDetail.length() == 0 ? BigDecimal.ZERO : UtilsConvert.toBigDecimal(etServiceCostDetail, null));
            if (service.getCostDetail() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.error)
                        .setMessage(R.string.incorrect_field_value)
                        .setPositiveButton(android.R.string.ok, null);

                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }

            // Значение в поле etServiceOdometer должно быть больше всех предыдущих и меньше всех последующих
            Service serviceBefore = CarRoomDB.getInstance(this).odometerDao().findServiceWithOdometerLessThenEntered(UserSettings.actualCarId, service.getOdometer(), service.getCreated());
            if (serviceBefore != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.error)
                        .setMessage(getString(R.string.Sushestvuet_zapis_ot____so_znacheniem_chto_menshe_znacheniya_vvedennogo_vami,
                                SDF_DATE_TIME.format(serviceBefore.getCreated()),
                                "" + serviceBefore.getOdometer(),
                                "" + service.getOdometer(),
                                SDF_DATE_TIME.format(service.getCreated())
                        ))
                        .setPositiveButton(android.R.string.ok, null);

                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }
            // The same check for the other direction, using the matching query and message.
            Service serviceAfter = CarRoomDB.getInstance(this).odometerDao().findServiceWithOdometerMoreThenEntered(UserSettings.actualCarId, service.getOdometer(), service.getCreated());
            if (serviceAfter != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.error)
                        .setMessage(getString(R.string.Sushestvuet_zapis_ot____so_znacheniem_chto_bolshe_znacheniya_vvedennogo_vami,
                                SDF_DATE_TIME.format(serviceAfter.getCreated()),
                                "" + serviceAfter.getOdometer(),
                                "" + service.getOdometer(),
                                SDF_DATE_TIME.format(service.getCreated())
                        ))
                        .setPositiveButton(android.R.string.ok, null);

                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }

            // Work cost and both repeat periods fall back to zero when the field cannot give a
            // value.
            service.setCostWork(UtilsConvert.toBigDecimal(etServiceCostWork, BigDecimal.ZERO));
            service.setInfo("" + etServiceInfo.getText());

            repeatDistance = UtilsConvert.toLong(etPeriodServiceDistance, 0l);
            repeatMonth = UtilsConvert.toLong(etPeriodServiceTime, 0l);

        } catch (Throwable e ) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.error)
                    .setMessage(R.string.incorrect_field_value)
                    .setPositiveButton(android.R.string.ok, null);

            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }

        // The dictionary entry is matched by the exact activity name. An existing entry gets the
        // new intervals; otherwise a new one is inserted and given the id returned by insert.
        DictionaryServiceActivity dictionaryServiceActivity = CarRoomDB.getInstance(this).dictionaryServiceActivityDao().getByName("" + acServiceActivityName.getText());
        if (dictionaryServiceActivity != null) {
            dictionaryServiceActivity.setRepeatDistance(repeatDistance);
            dictionaryServiceActivity.setRepeatMonth(repeatMonth);
            CarRoomDB.getInstance(this).dictionaryServiceActivityDao().update(dictionaryServiceActivity);
        } else {
            dictionaryServiceActivity = new DictionaryServiceActivity();
            dictionaryServiceActivity.setName(acServiceActivityName.getText().toString());
            dictionaryServiceActivity.setRepeatDistance(repeatDistance);
            dictionaryServiceActivity.setRepeatMonth(repeatMonth);
            Long newId = CarRoomDB.getInstance(this).dictionaryServiceActivityDao().insert(dictionaryServiceActivity);
            dictionaryServiceActivity.setId(newId);
        }
        // Links the service to the dictionary entry. This is how loadServiceActivity finds the
        // name and periods again when the record is edited.
        service.setDictionaryServiceActivityId(dictionaryServiceActivity.getId());

        // A null id marks a record built in fillDefaultFieldsValues, so it is inserted; a loaded
        // record is updated.
        if (service.getId() != null) {
            CarRoomDB.getInstance(this).serviceDao().update(service);
        } else {
            CarRoomDB.getInstance(this).serviceDao().insert(service);
        }

        // Signals a sync after the writes are done.
        UtilsSync.dbChanged(this);

        return true;
    }

    /**
     * Returns this activity, so anonymous classes and lambdas can reach it by a plain call.
     */
    private Activity getActivity(){
        return this;
    }

}
