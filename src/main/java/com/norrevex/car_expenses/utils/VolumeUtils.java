/*
 * Holds the user's chosen unit of volume, stored in shared preferences, and a table of the offered
 * volumes built from four parallel string-array resources. The chosen code and its symbol are
 * cached in static fields, and updateVolumeCode clears both. The table is built once and kept for
 * the life of the process. Every method is synchronized on the class, so each lazy fill runs once
 * even when several threads call in at the same time.
 */
package com.norrevex.car_expenses.utils;

import android.content.SharedPreferences;

import com.norrevex.car_expenses.App;
import com.norrevex.car_expenses.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.Data;

public class VolumeUtils {

    @Data
    public static class Volume {
        String code;
        String symbol;
        String name;
        String namePlural;
        String fullName;
    }

    /**
     * Null until first read, and null again after updateVolumeCode; the next getVolumeCode then
     * reads preferences, falling back to the default resource.
     */
    private static String volumeCode;
    private static String volumeSymbol;
    private static LinkedHashMap<String, Volume> volumies;

    synchronized public static String getVolumeCode() {
        if (volumeCode == null) {
            volumeCode = App.getSharedPref().getString("volume_code", App.getContext().getResources().getString(R.string.volume_code_default));
        }
        return volumeCode;
    }

    synchronized public static String getVolumeSymbol() {
        if (volumeSymbol == null) {
            // get returns null for a code that has no table entry, so a stored code missing from
            // volume_codes throws NullPointerException here and in the two name getters.
            volumeSymbol = getVolumies().get(getVolumeCode()).getSymbol();
        }
        return volumeSymbol;
    }

    synchronized public static String getVolumeName() {
        return getVolumies().get(getVolumeCode()).getName();
    }

    synchronized public static String getVolumeNamePlural() {
        return getVolumies().get(getVolumeCode()).getNamePlural();
    }

    /**
     * commit writes synchronously before the caches are cleared, so the next getter reads the new
     * code. The volume table itself is kept as it is.
     */
    synchronized public static void updateVolumeCode(String newVolumeCode) {
        SharedPreferences.Editor editor = App.getSharedPref().edit();
        editor.putString("volume_code", newVolumeCode);
        editor.commit();
        volumeCode = null;
        volumeSymbol = null;

    }

    synchronized public static LinkedHashMap<String, Volume> getVolumies() {
        if (volumies == null) {
            String[] volumeCodes = App.getContext().getResources().getStringArray(R.array.volume_codes);
            String[] volumeSymbols = App.getContext().getResources().getStringArray(R.array.volume_symbols);
            String[] volumeNames = App.getContext().getResources().getStringArray(R.array.volume_names);
            String[] volumeNamesPlural = App.getContext().getResources().getStringArray(R.array.volume_names_plural);

            List<Volume> volumeList = new ArrayList<>();
            // The other three arrays are indexed by position in volume_codes. If any of them is
            // shorter, this loop throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < volumeCodes.length; i++) {
                VolumeUtils.Volume volume = new VolumeUtils.Volume();
                volume.setCode(volumeCodes[i]);
                volume.setSymbol(volumeSymbols[i]);
                volume.setName(volumeNames[i]);
                volume.setNamePlural(volumeNamesPlural[i]);
                // For example, name N and symbol S give the full name "N (S)".
                volume.setFullName(volumeNames[i] + " (" + volumeSymbols[i] + ")");
                volumeList.add(volume);
            }

            // Sorting by name before filling the LinkedHashMap, which keeps insertion order, makes
            // iteration alphabetical by name. A repeated code keeps its first position but takes
            // the later Volume.
            Collections.sort(volumeList, new Comparator<Volume>() {
                @Override
                public int compare(Volume c1, Volume c2) {
                    return c1.getName().compareTo(c2.getName());
                }
            });

            volumies = new LinkedHashMap<>();
            for (Volume volume : volumeList) {
                volumies.put(volume.getCode(), volume);
            }
        }
        return volumies;
    }

}
