package ru.NorneNia.BabyLife.App.serverdto.v1.sync;

import b5.d_2;

import java.util.ArrayList;
import java.util.List;

import m5.e_2;

/**
 * @param <T> Класс должен наследоваться от e_2
 * @property updatedIds  обновленные данные с сервера
 */
public final class MappedSyncSaveData<T extends e_2> {

    /**
     * dataBeforeSend must not be null. The g() of its first row picks the table, and an empty list
     * makes save() do nothing.
     */
    public MappedSyncSaveData(List<? extends T> dataBeforeSend,
                              List<DtoSyncLinkId> updatedIds,
                              SyncDbDao<T> dao) {

        this.dataBeforeSend = dataBeforeSend;
        this.updatedIds = updatedIds;
        this.dao = dao;
        tableName = !dataBeforeSend.isEmpty() ? dataBeforeSend.get(0).g() : null;
    }

    private final List<? extends T> dataBeforeSend;
    private final List<DtoSyncLinkId> updatedIds;
    private final SyncDbDao<T> dao;
    private final String tableName;

    /**
     * Обработка успешной отправке данных на сервер
     */
    public void save() {
        if (tableName != null) {
            //удаляем строки в БД со статусом удаления
            List<Long> idDeletedRows = new ArrayList<>();
            for (T syncProperty : dataBeforeSend) {
                Integer status = syncProperty.f();
                // Only status 3 rows are deleted locally.
                if (status != null && status == 3)
                    idDeletedRows.add(syncProperty.b());
            }
            List<List<Long>> groupDeletedIds = d_2.a(idDeletedRows, 100);
            for (List<Long> ids : groupDeletedIds) {
                dao.deleteRows(ids);
            }

            //обновляем данные о ключах полученные с сервера
            MappedSyncUpdateData mappedSyncUpdateTable = new MappedSyncUpdateData(tableName);
            // Runs before the status update and uses the server-supplied pairs, not
            // dataBeforeSend.
            mappedSyncUpdateTable.updateIdInLinkTable(updatedIds);

            //обновляем статусы в БД на обычное значение
            List<Long> rowIds = new ArrayList<>();
            for (T property : dataBeforeSend) {
                // Every sent id goes to updateStatus, including those of rows just deleted.
                rowIds.add(property.b());
            }
            if (!rowIds.isEmpty()) {
                List<List<Long>> groups = d_2.a(rowIds, 100);
                for (List<Long> ids : groups) {
                    dao.updateStatus(ids);
                }
            }
        }
    }

}
