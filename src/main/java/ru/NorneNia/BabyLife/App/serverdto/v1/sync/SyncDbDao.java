package ru.NorneNia.BabyLife.App.serverdto.v1.sync;

import java.util.List;

/**
 * @method getChangeDataFromServer список обновленных(удаленных) данных с сервера
 * @method getAllRows все строки таблицы
 * @method addRows добавление новых строк в БД
 * @method updateRows модификация существующих строк в БД
 * @method deleteRows удаление записей из таблицы по ключам
 * @method deletedRowNotSync удаление строк с признаком удаления, отправленные на сервер
 * @method updateStatus указание статуса (обычная строка)
 */
public interface SyncDbDao<T> {

    List<T> getChangeDataFromServer();

    List<T> getAllRows();

    void addRows(List<? extends T> rows);

    void updateRows(List<? extends T> rows);

    void deletedRowNotSync();

    /**
     * The sync classes call this with groups from d_2.a(ids, 100).
     */
    void deleteRows(List<Long> rowId);

    /**
     * MappedSyncSaveData passes every sent id here, including deleted ones.
     */
    void updateStatus(List<Long> rowId);
}
