/*
 * Named fuel-station dictionary entry, built through the Lombok builder or either generated
 * constructor.
 */
package com.norrevex.car_expenses.db.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DictionaryFuelStation {
    public Long id;
    public String name;
}
