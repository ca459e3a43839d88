/*
 * Caches the selected distance unit code, its symbol and a map of units built from three parallel
 * string-array resources. The code is read from shared preferences, falling back to a resource
 * default. The symbol is looked up in the map by that code. updateDistanceCode stores a new code
 * and clears both cached values, so the next getters reload them. Every method is synchronized on
 * the class.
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

public class DistanceUtils {

    @Data
    public static class Distance {
        String code;
        String symbol;
        String name;
        String fullName;
    }

    private static String distanceCode;
    private static String distanceSymbol;
    private static LinkedHashMap<String, Distance> distancies;

    synchronized public static String getDistanceCode() {
        if (distanceCode == null) {
            distanceCode = App.getSharedPref().getString("distance_code", App.getContext().getResources().getString(R.string.distance_code_default));
        }
        return distanceCode;
    }

    synchronized public static String getDistanceSymbol() {
        if (distanceSymbol == null) {
            // The stored code must be a key in the map; otherwise get returns null and getSymbol
            // throws.
            distanceSymbol = getDistancies().get(getDistanceCode()).getSymbol();
        }
        return distanceSymbol;
    }

    synchronized public static void updateDistanceCode(String newDistanceCode) {
        SharedPreferences.Editor editor = App.getSharedPref().edit();
        editor.putString("distance_code", newDistanceCode);
        editor.commit();
        // The symbol is derived from the code, so both are reset. The unit map stays cached
        // because it does not depend on the selection.
        distanceCode = null;
        distanceSymbol = null;

    }

    synchronized public static LinkedHashMap<String, Distance> getDistancies() {
        if (distancies == null) {
            // The arrays are matched by index, and the codes array sets the loop length. Shorter
            // symbol or name arrays throw ArrayIndexOutOfBoundsException.
            String[] distanceCodes = App.getContext().getResources().getStringArray(R.array.distance_codes);
            String[] distanceSymbols = App.getContext().getResources().getStringArray(R.array.distance_symbols);
            String[] distanceNames = App.getContext().getResources().getStringArray(R.array.distance_names);

            List<Distance> distanceList = new ArrayList<>();
            for (int i = 0; i < distanceCodes.length; i++) {
                DistanceUtils.Distance distance = new DistanceUtils.Distance();
                distance.setCode(distanceCodes[i]);
                distance.setSymbol(distanceSymbols[i]);
                distance.setName(distanceNames[i]);
                // For example, name "Kilometers" with symbol "km" gives "Kilometers (km)".
                distance.setFullName(distanceNames[i] + " (" + distanceSymbols[i] + ")");
                distanceList.add(distance);
            }

            Collections.sort(distanceList, new Comparator<Distance>() {
                @Override
                public int compare(Distance c1, Distance c2) {
                    return c1.getName().compareTo(c2.getName());
                }
            });

            // Insertion order keeps the name sort for iteration while keys allow lookup by code. A
            // duplicate code keeps its first position but takes the later value.
            distancies = new LinkedHashMap<>();
            for (Distance distance : distanceList) {
                distancies.put(distance.getCode(), distance);
            }
        }
        return distancies;
    }

}
