/*
 * Carries row deletions and key changes from one synced table over to the tables that reference
 * it. A fixed map names, for each parent table, the child table and column pairs that hold its row
 * id. Deletions become one delete statement per id and linked column, handed to the database
 * immediately. Key replacements are not applied directly; they are turned into records of table,
 * column, two ids and 0, which are passed to db.S0().c in groups. DELETE_ON_FOREIGN_KEY separately
 * offers cleanup statements for child rows whose parent is gone.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.sync;

import b5.d_2;

import j2.k_2;
import j2.o_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import k2.e0_2;
import k2.n_2;

import l5.h_2;

import m0.a_2;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;

import w2.g_2;

/**
 * Класс для обновления данных во всех связанных таблицах по ключам внешних связей
 *
 * @property tableName название таблицы с данными, обновление которой инициировали
 */
public final class MappedSyncUpdateData {

    public MappedSyncUpdateData(String tableName) {
        this.tableName = tableName;
        // Obtains the AppDatabase through BabyLifeApp when constructed, so each instance works on
        // that database.
        db = BabyLifeApp.m.a().c();
    }

    private final String tableName;
    private final AppDatabase db;

    /**
     * удаляет строки в таблицах, связанных по внешним ключам
     *
     * @param deletedRows список удаленных строк
     * @param columns     связанные таблицы
     */
    private void deleteRowInLinkTables(List<Long> deletedRows, List<k_2<String, String>> columns) {
        for (Long rowId : deletedRows) {
            // Unboxing throws NullPointerException for a null id in the list.
            long id = rowId;
            for (k_2<String, String> link : columns) {
                // Built by concatenation from a long id and names from the fixed map; for example,
                // deleting id 7 from kids yields delete from kid_properties where kid_row_id = 7,
                // and the same for kid_all_events.
                String query = "delete from " + link.c() + " where " + link.d() + " = " + id;
                db.y0().a(new a_2(query));
            }
        }
    }

    /**
     * @return таблицы и колонки, с которыми связаны таблицы. таблица может быть связана с внешним ключом
     */
    private Map<String, List<k_2<String, String>>> getSyncColumnInTables() {
        // Keys are parent tables, and each value lists the child table and column pairs that
        // reference the parent's row id. property_types_link appears twice because two of its
        // columns point at property_types, and tables absent from the map, such as
        // event_prop_attr, get a null lookup.
        return e0_2.e(
                o_2.a("property_types",
                        n_2.g(
                                new k_2<>("property_type_attr", "prop_row_id"),
                                new k_2<>("property_types_link", "main_prop_row_id"),
                                new k_2<>("property_types_link", "child_prop_row_id"),
                                new k_2<>("kid_properties", "prop_row_id"),
                                new k_2<>("kid_all_events", "prop_row_id"),
                                new k_2<>("event_prop_attr", "prop_row_id")
                        )
                ),
                o_2.a("kid_all_events",
                        n_2.b(new k_2<>("event_prop_attr", "event_row_id"))
                ),
                o_2.a("kids",
                        n_2.g(
                                new k_2<>("kid_properties", "kid_row_id"),
                                new k_2<>("kid_all_events", "kid_row_id")
                        )
                )
        );
    }

    /**
     * Each statement removes child rows whose parent id is missing from the parent table; ids -100
     * and -99 are kept even without a parent, as is 0 for kid_all_events.prop_row_id.
     */
    private static final List<String> DELETE_ON_FOREIGN_KEY = n_2.g(
            "delete from property_type_attr where prop_row_id not in (select m.row_id from property_types m ) and prop_row_id not in (-100, -99)",
            "delete from property_types_link where main_prop_row_id not in (select m.row_id from property_types m )and main_prop_row_id not in (-100, -99)",
            "delete from property_types_link where child_prop_row_id not in (select m.row_id from property_types m ) and child_prop_row_id not in (-100, -99)",
            "delete from kid_properties where prop_row_id not in (select m.row_id from property_types m )and prop_row_id not in (-100, -99)",
            "delete from kid_all_events where prop_row_id not in (select m.row_id from property_types m ) and prop_row_id not in (0, -100, -99)",
            "delete from event_prop_attr where prop_row_id not in (select m.row_id from property_types m )and prop_row_id not in (-100, -99)",
            "delete from event_prop_attr where event_row_id not in (select m.row_id from kid_all_events m )",
            "delete from kid_properties where kid_row_id not in (select m.row_id from kids m )",
            "delete from kid_all_events where kid_row_id not in (select m.row_id from kids m )"
    );

    private void saveIdsForUpdate(List<h_2> rows) {
        // An empty list makes no database call.
        if (!rows.isEmpty()) {
            List<List<h_2>> groups = d_2.a(rows, 100);
            for (List<h_2> ids : groups) {
                db.S0().c(ids);
            }
        }
    }

    /**
     * сохраняет в таблицу данные об обновленных ключах
     *
     * @param replaceIds пары заменяемых ключей (старый, новый)
     * @param columns    связанные таблицы
     */
    private void updateIdInLinkTables(List<k_2<Long, Long>> replaceIds, List<k_2<String, String>> columns) {
        List<h_2> rows = new ArrayList<>();

        // Builds one record per replacement and linked column, so 2 replacements in kids give 4
        // records, each carrying the link's table and column and the pair's two ids.
        for (k_2<Long, Long> replaceId : replaceIds) {
            for (k_2<String, String> link : columns) {
                rows.add(new h_2(
                        link.c(),
                        link.d(),
                        replaceId.c(),
                        replaceId.d(),
                        0
                ));
            }
        }
        saveIdsForUpdate(rows);
    }

    /**
     * @param deleted id удаленных записей из локальной БД
     * @param replaceIds данные об обновленных ключах
     */
    public void updateAndDeleteIdInLinkTable(List<Long> deleted,
                                             List<k_2<Long, Long>> replaceIds) {

        Map<String, List<k_2<String, String>>> dataMap = getSyncColumnInTables();
        // A table name missing from the map returns null, in which case nothing is deleted or
        // recorded.
        List<k_2<String, String>> columns = dataMap.get(tableName);
        if (columns != null) {
            deleteRowInLinkTables(deleted, columns);
            updateIdInLinkTables(replaceIds, columns);
        }
    }

    /**
     * обновление данных о связанных таблица, когда добавление было произведено на сервере
     *
     * @param updatedIds обновленные данные
     */
    public void updateIdInLinkTable(List<DtoSyncLinkId> updatedIds) {
        Map<String, List<k_2<String, String>>> dataMap = getSyncColumnInTables();
        // Columns may be null, but the table's own row_id still gets a record below.
        List<k_2<String, String>> columns = dataMap.get(tableName);

        List<h_2> rows = new ArrayList<>();

        for (DtoSyncLinkId id : updatedIds) {
            // The first record for each id targets the table's own row_id column, pairing the
            // device row id with the server row id.
            rows.add(new h_2(
                    tableName, "row_id", id.getDeviceRowId(), id.getServerRowId(), 0
            ));
            // Then one record follows per linked column, so an id from kids yields three records:
            // kids.row_id, kid_properties.kid_row_id and kid_all_events.kid_row_id.
            if (columns != null) {
                for (k_2<String, String> link : columns) {
                    rows.add(new h_2(
                            link.c(), link.d(), id.getDeviceRowId(), id.getServerRowId(), 0
                    ));
                }
            }
        }
        saveIdsForUpdate(rows);
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(g_2 defaultConstructorMarker) {
            this();
        }

        /**
         * Gives outside callers the cleanup statements as the same shared static list.
         */
        public final List<String> getDELETE_ON_FOREIGN_KEY() {
            return DELETE_ON_FOREIGN_KEY;
        }
    }
}
