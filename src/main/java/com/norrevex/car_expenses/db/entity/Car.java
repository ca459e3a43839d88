/*
 * Mutable car record with Lombok-generated accessors.
 */
package com.norrevex.car_expenses.db.entity;

import lombok.Data;

@Data
public class Car {
    public Long id;
    public String name;
    /**
     * Starts as true when constructed.
     */
    public Boolean actual = Boolean.TRUE;
}
