package ru.NorneNia.BabyLife.App.serverdto.v1.sync;

import b5.d_2;

import j2.k_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import k2.e0_2;
import k2.n_2;

import m5.e_2;

import p5.h_2;

import u4.a_2;

import w2.g_2;

import z2.i_2;

/**
 * @param <T> Класс должен наследоваться от e_2
 * @property serverData  данные с сервера
 */
public final class MappedSyncData<T extends e_2> {

    /**
     * @property added новые строки
     * @property deleted строки на удаление
     * @property replaceIds заменяемые ключи в таблице (для внешних ключей необходимо сменить их на новые)
     * @property tableName название таблицы
     */
    @SuppressWarnings("unchecked")
    public MappedSyncData(List<? extends T> serverData, SyncDbDao<T> dao) {
        // A null serverData makes save() return without touching the database.
        this.dao = dao;
        className = "MappedSyncData";
        deleted = new ArrayList<>();

        added = new ArrayList<>();
        edited = new ArrayList<>();
        replaceIds = new ArrayList<>();
        // The unchecked cast is only read afterwards. The list is iterated and never added to.
        this.serverData = (List<T>) serverData;
    }

    private String tableName;
    private final SyncDbDao<T> dao;
    private final String className;
    private final List<T> added;
    private final List<T> edited;
    private final List<T> serverData;
    private final List<Long> deleted;
    private final List<k_2<Long, Long>> replaceIds;

    /**
     * Link tables are updated only when tableName is set, and save() sets it only when the local
     * table has rows.
     */
    private void afterSaved() {
        if (tableName != null)
            new MappedSyncUpdateData(tableName).updateAndDeleteIdInLinkTable(deleted, replaceIds);
    }

    /**
     * Преобразует список в map для поиска по поля hash row-а
     *
     * @param data список данных SoyncProperty, в которых будет производиться поиск
     * @return готовый map
     */
    private Map<Integer, T> dataToMap(List<? extends T> data) {
        int capacity = i_2.a(e0_2.a(n_2.k(data, 10)), 16);
        Map<Integer, T> map = new LinkedHashMap<>(capacity);
        for (T syncProperty : data) {
            // Rows with equal c() collapse into one entry, and the later row wins.
            map.put(syncProperty.c(), syncProperty);
        }
        return map;
    }

    /**
     * Преобразует список в map для поиска по полю id row-а
     *
     * @param data список данных SoyncProperty, в которых будет производиться поиск
     * @return готовый map
     */
    private Map<Long, T> dataToMapWithId(List<? extends T> data) {
        int capacity = i_2.a(e0_2.a(n_2.k(data, 10)), 16);
        Map<Long, T> map = new LinkedHashMap<>(capacity);
        for (T syncProperty : data) {
            // Rows with equal b() collapse into one entry, and the later row wins.
            map.put(syncProperty.b(), syncProperty);
        }
        return map;
    }

    /**
     * Handles a row matched by c() only. Status 3 queues both the local and the server id for
     * deletion. Status 0 deletes the local row, records (local id, server id), and inserts the
     * server row. Null and other statuses are ignored.
     */
    private void rowProcessingWhenExistsOnHashData(T row,
                                                   int rowHash,
                                                   Map<Integer, ? extends T> tableDataHashMap,
                                                   Map<Integer, ? extends T> serverDataHashMap) {

        Integer status = row.f();
        if (status != null) {
            if (status == 3) {
                T tableRow = tableDataHashMap.get(rowHash);
                if (tableRow != null)
                    deleted.add(tableRow.b());

                // This map holds the last server row with this c(), which may not be row itself.
                T serverRow = serverDataHashMap.get(rowHash);
                if (serverRow == null)
                    return;

                deleted.add(serverRow.b());
            } else if (status == 0) {
                T tableRow = tableDataHashMap.get(rowHash);
                if (tableRow != null) {
                    deleted.add(tableRow.b());

                    // This pair later takes the local id back out of deleted, so its link rows are
                    // remapped instead of deleted.
                    replaceIds.add(new k_2<>(tableRow.b(), row.b()));
                }

                added.add(row);
            }
        }
    }

    /**
     * Handles a row matched by id. Status 3 deletes it and status 0 updates it. Any other status
     * leaves it untouched.
     */
    private void rowProcessingWhenExistsOnId(T row) {
        Integer status = row.f();
        if (status != null) {
            if (status == 3)
                deleted.add(row.b());
            else if (status == 0)
                edited.add(row);
        }
    }

    /**
     * Deletes run before inserts, so a local row replaced by its server copy is gone before that
     * copy is added.
     */
    private void saveInDb() {
        if (!deleted.isEmpty()) {
            // Each group comes from d_2.a with 100, the same value as COUNT_ITEMS_IN_PART.
            List<List<Long>> groupDeletedIds = d_2.a(deleted, 100);
            for (List<Long> ids : groupDeletedIds) {
                dao.deleteRows(ids);
            }
        }
        if (!added.isEmpty()) {
            List<List<T>> groupProperty = d_2.a(added, 100);
            for (List<T> properties : groupProperty) {
                dao.addRows(properties);
            }
        }
        if (!edited.isEmpty()) {
            List<List<T>> groupProperty = d_2.a(edited, 100);
            for (List<T> properties : groupProperty) {
                dao.updateRows(properties);
            }
        }
        // This runs after the database deletes. Ids that have a replacement are dropped, so
        // afterSaved remaps their link rows rather than deleting them.
        List<Long> deletedRowNotInUse = new ArrayList<>();
        //находим удаленные строки, ключи которых заменены на новые
        for (Long rowId : deleted) {
            long id = rowId;
            boolean exists = false;
            for (k_2<Long, Long> longLongPair : replaceIds) {
                // Compares the unboxed id against the first element of each pair. The cost grows
                // with deleted times replaceIds.
                if (longLongPair.c() == id) {
                    exists = true;
                    break;
                }
            }

            if (exists)
                deletedRowNotInUse.add(rowId);
        }
        //убираем из списка на удаление строки с замененными ключами
        deleted.removeAll(deletedRowNotInUse);
        //обновление связанных таблиц
        afterSaved();
    }

    /**
     * сверка новых, удаленных и отредактированных данных
     */
    public void save() throws a5.d_2 {
        // stepNum records the last stage reached and is passed to a5.d_2 when an exception
        // escapes.
        double stepNum = 1;
        try {
            List<T> data = serverData;
            // A null list is a no-op. An empty list still reads the database and still calls
            // afterSaved, but with empty lists.
            if (data == null) {
                return;
            }
            //получаем все строки из таблицы в БД
            stepNum = 2;
            List<T> dbRows = dao.getAllRows();

            // The table name comes from the first local row. If the table is empty, no link tables
            // are touched.
            tableName = !dbRows.isEmpty() ? dbRows.get(0).g() : null;

            stepNum = 3;
            //сортируем строки из БД
            Map<Integer, T> dbRowsHashData = dataToMap(dbRows);
            Map<Long, T> dbRowsId = dataToMapWithId(dbRows);
            //сортируем строки с сервера
            Map<Integer, T> serverRowsHashData = dataToMap(data);

            stepNum = 4;

            //перебираем все строки с сервера и созданные офлайн, тут будет производиться определение -
            // что с ними делать? удаление\добавление\редактирование
            for (T row : data) {

                int hash = row.c();

                // An id match takes precedence. A row matching by both id and c() goes through the
                // id path only.
                if (dbRowsId.containsKey(row.b())) {
                    stepNum = 5;
                    //обработка строки когда она есть в БД, поик по id
                    rowProcessingWhenExistsOnId(row);

                } else if (dbRowsHashData.containsKey(hash)) {
                    stepNum = 6;
                    //обработка строки когда она есть в БД, поиск по hash данным
                    //на случай если строки были изначально созданы на разных устройствах и синхронизированы
                    //вроде так-то это можно отрисовать только на сервере, сервер должен проверить наличие такой записи
                    //по hashData в табице и не добавлять ее а отдать клиенту новый row_id
                    rowProcessingWhenExistsOnHashData(row, hash, dbRowsHashData, serverRowsHashData);

                } else {
                    //добавленные на сервере, пришли с сервера
                    //если пришли с сервера то они синхронизированны?
                    stepNum = 7;
                    // Unmatched rows are inserted unless their status equals DELETE. A null status
                    // counts as insertable.
                    if (row.f() == null || row.f() != h_2.DELETE.b()) {
                        stepNum = 8;
                        row.d(h_2.NORMAL.b());
                        added.add(row);
                    }

                }
            }

            stepNum = 9;
            saveInDb();

        } catch (final Exception e) {
            // Every failure, including DAO errors, surfaces as a5.d_2 carrying the class name and
            // stepNum.
            throw new a5.d_2(className, a_2.a.z(), e, stepNum);
        }
    }

    /**
     * The sync classes pass the literal 100 to d_2.a rather than this constant.
     */
    public static final int COUNT_ITEMS_IN_PART = 100;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(g_2 defaultConstructorMarker) {
            this();
        }
    }
}
