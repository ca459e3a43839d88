package com.norrevex.car_expenses.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitsUtilsTest {

    @Test
    public void unitsReadTheirArraysAndKeepTheChosenCode() {
        assertEquals("USD", CurrencyUtils.getCurrencyCode());
        assertEquals("$", CurrencyUtils.getCurrencySymbol());
        CurrencyUtils.updateCurrencyCode("EUR");
        assertEquals("€", CurrencyUtils.getCurrencySymbol());

        assertEquals("km", DistanceUtils.getDistanceSymbol());
        DistanceUtils.updateDistanceCode("mi");
        assertEquals("mi", DistanceUtils.getDistanceSymbol());

        assertEquals("Litre", VolumeUtils.getVolumeName());
        VolumeUtils.updateVolumeCode("gal_us");
        assertEquals("gal", VolumeUtils.getVolumeSymbol());
        assertEquals("US gallons", VolumeUtils.getVolumeNamePlural());
        // the lists are sorted by name, as the units screen shows them
        assertEquals("Imperial gallon", VolumeUtils.getVolumies().values().iterator().next().getName());

        CurrencyUtils.updateCurrencyCode("USD");
        DistanceUtils.updateDistanceCode("km");
        VolumeUtils.updateVolumeCode("l");
    }
}
