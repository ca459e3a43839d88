/*
 * Keeps the selected currency code, its symbol and a currency map built from three parallel
 * string-array resources, each cached in a static field. The code is read from shared preferences,
 * falling back to a resource default. The symbol is looked up in the map by that code.
 * updateCurrencyCode stores a new code and clears both cached values, so the next getter call
 * reloads them. Every method is synchronized on the class.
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

public class CurrencyUtils {

    @Data
    public static class Currency {
        String code;
        String symbol;
        String name;
        String fullName;
    }

    private static String currencyCode;
    private static String currencySymbol;
    private static LinkedHashMap<String, Currency> currencies;

    public static synchronized String getCurrencyCode() {
        if (currencyCode == null) {
            currencyCode = App.getSharedPref().getString("currency_code", App.getContext().getResources().getString(R.string.currency_code_default));
        }
        return currencyCode;
    }

    public static synchronized String getCurrencySymbol() {
        if (currencySymbol == null) {
            // The stored code must be a key in the map; otherwise get returns null and getSymbol
            // throws.
            currencySymbol = getCurrencies().get(getCurrencyCode()).getSymbol();
        }
        return currencySymbol;
    }

    public static synchronized void updateCurrencyCode(String newCurrencyCode) {
        SharedPreferences.Editor editor = App.getSharedPref().edit();
        editor.putString("currency_code", newCurrencyCode);
        editor.commit();
        // The symbol depends on the code, so both are cleared. The currency map does not depend on
        // the selection and stays cached.
        currencyCode = null;
        currencySymbol = null;
    }

    public static synchronized LinkedHashMap<String, Currency> getCurrencies() {
        if (currencies == null) {
            // The three arrays are matched by index, and the codes array sets the loop length. A
            // shorter symbols or names array throws ArrayIndexOutOfBoundsException.
            String[] currenciesCodes = App.getContext().getResources().getStringArray(R.array.currency_codes);
            String[] currenciesSymbols = App.getContext().getResources().getStringArray(R.array.currency_symbols);
            String[] currenciesNames = App.getContext().getResources().getStringArray(R.array.currency_names);

            List<Currency> currencyList = new ArrayList<>();
            for (int i = 0; i < currenciesCodes.length; i++) {
                CurrencyUtils.Currency currency = new CurrencyUtils.Currency();
                currency.setCode(currenciesCodes[i]);
                currency.setSymbol(currenciesSymbols[i]);
                currency.setName(currenciesNames[i]);
                // For example, name "Euro" with symbol "€" gives "Euro (€)".
                currency.setFullName(currenciesNames[i] + " (" + currenciesSymbols[i] + ")");
                currencyList.add(currency);
            }

            Collections.sort(currencyList, new Comparator<CurrencyUtils.Currency>() {
                @Override
                public int compare(CurrencyUtils.Currency c1, CurrencyUtils.Currency c2) {
                    // String.compareTo compares character values, so the order is case-sensitive
                    // and ignores locale.
                    return c1.getName().compareTo(c2.getName());
                }
            });

            // A LinkedHashMap keeps insertion order, so iteration follows the sorted names while
            // lookups go by code. A duplicate code replaces the value but keeps its first
            // position.
            currencies = new LinkedHashMap<>();
            for (CurrencyUtils.Currency currency : currencyList) {
                currencies.put(currency.getCode(), currency);
            }
        }
        return currencies;
    }

}
