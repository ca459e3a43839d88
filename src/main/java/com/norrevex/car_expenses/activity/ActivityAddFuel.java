package com.norrevex.car_expenses.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrevex.car_expenses.App;
import com.norrevex.car_expenses.R;
import com.norrevex.car_expenses.UserSettings;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.DictionaryFuelStation;
import com.norrevex.car_expenses.db.entity.FuelPricesByStation;
import com.norrevex.car_expenses.db.entity.FuelPricesByStationEmbeded;
import com.norrevex.car_expenses.db.entity.Refuel;
import com.norrevex.car_expenses.utils.CurrencyUtils;
import com.norrevex.car_expenses.utils.UtilsConvert;
import com.norrevex.car_expenses.utils.UtilsSync;
import com.norrevex.car_expenses.utils.VolumeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import com.norrevex.car_expenses.utils.Consts;

  public class ActivityAddFuel extends AppCompatActivity {

    private static SimpleDateFormat SDF_DATE = new SimpleDateFormat("dd.MM.yyyy");
    private static SimpleDateFormat SDF_DATE_TIME = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * Когда изменяется стоимость заправки, то надо понимать, что нужно пересчитать. Стоимость за единицу или кол-во единиц.
     * Именно для этих целей мы в этой переменой держим навание последнего измененного поля.
     */
    Integer tvLastId = R.id.et_add_fuel_price;

    Refuel refuel;
    Spinner sStations;

    EditText etOdometer;
    TextView tvDate;
    TextView tvRefuelUpToFullTank;

    View.OnClickListener onDateClick = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.tvServiceDate: {
            DatePickerDialog.OnDateSetListener dpd = new DatePickerDialog.OnDateSetListener() {
              public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date = new Date();
                // Picking today keeps the current time, not midnight. The odometer ordering checks
                // in save() compare full timestamps. Date uses years offset by 1900 and months
                // from 0.
                if (dayOfMonth == date.getDate() && monthOfYear == date.getMonth() && year - 1900 == date.getYear()) {
                  refuel.setCreated(new Date());
                } else {
                  refuel.setCreated(new Date(year - 1900, monthOfYear, dayOfMonth));
                }

                // Показать новую дату
                drawFieldsValues();
              }
            };
            // Converts back from Date's year-1900 and 0-based month to what the picker expects.
            new DatePickerDialog(ActivityAddFuel.this.getActivity(), dpd, refuel.getCreated().getYear() + 1900,
                    refuel.getCreated().getMonth(), refuel.getCreated().getDate()).show();
            break;
          }
        }

      }
    };

    EditText etUnits;
    EditText etPricePerUnit;
    EditText etPrice;
    Long defaultFuelPricesByStationId;
    BigDecimal defaultPricePerVolumeByRefuel;

    BigDecimal priceTotal;

    private Long odometerRepeatValue = null;

    // Цена за единицу топлива
    TextWatcher twPricePerUnit = new TextWatcher() {
      public void afterTextChanged(Editable s) {
        // Проверить - наш ли этот объект
        if (!etPricePerUnit.isFocused() && !sStations.isFocused()) return;

        // Получить числовое зачение
        BigDecimal newPricePerUnit = UtilsConvert.toBigDecimal(etPricePerUnit, null);
        refuel.setPricePerVolume(newPricePerUnit);

        if (newPricePerUnit == null) {
            return;
        }

        // A zero price per unit forces a zero total and leaves the volume untouched.
        if (newPricePerUnit != null && newPricePerUnit.compareTo(BigDecimal.ZERO) == 0) {
          priceTotal = newPricePerUnit;
          drawFieldsValues();
          return;
        }

        // В зависимости от того, какие поля заполнены и какое последнее было заполнено, выполняем расчет
        if (refuel.getVolume() == null || refuel.getVolume().compareTo(BigDecimal.ZERO) == 0 || tvLastId == R.id.et_add_fuel_units) {
          priceTotal = (newPricePerUnit == null || refuel.getVolume() == null) ? null : (newPricePerUnit.multiply(refuel.getVolume()));
        }

        // Рассчитываем стоимость или кол-во единиц
        if (priceTotal == null || priceTotal.compareTo(BigDecimal.ZERO) == 0 || tvLastId == R.id.et_add_fuel_price) {
          refuel.setVolume(newPricePerUnit == null || priceTotal == null ? null : priceTotal.divide(newPricePerUnit, 2, RoundingMode.HALF_UP));
        }

        // Отобразить значения
        drawFieldsValues();
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    TextWatcher twOdometer = new TextWatcher() {
      // Text that does not parse, including an empty field, clears the odometer, so save()
      // refuses it.
      public void afterTextChanged(Editable s) {
        // Получить числовое зачение
        Long value = null;
        try {
          value = Long.parseLong(etOdometer.getText().toString());
          refuel.setOdometer(value);
        } catch (Throwable t) {
          t.printStackTrace();
          refuel.setOdometer(null);
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    TextWatcher twUnits = new TextWatcher() {
      public void afterTextChanged(Editable s) {
        // Проверить - наш ли этот объект
        if (!etUnits.isFocused()) {
            return;
        }

        // Получить числовое зачение
        BigDecimal volume = UtilsConvert.toBigDecimal(etUnits, null);
        refuel.setVolume(volume);

        // Рассчитываем стоимость или кол-во единиц
        priceTotal = refuel.getPricePerVolume() == null || refuel.getVolume() == null ? null : refuel.getPricePerVolume().multiply(refuel.getVolume());

        tvLastId = R.id.et_add_fuel_units;

        // Отобразить значения
        drawFieldsValues();
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    TextWatcher twPrice = new TextWatcher() {
      public void afterTextChanged(Editable s) {
        // Проверить - наш ли этот объект
        if (!etPrice.isFocused()) {
          return;
        }

        // Получить числовое зачение
        priceTotal = UtilsConvert.toBigDecimal(etPrice, null);
        BigDecimal pricePerVolume = UtilsConvert.toBigDecimal(etPricePerUnit, null);

        // Three cases. A zero total with a price present sets the price per unit to 0. A positive
        // total with a zero price clears the price, so save() derives it from total / volume.
        // Otherwise the volume is recomputed, e.g. 500 / 50 = 10.00.
        if (pricePerVolume != null && priceTotal != null && priceTotal.compareTo(BigDecimal.ZERO) == 0) {
          refuel.setPricePerVolume(BigDecimal.ZERO);
        } else if (priceTotal != null && priceTotal.compareTo(BigDecimal.ZERO) > 0 && pricePerVolume != null && pricePerVolume.compareTo(BigDecimal.ZERO) == 0) {
          refuel.setPricePerVolume(null);
        } else if (pricePerVolume != null && priceTotal != null && pricePerVolume.compareTo(BigDecimal.ZERO) > 0) {
          // Если сумма оплаты заполненна
          BigDecimal volume = priceTotal.divide(pricePerVolume, 2, RoundingMode.HALF_UP);
          // Точнность 2 знака после запятой
          refuel.setVolume(volume);
        }

        tvLastId = R.id.et_add_fuel_price;
        // Отобразить значения
        drawFieldsValues();
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    private void fillDefaultFieldsValues(Long id) {
      if (id == null) {
        setTitle(R.string.title_fragment_add_fuel);
        refuel = Refuel.builder().created(new Date()).carId(UserSettings.actualCarId).build();
      } else {
        setTitle(R.string.editing);
        refuel = CarRoomDB.getInstance(getActivity()).refuelDao().getById(id);
        if (refuel.getPricePerVolume() == null) {
            refuel.setPricePerVolume(BigDecimal.ZERO);
        }
        // On edit, a missing price per unit counts as zero. The total is price times volume at 2
        // places, e.g. 45.50 × 20.00 = 910.00.
        priceTotal = refuel.getPricePerVolume().multiply(refuel.getVolume()).setScale(2, RoundingMode.HALF_UP);

        // Запоняем переменные, которые в дальнейшем нужны для отработки событий изменения данных
        defaultPricePerVolumeByRefuel = refuel.getPricePerVolume();
        defaultFuelPricesByStationId = refuel.getFuelPricesByStationId();
      }

      // Загруить значения в станции и перерисовать поля
      loadStations();
      drawFieldsValues();
    }
    private void drawFieldsValues() {
      // Дата
      SpannableString ss = new SpannableString(SDF_DATE.format(refuel.getCreated()));
      ss.setSpan(new UnderlineSpan(), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
      this.tvDate.setText(ss);

      // Одометр
      etOdometer.setText(refuel.getOdometer() == null ? null : refuel.getOdometer().toString());

      // Индикация залитого бака
      if (refuel.getIsFull() != null && refuel.getIsFull()) {
        etUnits.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_fuel_full_24, 0);
        tvRefuelUpToFullTank.setVisibility(View.VISIBLE);
      } else {
        etUnits.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_fuel_empty_24, 0);
        tvRefuelUpToFullTank.setVisibility(View.GONE);
      }

      // Цена за процук
      if (!UtilsConvert.toStringAmount(etPricePerUnit).equals(UtilsConvert.toStringAmount(refuel.getPricePerVolume()))) {
        etPricePerUnit.setText(UtilsConvert.toStringAmount(refuel.getPricePerVolume()));
      }

      // Объем продукта
      if (!UtilsConvert.toStringAmount(etUnits).equals(UtilsConvert.toStringAmount(refuel.getVolume()))) {
        etUnits.setText(UtilsConvert.toStringAmount(refuel.getVolume()));
      }

      // Сумма
      if (!UtilsConvert.toStringAmount(etPrice).equals(UtilsConvert.toStringAmount(priceTotal))) {
        etPrice.setText(UtilsConvert.toStringAmount(priceTotal));
      }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.fragment_add_fuel);

      // Рекламу подключаем
      UserSettings.loadAdmob(getWindow().getDecorView().getRootView(), true);

      // Установить имена ед. товара
      TextView tvPricePerUnit = (TextView) findViewById(R.id.tv_add_fuel_price_per_unit);
      TextView tvUnits = (TextView) findViewById(R.id.tv_add_fuel_units);
      tvPricePerUnit.setText(getString(R.string.cena_za_litr_, VolumeUtils.getVolumeName().toLowerCase()));
      tvUnits.setText(getString(R.string.kollichestvo_litrov_, VolumeUtils.getVolumeNamePlural().toLowerCase()));

      etOdometer = (EditText) findViewById(R.id.etServiceOdometer);
      tvDate = (TextView) findViewById(R.id.tvServiceDate);
      tvRefuelUpToFullTank = (TextView) findViewById(R.id.tv_refuel_up_to_full_tank);
      sStations = (Spinner) findViewById(R.id.s_add_fuel_station);
      etUnits = (EditText) findViewById(R.id.et_add_fuel_units);
      etPricePerUnit = (EditText) findViewById(R.id.et_add_fuel_price_per_unit);
      etPrice = (EditText) findViewById(R.id.et_add_fuel_price);

      // Для удобства, чтобы не надо было вручную сменять
      etOdometer.setImeOptions(EditorInfo.IME_ACTION_DONE);
      etUnits.setImeOptions(EditorInfo.IME_ACTION_DONE);
      etPrice.setImeOptions(EditorInfo.IME_ACTION_DONE);
      etPricePerUnit.setImeOptions(EditorInfo.IME_ACTION_DONE);

      etUnits.setHint("0 " + VolumeUtils.getVolumeNamePlural().toLowerCase());
      etPricePerUnit.setHint("0 " + CurrencyUtils.getCurrencySymbol());
      etPrice.setHint("0 " + CurrencyUtils.getCurrencySymbol());

      // Навесить обработчики событий
      tvDate.setOnClickListener(onDateClick);
      // Watchers are attached before fillDefaultFieldsValues. The initial draw passes through
      // them, and the focus checks turn those calls into no-ops.
      etOdometer.addTextChangedListener(twOdometer);
      etPricePerUnit.addTextChangedListener(twPricePerUnit);
      etUnits.addTextChangedListener(twUnits);
      etPrice.addTextChangedListener(twPrice);

      // Реакция на выбор дополнительных данных
      sStations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        boolean isFirstChoose = true; // В этой переменной мы отслеживаем первый выбор "1", чтобы его не обрабатывать, потому что иначе много действий отрабатывается на вставке данных объекта
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
          // Positions must line up with the labels built in loadStations. Both lists come from
          // getStationsForSelect: 0 is "new record", 1 is "don't set", and real stations start at
          // 2.
          FuelPricesByStationEmbeded embeded = getStationsForSelect().get(position);
          // Первый пункт - новая запись
          if (position == 0) {
            // The "new record" entry has no FuelPricesByStation. It opens the station editor, and
            // the result comes back in onActivityResult under ACTIVITY_RESULT_CODE_DICTIONARY_RELOAD.
            Intent intent = new Intent(getActivity(), ActivityDictFuelPricesByStationsAdd.class);

            // Выполним переход на активити
            ActivityAddFuel.this.startActivityForResult(intent, Consts.ACTIVITY_RESULT_CODE_DICTIONARY_RELOAD);

            return;
          }
          // Вторая позиция - очистка
          if (position == 1) {
            // Loading an existing record with no station calls setSelection(1) in loadStations,
            // which reaches here. Skipping that first call keeps the stored price from being
            // replaced by the "last_price" value. The flag is cleared only on this path.
            if (refuel.getId() != null && refuel.getFuelPricesByStationId() == null && isFirstChoose) {
              // Первый выбор и запись не новая и в ней не расценка
              // значит это фиктив первой инициализации
              isFirstChoose = false;
              return;
            }

            refuel.setFuelPricesByStationId(null);
            BigDecimal price = embeded.getFuelPricesByStation().getPrice();

            // Если у редактируемой записи тоже не было станции, берем цену из записи
            if (defaultPricePerVolumeByRefuel != null && Objects.equals(defaultFuelPricesByStationId, refuel.getFuelPricesByStationId())) {
              price = defaultPricePerVolumeByRefuel;
            }

            refuel.setPricePerVolume(price);
            drawFieldsValues();

            return;
          }

          refuel.setFuelPricesByStationId(embeded.getFuelPricesByStation().getId());
          BigDecimal price = embeded.getFuelPricesByStation().getPrice();

          // Если выбрана станция исходной записи, берем цену за единицу продукта из записи
          if (defaultPricePerVolumeByRefuel != null && Objects.equals(defaultFuelPricesByStationId, refuel.getFuelPricesByStationId())) {
            price = defaultPricePerVolumeByRefuel;
          }


          refuel.setPricePerVolume(price);
          drawFieldsValues();
        }
        public void onNothingSelected(AdapterView<?> parentView) {
        }
      });

      // Навешиваем обработчик события, когда нажимаем на кнопку "ОК" для сохранения записи
      TextView btnAddFuelOk = (TextView) findViewById(R.id.btn_add_fuel_ok);
      btnAddFuelOk.setOnClickListener(v -> {
          if (save()) {
              finish();
          }
      });
      // Навешиваем обработчик события, когда нажимаем на кнопку "Сброс" для выхода
      TextView btnAddFuelCancel = (TextView) findViewById(R.id.btn_add_fuel_cancel);
      btnAddFuelCancel.setOnClickListener(v -> finish());
      etUnits.setOnTouchListener(new View.OnTouchListener() {

        private final int DRAWABLE_RIGHT = 2;
        private long lastTouch = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_UP)) {
            // Only touches on the right-hand drawable toggle the "full tank" flag. The event is
            // consumed there so the tap does not move the cursor.
            if (event.getRawX() >= (etUnits.getRight() - etUnits.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
              // Both DOWN and UP are consumed, but only DOWN toggles the flag; the 200 ms gap
              // keeps a quick second tap from toggling it back.
              if (event.getAction() == MotionEvent.ACTION_DOWN && System.currentTimeMillis() - lastTouch > 200) {
                // Переключаем значение
                refuel.setIsFull(refuel.getIsFull() == null || !refuel.getIsFull());
                if (refuel.getIsFull() != null && refuel.getIsFull()) {
                  etUnits.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_fuel_full_24, 0);
                  tvRefuelUpToFullTank.setVisibility(View.VISIBLE);
                } else {
                  etUnits.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_fuel_empty_24, 0);
                  tvRefuelUpToFullTank.setVisibility(View.GONE);
                }
                lastTouch = System.currentTimeMillis();
              }
              return true;
            }
          }
          return false;
        }
      });

      // Определяем, что нам надо отобразить либо уже созданные данные , либо чистые поля для ввода
      Long id = null;
      // The 0 default is never used because the extra's presence is checked first. With no extra,
      // a new record is created.
      if (getIntent().hasExtra("id")) {
        id = getIntent().getLongExtra("id", 0);
      }

      fillDefaultFieldsValues(id);
    }

    private String getLastOdometerValueHintOrNull() {
      String odometerHint = null;

      Integer lastOdometerValue = CarRoomDB.getInstance(getActivity()).odometerDao().getLastOdometerValue(UserSettings.actualCarId);

      // Вывод последнего значения до ввода актального
      if (lastOdometerValue != null && lastOdometerValue > 0) {
        odometerHint = "(" + lastOdometerValue + ")";
      }

      return odometerHint;
    }

    public void loadStations() {
      // Установить значение одометра
      // Вывод последнего значения до ввода актального
      String lastOdometerHint = getLastOdometerValueHintOrNull();
      if (lastOdometerHint != null) {
        etOdometer.setHint(lastOdometerHint);
      }

      // По-умолчанию выбран пункт "не задавать"
      Long idxDefault = 1L;
      // Последний "пользовательский" id станции
      // Для того, чтобы станции не попадали в старые записи, будем считать что если станция не задана, то у нас дефолтная
      Long lastUserPriceByStationId = null;
      // Only new records inherit the last used station. Existing records without a station keep
      // none.
      if (this.refuel.getId() == null) {
        lastUserPriceByStationId = CarRoomDB.getInstance(this).refuelDao().getLastUserPriceByStationId(UserSettings.actualCarId);
      }

      // Перекодировать для отображения в списке
      List<FuelPricesByStationEmbeded> stations = getStationsForSelect();
      String[] labels = new String[stations.size()];
      // Labels are the station name plus the fuel type name, if one exists.
      for (int i = 0; i < stations.size(); i++) {
        labels[i] = stations.get(i).getDictionaryFuelStation().getName() + " " + (stations.get(i).getDictionaryFuelType() == null ? "" : stations.get(i).getDictionaryFuelType().getName());
        if (this.refuel != null && this.refuel.getFuelPricesByStationId() != null && stations.get(i).getFuelPricesByStation() != null && this.refuel.getFuelPricesByStationId().equals(stations.get(i).getFuelPricesByStation().getId())) {
          idxDefault = (long) i;
        }
        // В качестве дефолтной станции воспринимаем последнюю с непустым значением или наоборт пустое значение, потому что
        // это или не выбрана станция или эта та цена, что нечего не изменилось в последнее время
        if (this.refuel != null && this.refuel.getFuelPricesByStationId() == null && this.refuel.getId() == null && lastUserPriceByStationId != null && stations.get(i).getFuelPricesByStation() != null && lastUserPriceByStationId.equals(stations.get(i).getFuelPricesByStation().getId())) {
          idxDefault = (long) i;
        }
      }
      ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, labels);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      sStations.setAdapter(adapter);
      sStations.setSelection(idxDefault.intValue());
    }

    private List<FuelPricesByStationEmbeded> getStationsForSelect() {
      List<FuelPricesByStationEmbeded> stations = CarRoomDB.getInstance(getActivity()).fuelPricesByStationDao().getAllEmbeded();

      // Добавить заглушки
      FuelPricesByStationEmbeded newStation = new FuelPricesByStationEmbeded();
      newStation.setDictionaryFuelStation(DictionaryFuelStation.builder().name("+  " + getResources().getString(R.string.novaya_zapis)).build());
      // Placeholders are inserted at fixed positions 0 and 1, which the spinner listener relies
      // on.
      stations.add(0, newStation);

      // Пункт без станции с последней введенной ценой
      BigDecimal lastPrice;
      try {
        // If the stored string cannot be parsed, the key is removed and 40 is used, so the bad
        // value is not parsed again on every load.
        lastPrice = new BigDecimal(App.getSharedPref().getString("last_price", "40.00"));
      } catch (Throwable t) {
        SharedPreferences.Editor edit = App.getSharedPref().edit();
        edit.remove("last_price");
        edit.commit();
        lastPrice = new BigDecimal(40);
      }
      FuelPricesByStationEmbeded noStationItem = new FuelPricesByStationEmbeded();
      noStationItem.setDictionaryFuelStation(DictionaryFuelStation.builder().name("    " + getResources().getString(R.string.ne_zadavat)).build());
      noStationItem.setFuelPricesByStation(FuelPricesByStation.builder().price(lastPrice).build());
      stations.add(1, noStationItem);

      return stations;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.menu_delete_repeat, menu);

      // Если запись не создана - удалять и повторять нечего
      if (refuel.getId() == null) {
        menu.getItem(0).setVisible(false);
          menu.getItem(1).setVisible(false);
      }

      return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
        case android.R.id.home:
          finish();
          return true;
        case R.id.action_confirm:
          if (save()) {
              finish();
          }
          break;
        case R.id.action_delete:
          DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              CarRoomDB.getInstance().refuelDao().delete(refuel);

              // проставим флаг, что ДБ обновили
              UtilsSync.dbChanged(ActivityAddFuel.this.getActivity());

              finish();
            }
          };
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(getString(R.string.Vi_deisvitelno_hotite_udalit_zapis))
                  .setMessage(getString(R.string.Vnimanie_Udalyaite_tolko_nekorrektno_zapolnenie_zapisi_v_protivnom_____)).setPositiveButton(android.R.string.ok, dialogClickListener)
                  .setNegativeButton(android.R.string.cancel, null)
                  .create().show();
          break;
        case R.id.action_repeat:
          LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View viewInflated = inflater.inflate(R.layout.dialog_refuel_repeat, null);

          EditText etOdometerRepeat = (EditText) viewInflated.findViewById(R.id.et_refuel_repeat_odometer);

          etOdometerRepeat.setHint(getLastOdometerValueHintOrNull());
          etOdometerRepeat.setText(odometerRepeatValue == null ? null : odometerRepeatValue.toString());

          new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_refuel_repeat_title)).setView(viewInflated)
                  .setPositiveButton(R.string.repeat, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Запомним исходные значения записи
                      Long oldId = refuel.getId();
                      Date oldDate = refuel.getCreated();
                      Long oldOdometer = refuel.getOdometer();

                      try {
                        // Надо валидировать цифру одометра - т.к. она из слоя
                        odometerRepeatValue = UtilsConvert.toLong(etOdometerRepeat, null);

                        // Новая запись с текущей датой
                        refuel.setId(null);
                        refuel.setCreated(new Date());
                        refuel.setOdometer(odometerRepeatValue);

                        if (save()) {
                          finish();
                        }
                      } catch (Throwable t) {
                        try {
                          new AlertDialog.Builder(getActivity()).setTitle(R.string.error).setMessage(R.string.incorrect_field_value)
                                  .setPositiveButton(android.R.string.ok, null)
                                  .create().show();
                        } finally {
                            // В любом случае возвращаем старые значения
                            refuel.setId(oldId);
                            refuel.setCreated(oldDate);
                            refuel.setOdometer(oldOdometer);
                        }
                      }

                      // Возврат в исходное состояние
                      refuel.setId(oldId);
                      refuel.setCreated(oldDate);
                      refuel.setOdometer(oldOdometer);
                    }
                  }).setNegativeButton(android.R.string.cancel, null).create().show();
          break;
      }

      return super.onOptionsItemSelected(item);
    }

    /**
     * Сохранить запись и вернуть результат - произошло ли сохранение
     */

    public boolean save() {

      // Провалидировать то, что не правильно для записи в БД
      try {
        // A null volume throws here, and the catch below turns that into the generic field error.
        if (refuel.getOdometer() == null || refuel.getVolume().compareTo(BigDecimal.ZERO) <= 0) {
          new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.incorrect_field_value)
                  .setPositiveButton(android.R.string.ok, null)
                  .create().show();
          return false;
        }
        // A missing price per unit is derived from total / volume, e.g. 910.00 / 20.00 = 45.50.
        // This needs a positive volume and a non-null total.
        if (refuel.getPricePerVolume() == null) {
          // Если цена за единицу не не заполнена, то надо понять является ли она нулем или что-то неправильно в полях, потому что когда поля
          // заполнены правильно, то цена расчитывается
          if (refuel.getVolume() == null || refuel.getVolume().compareTo(BigDecimal.ZERO) <= 0 || priceTotal == null) {
            new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.incorrect_field_value)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
            return false;
          }

          refuel.setPricePerVolume(priceTotal.divide(refuel.getVolume(), 2, RoundingMode.HALF_UP));

          // Отобразить рассчитанную цену за единицу
          drawFieldsValues();
        }

        // Дата не может быть в будущем
        if (refuel.getCreated().getTime() > new Date().getTime()) {
          new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(getString(R.string.Nelzya_ukazivat_datu_v_budushem_Segodnya____, SDF_DATE.format(new Date()) + ".")).setPositiveButton(android.R.string.ok, null).create().show();
          refuel.setCreated(new Date());
          return false;
        }

        // Проверка на показание одометра - если есть запись меньше, значит что-то не так
        Refuel findLess = CarRoomDB.getInstance(this).odometerDao().findFuelWithOdometerLessThenEntered(UserSettings.actualCarId, refuel.getOdometer(), refuel.getCreated());
        if (findLess != null) {

          new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(getString(R.string.Sushestvuet_zapis_ot____so_znacheniem_chto_menshe_znacheniya_vvedennogo_vami, SDF_DATE_TIME.format(findLess.getCreated()), findLess.getOdometer() + "", refuel.getOdometer() + "", SDF_DATE_TIME.format(refuel.getCreated())))
                  .setPositiveButton(android.R.string.ok, null)
                  .create().show();

          return false;
        }
        Refuel findMore = CarRoomDB.getInstance(this).odometerDao().findFuelWithOdometerMoreThenEntered(UserSettings.actualCarId, refuel.getOdometer(), refuel.getCreated());
        if (findMore != null) {

          new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(getString(R.string.Sushestvuet_zapis_ot____so_znacheniem_chto_bolshe_znacheniya_vvedennogo_vami, SDF_DATE_TIME.format(findMore.getCreated()), findMore.getOdometer() + "", refuel.getOdometer() + "", SDF_DATE_TIME.format(refuel.getCreated())))
                  .setPositiveButton(android.R.string.ok, null)
                  .create().show();

          return false;
        }
      } catch (Throwable t) {
        t.printStackTrace();
        // Явно проблема с каким-то полем - ошибка говорит от неправильно данных
        new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.incorrect_field_value)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
        return false;
      }

      // Если не задан id - то завести запись
      if (refuel.getId() == null) {
        CarRoomDB.getInstance(this).refuelDao().insert(refuel);
      } else {
        CarRoomDB.getInstance(this).refuelDao().update(refuel);
      }

      // По умолчанию запоминаю последнюю введенную цену для заправки
      if (refuel.getFuelPricesByStationId() == null) {
        SharedPreferences.Editor edit = App.getSharedPref().edit();
        edit.putString("last_price", UtilsConvert.toStringAmount(refuel.getPricePerVolume()));
        edit.commit();
      } else {
        // Обновить цену у выбранной станции
        FuelPricesByStation station = CarRoomDB.getInstance(getActivity()).fuelPricesByStationDao().getById(refuel.getFuelPricesByStationId());
        station.setPrice(refuel.getPricePerVolume());
        station.setEdited(new Date());
        CarRoomDB.getInstance(getActivity()).fuelPricesByStationDao().update(station);
      }

      // проставим флаг, что ДБ обновили
      UtilsSync.dbChanged(this);

      return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      if (requestCode == Consts.ACTIVITY_RESULT_CODE_DICTIONARY_RELOAD) {
        // The new station's id is set on refuel before reloading, so loadStations finds and
        // selects it in the rebuilt list.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("id")) {
          // Выберем то, что выбрали
          Long id = data.getLongExtra("id", -1);

          refuel.setFuelPricesByStationId(id);

          // Перегрузим все
          loadStations();
        }
      }
    }
    /**
     * This lets anonymous listeners reach the activity without the qualified ActivityAddFuel.this
     * form.
     */
    private Activity getActivity() {
      return this;
    }

  }
