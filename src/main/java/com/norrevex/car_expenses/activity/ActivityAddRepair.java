/*
 * Lets the user create a repair record or edit a stored one, then checks it and writes it to the
 * Room database. onCreate binds and sets up the form views. It then reads an optional "id" extra
 * and passes it to fillDefaultFieldsValues, which either builds a new Repair dated now for the
 * current car or loads the stored record into the fields. The shared repair field is the one
 * object that the date picker, save and delete all work on, so it must be set before any of them
 * runs. save copies the fields into it, rejects a bad detail cost or an odometer reading that
 * clashes with another record, inserts or updates, then reports the change for sync.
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
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrevex.car_expenses.App;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.Repair;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.UtilsConvert;
import com.norrevex.car_expenses.utils.UtilsSync;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityAddRepair extends AppCompatActivity {

    /**
     * The date-only format is shown in the date label; the date-and-time format appears in the
     * odometer conflict messages.
     */
    private static SimpleDateFormat SDF_DATE = new SimpleDateFormat("dd.MM.yyyy");
    private static SimpleDateFormat SDF_DATE_TIME = new SimpleDateFormat("dd.MM.yyyy HH:mm");


    /**
     * Record being edited; it stays null until fillDefaultFieldsValues runs at the end of
     * onCreate, and every listener reads it.
     */
    Repair repair;
    AutoCompleteTextView acRepairActivityName;
    EditText etRepairOdometer;
    EditText etRepairCostDetail;
    EditText etRepairCostWork;
    EditText etRepairInfo;
    RadioGroup rgIsRepair;
    TextView tvRepairDate;


    /**
     * This must run after onCreate has bound the views, since it fills them and
     * loadOdometerHint sets a hint on the odometer field.
     */
    private void fillDefaultFieldsValues(Long repairId) {
        loadOdometerHint();
        if (repairId == null) {
            // New record: created is now, carId is the current car, and no id is set here, so save
            // inserts it and the menu hides delete.
            repair = Repair.builder()
                .created(new Date())
                .carId(UserSettings.actualCarId).build();
        } else {
            setTitle(R.string.editing);
            repair = CarRoomDB.getInstance(this).repairDao().getById(repairId);

            SpannableString span = new SpannableString(SDF_DATE.format(repair.getCreated()));
            span.setSpan(new UnderlineSpan(), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRepairDate.setText(span);
            // A null odometer leaves the field empty so the hint from loadOdometerHint stays
            // visible.
            etRepairOdometer.setText(repair.getOdometer()==null?"":repair.getOdometer().toString());
            etRepairCostDetail.setText(UtilsConvert.toStringAmount(repair.getCostDetail()));
            etRepairCostWork.setText(UtilsConvert.toStringAmount(repair.getCostWork()));
            etRepairInfo.setText(repair.getInfo());
            // A null "other" flag counts as a repair; only a true value selects the other button.
            rgIsRepair.check( repair.getOther()!=null && repair.getOther() ? R.id.radio_other : R.id.radio_repair );
            acRepairActivityName.setText(repair.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_repair);
        UserSettings.loadAdmob(getWindow().getDecorView().getRootView(), true);

        etRepairOdometer = (EditText) findViewById(R.id.etServiceOdometer);
        // The odometer, name and cost fields show a Next key so the keyboard moves through the
        // form; the info field ends it with Done.
        etRepairOdometer.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        acRepairActivityName = (AutoCompleteTextView) findViewById(R.id.acServiceActivityName);
        acRepairActivityName.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        etRepairCostDetail = (EditText) findViewById(R.id.etServiceCostDetail);
        etRepairCostDetail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etRepairCostDetail.setHint(String.format("0 %s", CurrencyUtils.getCurrencySymbol()));

        etRepairCostWork = (EditText) findViewById(R.id.etServiceCostWork);
        etRepairCostWork.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etRepairCostWork.setHint(String.format("0 %s", CurrencyUtils.getCurrencySymbol()));

        etRepairInfo = (EditText) findViewById(R.id.etServiceInfo);
        etRepairInfo.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Only the key-down of Enter on the info field is caught: it hides the keyboard and
        // returns true, so no newline is typed; key-up and other keys return false and pass
        // through.
        etRepairInfo.setOnKeyListener((v, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER) && (v.getId() == etRepairInfo.getId())) {
                    App.getInputMethodManager().hideSoftInputFromWindow(etRepairInfo.getWindowToken(), 0);
                    return true;
                }
                return false;
        });

        rgIsRepair = (RadioGroup)findViewById(R.id.radioGroup1);

        // The label starts with today's date; in edit mode fillDefaultFieldsValues later replaces
        // it with the stored date.
        SpannableString span = new SpannableString(""+new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        span.setSpan(new UnderlineSpan(), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRepairDate = (TextView) findViewById(R.id.tvServiceDate);
        tvRepairDate.setText(span);
        // Tapping the label opens a picker set to the record's current created date, which exists
        // because fillDefaultFieldsValues has already run.
        tvRepairDate.setOnClickListener(v -> {
            switch (v.getId()) {
                case R.id.tvServiceDate:
                    final DatePickerDialog.OnDateSetListener myCallBack;
                    myCallBack = (view, year, month, dayOfMonth) -> {
                        Date now = new Date();
                        // Date counts years from 1900 and months from 0, like the picker's month,
                        // so a picker year Y is compared as Y-1900. Picking today keeps the
                        // current time of day; any other day gives midnight of that day.
                        if ((dayOfMonth == (now.getDate())) && (month == (now.getMonth())) && ((year-1900) == (now.getYear()))) {
                            repair.setCreated(new Date());
                        } else {
                            repair.setCreated(new Date((year - 1900), month, dayOfMonth));
                        }

                        SpannableString span1 = new SpannableString(SDF_DATE.format(repair.getCreated()));
                        span1.setSpan(new UnderlineSpan(), 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvRepairDate.setText(span1);
                    };
                    // The reverse conversion: the stored year plus 1900 gives the picker's full
                    // year.
                    new DatePickerDialog(getActivity(), myCallBack, repair.getCreated().getYear()+1900, repair.getCreated().getMonth(), repair.getCreated().getDate()).show();
                    break;
            }
        });

        //saving button
        TextView btnSave = findViewById(R.id.btn_add_fuel_continue);
        // The activity closes only if save succeeds; on failure save has shown a dialog and the
        // form stays open for correction.
        btnSave.setOnClickListener(v -> {
            if (save())
                finish();
        });

        //cancel button
        TextView btnCancel = findViewById(R.id.btn_add_fuel_cancel);
        btnCancel.setOnClickListener(v -> {
            finish();
        });

        // A missing extra means a new record; the 0 default is never used, because hasExtra is
        // checked first.
        Long repairId = getIntent().hasExtra("id") ? getIntent().getLongExtra("id", 0) : null;
        // Called last, because it fills views that must already be bound above.
        fillDefaultFieldsValues(repairId);
    }


    /**
     * Shows the value getLastOdometerValue returns for the current car in parentheses, e.g. 120500
     * becomes "(120500)"; a null or zero result leaves the field with no hint.
     */
    public void loadOdometerHint() {
        CarRoomDB db = CarRoomDB.getInstance(this);
        Integer maxOdometer = db.odometerDao().getLastOdometerValue(UserSettings.actualCarId);
        if (maxOdometer != null && maxOdometer > 0) {
            etRepairOdometer.setHint("(" + maxOdometer + ")");
        }
    }

    private boolean save() {
        try {
            // Passing null as the default lets the odometer stay unset, and an unset odometer
            // skips the conflict checks below.
            repair.setOdometer(UtilsConvert.toLong(etRepairOdometer,null));

            // An empty field is the hint's zero; text that is no number is refused.
            repair.setCostDetail(etRepairCostDetail.length() == 0 ? BigDecimal.ZERO : UtilsConvert.toBigDecimal(etRepairCostDetail, null));
            // A null here means non-empty text that did not convert to an amount.
            if (repair.getCostDetail()==null) {
                new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.incorrect_field_value)
                    .setPositiveButton(android.R.string.ok, null).create().show();
                return false;
            }

            // Each query searches the current car's records for one whose reading conflicts with
            // the entered value given this record's created date. The first conflict found stops
            // the save, and the message shows that record's time and reading beside the entered
            // reading and time.
            if (repair.getOdometer()!=null) {
                Repair conflictingRepair = CarRoomDB.getInstance(this).odometerDao().findRepairWithOdometerLessThenEntered(
                    UserSettings.actualCarId, repair.getOdometer(), repair.getCreated());
                if (conflictingRepair != null) {
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(getString(R.string.Sushestvuet_zapis_ot____so_znacheniem_chto_menshe_znacheniya_vvedennogo_vami,
                                SDF_DATE_TIME.format(conflictingRepair.getCreated()), "" + conflictingRepair.getOdometer(), "" + repair.getOdometer(), SDF_DATE_TIME.format(repair.getCreated())))
                        .setPositiveButton(android.R.string.ok, null).create().show();
                    return false;
                }

                // The check in the other direction, reached only when the first query found
                // nothing.
                conflictingRepair = CarRoomDB.getInstance(this).odometerDao().findRepairWithOdometerMoreThenEntered(
                        UserSettings.actualCarId, repair.getOdometer(), repair.getCreated());
                if (conflictingRepair != null) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(getString(R.string.Sushestvuet_zapis_ot____so_znacheniem_chto_bolshe_znacheniya_vvedennogo_vami,
                                    SDF_DATE_TIME.format(conflictingRepair.getCreated()), "" + conflictingRepair.getOdometer(), "" + repair.getOdometer(), SDF_DATE_TIME.format(repair.getCreated())))
                            .setPositiveButton(android.R.string.ok, null).create().show();
                    return false;
                }
            }

            // Unlike the detail cost, the work cost gets BigDecimal.ZERO as its default and is not
            // null-checked here.
            repair.setCostWork(UtilsConvert.toBigDecimal(etRepairCostWork, BigDecimal.ZERO));
            repair.setInfo(""+etRepairInfo.getText());
            repair.setName(acRepairActivityName.getText().toString());
            repair.setOther(rgIsRepair.getCheckedRadioButtonId()==R.id.radio_other);

        } catch (Throwable ex) {
            // Any exception raised while reading fields or querying, not only a parse error, is
            // shown as an incorrect value, and nothing is written.
            ex.printStackTrace();
            new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.incorrect_field_value)
                .setPositiveButton(android.R.string.ok, null).create().show();
            return false;
        }

        // The id picks the write: a loaded record is updated, a new one is inserted.
        if (repair.getId()!=null)
            CarRoomDB.getInstance(this).repairDao().update(repair);
        else
            CarRoomDB.getInstance(this).repairDao().insert(repair);

        // Reported after each successful write, so sync sees the change.
        UtilsSync.dbChanged(this);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        // The menu is built after onCreate, so repair is already set; item 0 (delete) is hidden
        // while the record has no id.
        if (repair.getId()==null) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_delete:
                // Runs only on the dialog's OK: it deletes the record, reports the change for sync
                // and closes the screen.
                DialogInterface.OnClickListener okDeleteClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CarRoomDB.getInstance().repairDao().delete(repair);
                        UtilsSync.dbChanged(ActivityAddRepair.this.getActivity());
                        finish();
                    }
                };
                 new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.Vi_deisvitelno_hotite_udalit_zapis))
                         .setMessage(getString(R.string.Vnimanie_Udalyaite_tolko_nekorrektno_zapolnenie_zapisi_v_protivnom_____))
                    .setPositiveButton(android.R.string.ok, okDeleteClick)
                    .setNegativeButton(android.R.string.cancel, null).create().show();
                break;
            // Does the same as the save button: it closes only when save succeeds.
            case R.id.action_confirm:
                if (save())
                    finish();
                break;
        }
        // Delete and confirm reach this line after acting; home has already returned true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns this activity as a context where code inside lambdas and anonymous listener classes
     * needs one.
     */
    private Activity getActivity() {
        return this;
    }

}
