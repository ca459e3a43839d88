/*
 * Fuel-type dictionary entry whose sort value is held as text.
 */
package com.norrevex.car_expenses.db.entity;

import lombok.Data;

@Data
public class DictionaryFuelType {
    public Long id;
    public String name;
    public String sort;
}
