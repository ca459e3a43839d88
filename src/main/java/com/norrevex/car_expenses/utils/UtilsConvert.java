/*
 * Converts between numbers and text: BigDecimal amounts are rounded half-up to two decimals for
 * display, and EditText contents are parsed back into numbers, returning the caller's default when
 * the field is blank.
 */
package com.norrevex.car_expenses.utils;

import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class UtilsConvert {

    /**
     * Shared formatter shows at most two decimals without trailing zeros or grouping, so 12.50
     * prints as "12.5" and 1234 as "1234".
     */
    private static DecimalFormat df = new DecimalFormat();
    static {
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(0);
        df.setGroupingUsed(false);
    }

    public static String toStringAmount(BigDecimal amount) {
        // Always shows two decimals, so 12.5 becomes "12.50"; null gives an empty string.
        return (amount == null) ? "" : amount.setScale(2, RoundingMode.HALF_UP).toString();
    }

    public static String toString(BigDecimal value) {
        return (value == null) ? "" : df.format(value.setScale(2, RoundingMode.HALF_UP));
    }

    public static String toStringAmount(EditText editText) {
        // Blank or unparseable text yields null here, so the result is empty.
        BigDecimal value = toBigDecimal(editText, null);
        return (value == null) ? "" : value.setScale(2, RoundingMode.HALF_UP).toString();
    }

    public static BigDecimal toBigDecimal(EditText editText, BigDecimal defValue) {
        if ((editText.getText() == null) || editText.getText().toString().equals("")) {
            return defValue;
        } else {
            // Text that is no number yet, such as a lone "." while typing, counts as empty.
            try {
                return new BigDecimal(editText.getText().toString());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
    }

    public static Long toLong(EditText editText, Long defValue) {
        if ((editText.getText() == null) || editText.getText().toString().equals("")) {
            return defValue;
        } else {
            // Text such as "1.5" makes parseLong throw NumberFormatException, which propagates to
            // the caller.
            return Long.parseLong(editText.getText().toString());
        }
    }


}
