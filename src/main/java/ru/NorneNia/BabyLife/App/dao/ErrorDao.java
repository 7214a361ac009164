/*
 * Declares storage for error texts kept as IdLabel rows: listing, clearing and adding.
 */
package ru.NorneNia.BabyLife.App.dao;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.IdLabel;

public interface ErrorDao {
    List<IdLabel> getAll();

    void deleteAll();

    void insert(IdLabel error);
}
