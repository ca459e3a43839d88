/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.norrevex.car_expenses;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.norrevex.car_expenses.permission.C2D_MESSAGE";
    }
}
