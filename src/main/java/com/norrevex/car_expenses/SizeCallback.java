/*
 * Single-method callback that receives an integer size after a resize.
 */
package com.norrevex.car_expenses;

public interface SizeCallback {
    void resized(int size);
}
