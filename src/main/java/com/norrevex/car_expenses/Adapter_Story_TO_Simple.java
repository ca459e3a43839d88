/*
 * Shows one car's maintenance records as list rows, highest odometer first. The constructor opens
 * one cursor over the to_rabota rows for User.selected_car. getView reads that cursor backwards by
 * position, looks up each work name in to_rabota_spravochnik, and prints odometer, combined cost
 * and date.
 */
package com.norrevex.car_expenses;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

//Это адаптер для отображения списка работ по ТО
public class Adapter_Story_TO_Simple extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    Users_Setting User;
    SQLiteDatabase db;
    /**
     * Opened once in the constructor and kept open; every getView call moves it to a new position.
     */
    Cursor c;

    public Adapter_Story_TO_Simple(Context context, String[] values, Users_Setting iUser) {
        super(context, R.layout.adapter_story_simple, values);
        this.context = context;
        this.values = values;
        this.User=iUser;

        db=User.dbHelper.getWritableDatabase();
        // Sorted by odometer ascending, then by -time. Because time is stored negated, -time is
        // the real timestamp, so rows with equal odometers go oldest first.
        c = db.query("to_rabota", null, "id_car = ?", new String[]{User.selected_car.toString()}, null, null,"odometr, -time");
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Создаём вид из файла
        View ViewItem = inflater.inflate(R.layout.adapter_story_to_simple, parent, false);

        //делаем белые и серые строки
        if (position % 2 == 1) {
                ViewItem.setBackgroundColor(context.getResources().getColor(R.color.color_table_item));
        }

        //Заносим в созданный вид данные (не парся values[position])
        TextView name = (TextView) ViewItem.findViewById(R.id.adapter_to_detail);
        TextView odometr = (TextView) ViewItem.findViewById(R.id.adapter_to_odometr);
        TextView time = (TextView) ViewItem.findViewById(R.id.adapter_to_time);
        TextView price_detail = (TextView) ViewItem.findViewById(R.id.adapter_to_price_detail);

        //строки курсора выводятся в обратном порядке
        if (c.moveToPosition(c.getCount() - position - 1)) {
            int idDetail = c.getInt(c.getColumnIndex("detail"));
            double price_detail1=c.getDouble(c.getColumnIndex("cost_detail"));
            double price_work1= c.getDouble(c.getColumnIndex("cost_work"));
            int odometr1=c.getInt(c.getColumnIndex("odometr"));
            long time1=c.getLong(c.getColumnIndex("time"));

            //время хранится со знаком минус
            SimpleDateFormat simpleDate = new SimpleDateFormat("dd.MM.yy");
            // Negating restores the real timestamp, e.g. -1600000000000 becomes 1600000000000 ms
            // before formatting.
            String date=simpleDate.format(new Date(-1*time1));

            Cursor cDetail = db.query("to_rabota_spravochnik", null,  "id = " + idDetail, null, null, null,null);
            cDetail.moveToFirst();
            String name1=cDetail.getString(cDetail.getColumnIndex("name"));
            cDetail.close();

            name.setText(name1);
            odometr.setText(""+odometr1);
            // Shows parts plus labour as one double, e.g. 1500.0 + 500.0 prints 2000.0.
            price_detail.setText(""+(price_detail1+price_work1));
            time.setText(date);
        }

        return ViewItem;
    }

}
