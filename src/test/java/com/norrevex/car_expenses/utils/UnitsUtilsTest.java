package com.norrevex.car_expenses.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitsUtilsTest {

    /** Before the user picks units, the default codes must name entries of the unit arrays. */
    @Test
    public void defaultUnitsComeFromTheArrays() {
        assertEquals("$", CurrencyUtils.getCurrencySymbol());
        assertEquals("km", DistanceUtils.getDistanceSymbol());
        assertEquals("l", VolumeUtils.getVolumeSymbol());
        assertEquals("Litres", VolumeUtils.getVolumeNamePlural());
    }
}
