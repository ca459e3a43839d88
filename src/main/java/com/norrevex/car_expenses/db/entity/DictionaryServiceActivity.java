/*
 * Service-activity dictionary entry carrying optional repeat intervals, built through the Lombok
 * builder or constructors.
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
public class DictionaryServiceActivity {

    public Long id;
    public String name;
    /**
     * Repeat interval by distance travelled.
     */
    public Long repeatDistance;
    /**
     * Repeat interval in months.
     */
    public Long repeatMonth;
}
