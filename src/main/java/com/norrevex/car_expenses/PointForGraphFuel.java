/*
 * Mutable holder for one chart point: rashod, the date and the odometr reading. Lombok generates a
 * constructor taking all three in declaration order.
 */
package com.norrevex.car_expenses;

import java.util.Date;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class PointForGraphFuel {
    public double rashod;
    public Date date;
    public long odometr;

    public double getRashod() {
        return rashod;
    }

    public void setRashod(double rashod) {
        this.rashod = rashod;
    }

    public String toString() {
        return rashod + " " + odometr + " " + date;
    }
}
