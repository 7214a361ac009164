/*
 * Declares lookups of standards by month, type and value type, plus bulk delete and bulk insert of
 * rows.
 */
package ru.NorneNia.BabyLife.App.dao;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.Standard;

public interface StandardDao {

    List<Standard> findByMonth(int month);

    List<Standard> findByTypeAndValue(int type, double value);

    List<Standard> findByTypeAndMonth(int type, int month);

    void deleteAll();

    void insertAll(List<Standard> standards);
}
