/*
 * Refuelling record tying an odometer reading, quantity, prices and station together; Lombok
 * supplies the builder and accessors.
 */
package com.norrevex.car_expenses.db.entity;

import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Deprecated
public class Fuel {
    Long id;
    Long odometer;
    BigDecimal units;
    BigDecimal pricePerUnit;
    /**
     * Held separately; no code here derives it from units and pricePerUnit.
     */
    BigDecimal priceTotal;
    StationDeprecated station;
    Date date;
}
