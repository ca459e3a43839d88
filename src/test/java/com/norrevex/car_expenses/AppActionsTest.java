package com.norrevex.car_expenses;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.norrevex.car_expenses.activity.ActivityStatRepair;
import com.norrevex.car_expenses.db.CarRoomDB;
import com.norrevex.car_expenses.db.entity.Refuel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {
    private CarRoomDB db;

    @Before
    public void setUp() {
        db = CarRoomDB.reinitInstance(RuntimeEnvironment.getApplication());
        UserSettings.ads = false;
    }

    private void insertRefuels(int count) {
        for (int i = 0; i < count; i++)
            db.refuelDao().insert(Refuel.builder().carId(1L).odometer(1000L + i * 500).created(new Date())
                    .pricePerVolume(new BigDecimal("1.5")).volume(new BigDecimal("40")).isFull(true).build());
    }

    @Test
    public void withTwoRefuelsAndNoPurchaseTheScreensShowTheBanner() {
        insertRefuels(2);
        UserSettings.init();
        ActivityStatRepair stat = Robolectric.buildActivity(ActivityStatRepair.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout banner = stat.findViewById(R.id.admob_ll);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
