/*
 * Service kind contract: insert returns the new row id, update and delete act by id, and the reads
 * fetch all rows, only the names, or one row by id or by exact name.
 */
package com.norrevex.car_expenses.db.dao;

import com.norrevex.car_expenses.db.entity.DictionaryServiceActivity;

import java.util.List;

public interface DictionaryServiceActivityDao {
    long insert(DictionaryServiceActivity activity);

    void update(DictionaryServiceActivity activity);

    void delete(DictionaryServiceActivity activity);

    List<DictionaryServiceActivity> getAll();

    List<String> getAllNames();

    DictionaryServiceActivity getById(Long id);

    DictionaryServiceActivity getByName(String name);
}
