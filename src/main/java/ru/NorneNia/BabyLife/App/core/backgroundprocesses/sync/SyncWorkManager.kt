/*
 * Syncs the app's local database with a server as a background Worker, and also uploads backup
 * files and refreshes a standards table. doWork checks the preconditions and starts the backup and
 * standards jobs without waiting for them. It then runs runSync, which clears data, prepares
 * deletions, fetches and saves server changes, sends local changes, rewrites ids and confirms the
 * sync date, in that order. The lastSyncDate field carries the server's date from one step to the
 * next. Each step records a step number. Timeouts and ServerException pass through unchanged, and
 * other failures are wrapped in SyncException with that number.
 */
package ru.NorneNia.BabyLife.App.core.backgroundprocesses.sync

import android.content.Context

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.work.Worker
import androidx.work.WorkerParameters

import api.ServerSyncApi

import datahelper.SyncDataHelper

import entities.Standards

import events.SyncEvents

import exceptions.ServerException
import exceptions.SyncException

import extensions.getBooleanPref
import extensions.splitIntoChunks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import logging.AppLog

import messages.SyncMessages

import network.ApiClient

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

import retrofit2.Response

import java.io.File
import java.net.SocketTimeoutException

import ru.NorneNia.BabyLife.App.BabyLifeApp
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase
import ru.NorneNia.BabyLife.App.serverdto.v1.DtoDataLongRequest
import ru.NorneNia.BabyLife.App.serverdto.v1.DtoDataStringRequest
import ru.NorneNia.BabyLife.App.serverdto.v1.DtoObjectAllResult
import ru.NorneNia.BabyLife.App.serverdto.v1.sync.DtoSyncStructure
import ru.NorneNia.BabyLife.App.serverdto.v1.sync.DtoSyncStructureLinkId
import ru.NorneNia.BabyLife.App.serverdto.v1.sync.MappedSyncData
import ru.NorneNia.BabyLife.App.serverdto.v1.sync.MappedSyncSaveData
import ru.NorneNia.BabyLife.App.serverdto.v1.sync.MappedSyncUpdateData

import userdata.ServerUserData

import utils.PrefsHelper
import utils.ScopedLogger

/**
 * Worker whose doWork runs synchronously on a WorkManager background thread. Its returned Result
 * decides whether WorkManager finishes the job or schedules it again.
 */
class SyncWorkManager(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    /**
     * Kept so the coroutine jobs and preference calls have a context after construction.
     */
    private val appContext: Context = context
    /**
     * Used as the Koin scope id, the logger tag and the tag passed to every SyncException built
     * here.
     */
    private val tag = "SyncWorkManager"
    private val logger = ScopedLogger(tag)

    /**
     * Null until a server response is parsed. saveSyncStructure sets it from the fetched data, and
     * saveSyncStructureWithIds then overwrites it with the date returned for the sent changes.
     * sendSyncSuccess and SyncEvents use the final value.
     */
    private var lastSyncDate: Long? = null

    /**
     * Both dependencies are resolved lazily from the worker's Koin scope, so nothing is looked up
     * until doWork first reads a token or touches a table.
     */
    private val database by lazy { getKoin().get<AppDatabase>(named("appDatabase")) }
    private val serverUserData by lazy { getKoin().get<ServerUserData>(named("serverUserData")) }

    /**
     * One shared Koin scope for this worker is created, or reused if it already exists, on the
     * first access to the database or to serverUserData.
     */
    private val koin = lazy { GlobalContext.get().getOrCreateScope<BabyLifeApp>(tag) }

    private fun getKoin(): Scope = koin.value

    /**
     * Both API handles are taken from the ApiClient singleton when the worker is constructed, not
     * lazily.
     */
    private val serverSync: ServerSyncApi = ApiClient.getInstance().serverSync

    private val serverUser = ApiClient.getInstance().serverUser

    /**
     * Returns success when the work should not be repeated: no network, no credentials, a timeout,
     * a server error or a completed sync. Returns retry for any other Exception, which is logged
     * first together with the step that was reached.
     */
    override fun doWork(): Result {
        // Reported by the catch-all handler to show which stage failed. For example, 2.0 means
        // runSync threw.
        var step = 1.0
        try {
            // если нет интернета - успешно пропускаем
            if (!PrefsHelper.hasNetwork(appContext) ||
                !PrefsHelper.isSet(serverUserData.getToken()) ||
                !PrefsHelper.isSet(serverUserData.getLogin())
            ) {
                // Skipping counts as success, so WorkManager does not retry while the device is
                // offline or the user is not logged in.
                return Result.success()
            }

            step = 1.1
            // launch returns at once, so the backup upload runs in parallel with everything below,
            // and its errors never change this worker's Result.
            sendBackupToServer()

            // новые стандарты
            step = 1.2
            // Also launched without waiting. runSync may finish before the standards table is
            // refreshed.
            updateStandards()

            //синхронизация: отправка, получение, дата синхронизации
            step = 2.0
            runSync()

        } catch (ex: SocketTimeoutException) {
            // Timeouts and server errors are deliberately treated as done rather than retried. The
            // next scheduled run tries again.
            return Result.success()
        } catch (ex: ServerException) {
            return Result.success()
        } catch (ex: Exception) {
            logger.logError(
                SyncMessages.doWork(),
                step,
                ex
            )

            //временная проблема
            return Result.retry()
        }
        // Reached only after runSync completes. lastSyncDate may still be null here if no server
        // response set it.
        SyncEvents.sendSyncFinished(lastSyncDate)

        return Result.success()
    }

    //синхронизация с сервером
    @Throws(SyncException::class, ServerException::class, SocketTimeoutException::class)
    private fun runSync() {
        // Stays 1.0 while clearTablesIfNoKids runs, so a failure there is reported as step 1.0.
        var step = 1.0
        try {

            // удалить все таблицы, если нет ни одного ребенка и существуют данные
            clearTablesIfNoKids()

            // prepareDeletedRows must run before the send step, which collects changed rows from
            // the same tables.
            step = 2.0
            prepareDeletedRows()

            step = 3.0
            // Runs before sendChangeDataToServer because saving the fetched data sets
            // lastSyncDate, which becomes the date field of the outgoing structure.
            fetchNewDataFromServer()

            //на сервер - измененные данные в телефоне
            step = 4.0
            sendChangeDataToServer()

            //обновление id добавленных строк во всех таблицах
            step = 5.0
            // Must follow the send step, because the rows to update are produced when the server's
            // id response is saved.
            updateIds()

            //дата обновления на сервере
            step = 6.0
            sendSyncSuccess()

        } catch (ex: SocketTimeoutException) {
            //таймаут соединения
            throw SocketTimeoutException(ex.message)
        } catch (ex: ServerException) {
            //ошибка сервера
            throw ServerException(ex.errorMessage())
        } catch (ex: Exception) {
            throw SyncException(
                tag,
                SyncMessages.runSync(),
                ex, step
            )
        }
    }

    //send last sync date to server
    @Throws(SyncException::class, ServerException::class, SocketTimeoutException::class)
    private fun sendSyncSuccess() {
        var step = 1.0
        try {
            // With no server date from this run, nothing is sent and the stored date is left
            // unchanged.
            val curDate = lastSyncDate ?: return
            val sendContent = SyncDataHelper(DtoDataLongRequest::class.java)
                .toBody(DtoDataLongRequest(
                    data = curDate
                ))
            step = 2.0
            serverSync.syncSuccess(sendContent).execute().let { response ->
                step = 3.0
                // The response is parsed before the date is saved, so "lastDateSync" is written
                // only if parsing returns without throwing. That stored value is what the next
                // fetch and the next standards request send to the server.
                SyncDataHelper(DtoDataStringRequest::class.java)
                    .fromResponse(response)
                PrefsHelper.putLong(appContext,"lastDateSync", curDate)
            }
        } catch (ex: SocketTimeoutException) {
            throw SocketTimeoutException(ex.message)
        } catch (ex: ServerException) {
            throw ServerException(ex.errorMessage())
        } catch (ex: Exception) {
            throw SyncException(
                tag,
                SyncMessages.syncSuccess(),
                ex,
                step
            )
        }
    }

    @Throws(SyncException::class, ServerException::class, SocketTimeoutException::class)
    private fun prepareDeletedRows() {
        var step = 1.0
        try {
            // The eight DAOs are called in the same table order used throughout this class. The
            // step value pinpoints the failing one; for example, 5.0 means the kid DAO call threw.
            database.settingDao().deletedRowNotSync()
            step = 2.0
            database.propertyTypeDaoJava().deletedRowNotSync()
            step = 3.0
            database.propertyTypeAttrDaoJava().deletedRowNotSync()
            step = 4.0
            database.propertyTypeLinkDao().deletedRowNotSync()
            step = 5.0
            database.kidDao().deletedRowNotSync()
            step = 6.0
            database.kidPropertyDao().deletedRowNotSync()
            step = 7.0
            database.kidEventsDaoJava().deletedRowNotSync()
            step = 8.0
            database.eventPropAttrDao().deletedRowNotSync()

            // удалить строки, у которых удаленный родитель
            step = 9.0
            // Each entry is executed as raw SQL after the per-table calls, so it sees their
            // results.
            MappedSyncUpdateData.DELETE_ON_FOREIGN_KEY.forEach {
                database.sqlDao().execute(SimpleSQLiteQuery(it))
            }
        } catch (ex: SocketTimeoutException) {
            throw SocketTimeoutException(ex.message)
        } catch (ex: ServerException) {
            throw ServerException(ex.errorMessage())
        } catch (ex: Exception) {
            throw SyncException(
                tag,
                SyncMessages.prepareDeleted(),
                ex, step
            )
        }
    }

    /**
     * Wipes all eight synced tables only when the "existsData" preference is true and the kid
     * table is empty. If the preference is false, nothing is deleted even when there are no kids.
     * Exceptions here are not caught locally; runSync wraps them as step 1.0.
     */
    private fun clearTablesIfNoKids() {
        val existsData = getBooleanPref(appContext, "existsData", false)
        val kidExists = database.kidDao().getAllRows().isNotEmpty()
        if (existsData && !kidExists) {
            database.settingDao().deleteAll()
            database.propertyTypeDaoJava().deleteAll()
            database.propertyTypeAttrDaoJava().deleteAll()
            database.propertyTypeLinkDao().deleteAll()
            database.kidDao().deleteAll()
            database.kidPropertyDao().deleteAll()
            database.kidEventsDaoJava().deleteAll()
            database.eventPropAttrDao().deleteAll()
        }
    }

    @Throws(SyncException::class, ServerException::class, SocketTimeoutException::class)
    private fun sendChangeDataToServer() {
        var step = 1.0
        try {
            // The date comes from the fetch step run just before, not from the stored preference.
            val sendData = DtoSyncStructure(date = lastSyncDate, syncVersion = BabyLifeApp.instance.getSyncVersion())
            sendData.apply {
                tableSettings = database.settingDao().getChangeDataFromServer()
                step = 2.0
                tablePropertyTypes = database.propertyTypeDaoJava().getChangeDataFromServer()
                step = 3.0
                tablePropertyTypeAttrs = database.propertyTypeAttrDaoJava().getChangeDataFromServer()
                step = 4.0
                tablePropertyTypeLinks = database.propertyTypeLinkDao().getChangeDataFromServer()
                step = 5.0
                tableKids = database.kidDao().getChangeDataFromServer()
                step = 6.0
                tableKidProperties = database.kidPropertyDao().getChangeDataFromServer()
                step = 7.0
                tableEvents = database.kidEventsDaoJava().getChangeDataFromServer()
                step = 8.0
                tableEventPropAttrs = database.eventPropAttrDao().getChangeDataFromServer()
                // Set after the last table is read, so a failure while building the body or
                // sending it is reported as step 9.0.
                step = 9.0
            }

            val sendContent = SyncDataHelper(DtoSyncStructure::class.java)
                .toBody(sendData)

            // The server's reply is handed straight to saveSyncStructureWithIds, which records the
            // new ids and the server date.
            serverSync.sendChangeDataOnServer(sendContent)
                .execute().let { response ->
                    saveSyncStructureWithIds(sendData, response)
                }

        } catch (ex: SocketTimeoutException) {
            throw SocketTimeoutException(ex.message)
        } catch (ex: ServerException) {
            throw ServerException(ex.errorMessage())
        } catch (ex: Exception) {
            throw SyncException(
                tag,
                SyncMessages.sendChanges(),
                ex, step
            )
        }
    }

    @Throws(SyncException::class)
    private fun updateIds() {
        var step = 1.0
        try {
            // runBlocking runs the body on the IO dispatcher but keeps this worker thread waiting
            // until all updates finish.
            runBlocking(Dispatchers.IO) {
                // выполнить все обновления
                step = 2.0
                val data = database.updateDao().getRowsToUpdate()
                // The updates run on the IO dispatcher, and updateIds waits for them, so
                // sendSyncSuccess starts only after these rows are rewritten.
                data.forEach {
                    step = 3.0
                    // A row with rowStatus 1 also has its row_status reset to 0 in the same
                    // statement. Other rows only get the new id.
                    val setStatus = if (it.rowStatus == 1) {
                        ", row_status = 0 "
                    } else {
                        ""
                    }
                    step = 4.0
                    // Built by string interpolation from the stored row. For example, tableName t,
                    // columnName c, oldId 5, newId 42 and rowStatus 1 give: update t set c = 42,
                    // row_status = 0 where c = 5.
                    val sqlText = """
                        update ${it.tableName} 
                            set ${it.columnName} = ${it.newId}
                            $setStatus
                            where ${it.columnName} = ${it.oldId}"""
                    database.sqlDao().execute(SimpleSQLiteQuery(sqlText))
                    AppLog.debug("sql")
                }
                step = 5.0
                // The update ids of every processed row are passed to markSent through
                // splitIntoChunks with size 100, rather than in a single call. This happens only
                // after all SQL updates above succeeded.
                splitIntoChunks(data.map { it.updateId }, 100)
                    .forEach {
                        database.updateDao().markSent(it)
                    }
            }
        } catch (ex: Exception) {
            throw SyncException(
                tag,
                SyncMessages.updateIds(),
                ex, step
            )
        }
    }

    @Throws(SyncException::class, ServerException::class, SocketTimeoutException::class)
    private fun saveSyncStructureWithIds(
        structure: DtoSyncStructure,
        body: Response<ResponseBody>
    ) {
        var step = 1.0
        try {

            // The response is parsed as id links rather than full rows. Its date replaces the one
            // set during the fetch step.
            val syncIds = SyncDataHelper(DtoSyncStructureLinkId::class.java)
                .fromResponse(body)
            // запомнить дату сервера
            lastSyncDate = syncIds.date

            step = 2.0
            // Each table's sent rows are paired with the server's id list for that table and that
            // table's DAO. The tables follow the same order as in sendChangeDataToServer.
            MappedSyncSaveData(structure.tableSettings, syncIds.tableSettingIds
                , database.settingDao(),
            ).save()
            step = 3.0
            MappedSyncSaveData(
                structure.tablePropertyTypes, syncIds.tablePropertyTypeIds,
                database.propertyTypeDaoJava(),
            ).save()
            step = 4.0
            MappedSyncSaveData(
                structure.tablePropertyTypeAttrs, syncIds.tablePropertyTypeAttrIds,
                database.propertyTypeAttrDaoJava(),
            ).save()
            step = 5.0
            MappedSyncSaveData(
                structure.tablePropertyTypeLinks, syncIds.tablePropertyTypeLinkIds,
                database.propertyTypeLinkDao(),
            ).save()
            step = 6.0
            MappedSyncSaveData(
                structure.tableKids, syncIds.tableKidIds,
                database.kidDao(),
            ).save()
            step = 7.0
            MappedSyncSaveData(
                structure.tableKidProperties, syncIds.tableKidPropertyIds,
                database.kidPropertyDao(),
            ).save()
            step = 8.0
            MappedSyncSaveData(
                structure.tableEvents, syncIds.tableEventIds,
                database.kidEventsDaoJava(),
            ).save()
            step = 9.0
            MappedSyncSaveData(
                structure.tableEventPropAttrs, syncIds.tableEventPropAttrIds,
                database.eventPropAttrDao(),
            ).save()

        } catch (ex: SocketTimeoutException) {
            throw SocketTimeoutException(ex.message)
        } catch (ex: ServerException) {
            throw ServerException(ex.errorMessage())
        } catch (ex: Exception) {
            throw SyncException(
                tag,
                SyncMessages.saveStructureWithIds(),
                ex, step
            )
        }
    }

    @Throws(SyncException::class, ServerException::class, SocketTimeoutException::class)
    private fun saveSyncStructure(body: Response<ResponseBody>) {
        var step = 1.0
        try {
            // The response body is parsed as a full sync structure, the same type that is sent in
            // sendChangeDataToServer.
            var data = SyncDataHelper(DtoSyncStructure::class.java)
                                  .fromResponse(body)
            // запомнить дату сервера
            lastSyncDate = data.date
            step = 2.0
            // Tables are saved in the fixed order settings, property types, attrs, links, kids,
            // kid properties, events and event attrs. A failure stops the remaining tables, and
            // its step shows which one it was.
            MappedSyncData(
                data.tableSettings, database.settingDao()
            ).save()
            step = 3.0
            MappedSyncData(
                data.tablePropertyTypes, database.propertyTypeDaoJava())
                .save()
            step = 4.0
            MappedSyncData(
                data.tablePropertyTypeAttrs, database.propertyTypeAttrDaoJava())
                .save()
            step = 5.0
            MappedSyncData(
                    data.tablePropertyTypeLinks, database.propertyTypeLinkDao(),
                )
                .save()
            step = 6.0
            MappedSyncData(
                    data.tableKids, database.kidDao(),
                )
                .save()
            step = 7.0
            MappedSyncData(
                    data.tableKidProperties, database.kidPropertyDao(),
                )
                .save()
            step = 8.0
            MappedSyncData(
                    data.tableEvents, database.kidEventsDaoJava(),
                )
                .save()
            step = 9.0
            MappedSyncData(
                    data.tableEventPropAttrs, database.eventPropAttrDao(),
                )
                .save()
            step = 10.0
            // userInfo is optional in the response. When it is null, the stored user data is left
            // as it is.
            data.userInfo?.let { userInfo ->
                serverUserData.saveUserInfo(userInfo)
            }
        } catch (ex: SocketTimeoutException) {
            throw SocketTimeoutException(ex.message)
        } catch (ex: ServerException) {
            throw ServerException(ex.errorMessage())
        } catch (ex: Exception) {
            throw SyncException(
                tag,
                SyncMessages.saveStructure(),
                ex, step
            )
        }
    }

    @Throws(SyncException::class, ServerException::class, SocketTimeoutException::class)
    private fun fetchNewDataFromServer() {
        var step = 1.0
        try {
            // This local value shadows the lastSyncDate field. It holds the stored date from the
            // last confirmed sync, and the field is only set later inside saveSyncStructure.
            val lastSyncDate = PrefsHelper.getLong(appContext,"lastDateSync")
            step = 2.0
            val request = DtoDataLongRequest(
                data = lastSyncDate
            )
            step = 3.0
            val sendContent = SyncDataHelper(DtoDataLongRequest::class.java)
                .toBody(request)
            step = 4.0
            serverSync.getNewDataFromServer(sendContent).execute().let { response ->
                step = 5.0
                // Saving happens inside the request's let block, so any error from parsing or
                // storing is reported as step 5.0.
                saveSyncStructure(response)
            }
        } catch (ex: SocketTimeoutException) {
            throw SocketTimeoutException(ex.message)
        } catch (ex: ServerException) {
            throw ServerException(ex.errorMessage())
        } catch (ex: Exception) {
            throw SyncException(
                tag,
                SyncMessages.fetchNewData(),
                ex, step
            )
        }
    }

    private fun updateStandards() {
        // Runs in a new scope that nothing waits for or cancels. Failures are only logged and
        // never reach doWork.
        CoroutineScope(Dispatchers.IO).launch {
            var step = 1.0
            try {
                val lastSyncDate = PrefsHelper.getLong(appContext,"lastDateSync")
                step = 2.0
                val request = DtoDataLongRequest(
                    data = lastSyncDate
                )
                step = 3.0
                val sendContent = SyncDataHelper(DtoDataLongRequest::class.java)
                    .toBody(request)
                step = 4.0
                // Unlike the other calls, the result is not executed here. It is passed directly
                // to parse.
                serverSync.getStandards(sendContent).let { response ->
                    step = 5.0
                    SyncDataHelper<Standards>().parse(response, Array<Standards>::class.java)
                        .forEach { standards ->
                            database.standardDao().deleteById(standards.id)
                            if (!standards.isDeleted) {
                                database.standardDao().insert(standards)
                            }
                        }
                }
            } catch (ex: Exception) {
                logger.log(SyncMessages.standards(), step, ex)
            }
        }
    }

    private fun sendBackupToServer() {
        // отправить backup
        CoroutineScope(Dispatchers.IO).launch {
            var step = 1.0
            try {
                // getExternalFilesDir can return null, and in that case nothing is uploaded.
                val backupDir = appContext.getExternalFilesDir(null)?.absolutePath
                if (backupDir != null) {
                    step = 2.0
                    // считать файлы из директории
                    val folder = File(backupDir)
                    // The directory is created if missing. Only if it exists or was created are
                    // files read.
                    if (folder.isDirectory || folder.mkdirs()) {
                        // список для отсланных файлов
                        val sendedFiles = mutableSetOf<String>()
                        step = 3.0
                        folder.listFiles()?.forEach {
                            // Matches any regular file whose name contains ".bd" anywhere, not
                            // only at the end.
                            if (it.isFile && it.name.contains(".bd")) {
                                step = 4.0
                                // Each file is sent as its own multipart "file" request, one after
                                // another on this coroutine.
                                val part = MultipartBody.Part.createFormData(
                                    "file",
                                    it.name,
                                    RequestBody.create(MediaType.parse("application/octet-stream"), it)
                                )
                                step = 5.0
                                serverUser.sendBackup(part).execute().let { sendResult ->
                                    step = 6.0
                                    val resultStatus = DtoObjectAllResult
                                        .getResultFromResponse<String, Any>(sendResult)
                                    // Only files whose upload returns the status "OK" are marked
                                    // for deletion. For example, if a.bd returns "OK" and b.bd
                                    // does not, only a.bd is deleted, and b.bd is sent again on
                                    // the next run.
                                    if (resultStatus == "OK") {
                                        sendedFiles.add(it.name)
                                    }
                                }
                            }
                        }
                        step = 7.0
                        // An exception during the uploads skips this cleanup, so files already
                        // accepted in that pass stay on disk and are sent again later.
                        if (sendedFiles.isNotEmpty()) {
                            // удалить файлы, которые ушли на сервер
                            folder.listFiles()?.forEach {
                                if (it.isFile && sendedFiles.contains(it.name)) {
                                    it.delete()
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                logger.log(SyncMessages.backup(), step, ex)
            }
        }
    }
}
