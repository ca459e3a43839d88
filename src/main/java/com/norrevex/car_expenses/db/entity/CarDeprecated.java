/*
 * Car record with a builder and both constructors; its package-private fields are reached through
 * Lombok getters.
 */
package com.norrevex.car_expenses.db.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Deprecated
public class CarDeprecated {
    Long id;
    String name;
    Boolean actual;
}
