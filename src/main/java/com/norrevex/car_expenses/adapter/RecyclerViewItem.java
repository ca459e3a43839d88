/*
 * Tags list entries as header or data rows, used as RecyclerView view types.
 */
package com.norrevex.car_expenses.adapter;

public interface RecyclerViewItem {
    public final static int TYPE_HEADER = 1;
    public final static int TYPE_ITEM = 2;

    public int getType();

}
