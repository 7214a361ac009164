/*
 * Runs background setting jobs requested through the worker's input data: doWork turns inputData
 * into a SettingRequest and blocks while processAllSetting runs each listed type in turn through
 * runSettingType. Each type launches one coroutine (sendErrors, initSettings, resetAlarms or
 * getUserInfoOnServer) and waits for it to finish. resetAlarms cancels and deletes every stored
 * alarm, then, if notifications are switched on, plans at most one reminder per kid from its last
 * event through setAlarm. setAlarm stores an AlarmEntity and schedules an exact RTC_WAKEUP
 * broadcast to ReceiverNotifications. Failures are wrapped in AppException carrying the step
 * number l.
 */
package ru.NorneNia.BabyLife.App.core.backgroundprocesses.setting

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.work.WorkerParameters

import common.DateHelper
import common.ReminderFlags

import debug.AppLog

import e3.b1_2

import entities.AlarmEntity
import entities.EventHolder

import errors.ErrorCodes

import exceptions.AppException

import helpers.ConnectionHelper

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import logging.ErrorLogger
import logging.LogHelper

import periods.EventPeriod

import prefs.PrefsHelper

import properties.AppProperties

import requests.SettingRequest

import ru.NorneNia.BabyLife.App.BabyLifeApp
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase
import ru.NorneNia.BabyLife.App.receivers.ReceiverNotifications

import server.ServerError

import settings.SettingsStore

import ui.Toaster

class AppEventWorkManager (
    private val appCtx: Context,
    params: WorkerParameters
) : VersionAppEventWorkManager(appCtx, params) {

    /**
     * Used by logError for uncaught coroutine failures and by doWork for anything
     * processAllSetting throws.
     */
    private val appLogger = ErrorLogger(ErrorCodes.appEventWorkManager())

    /**
     * Built by ScopeFactory on the first access to any of the three properties below; each of them
     * resolves its object from this scope once and then keeps it.
     */
    private val scope by lazy(ScopeFactory)

    private val serverError by lazy { scope.c<ServerError>(ServerError::class, f4.b("serverError"), null) }
    private val appDatabase by lazy { scope.c<AppDatabase>(AppDatabase::class, f4.b("appDatabase"), null) }
    private val appProperties by lazy { scope.c<AppProperties>(AppProperties::class, f4.b("appProperties"), null) }

    private val prefs = PrefsHelper(appCtx)

    /**
     * The alarm row is inserted first so its generated id can be both the pId extra and the
     * PendingIntent request code. resetAlarms later cancels with the same id, receiver and flags
     * but no extra, which still matches because extras are ignored when PendingIntents are
     * compared.
     */
    @TargetApi(23)
    private fun setAlarm(bookmarkId: Long, stage: Int, timeInMills: Long) {
        // l marks the step reached, reported with the error
        var l = 1.0
        try {
            val alarm = BabyLifeApp.getInstance().getDatabase().alarmDao()
            val pid = alarm.insert(AlarmEntity(bookmarkId, stage, timeInMills))
            l = 2.0

            val notificationIntent = Intent(appCtx, ReceiverNotifications::class.java)
            notificationIntent.putExtra("pId", pid)
            notificationIntent.setClass(appCtx, ReceiverNotifications::class.java)
            var flag = 0
            if (ReminderFlags.isMutableFlagRequired()) {
                flag = flag or PendingIntent.FLAG_MUTABLE
            }
            val pendingIntent = PendingIntent.getBroadcast(appCtx, pid.toInt(), notificationIntent, flag)

            l = 3.0
            // With no AlarmManager the row stays stored but nothing is scheduled; the next
            // resetAlarms deletes it.
            val alarmManager = appCtx.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            l = 4.0
            if (alarmManager != null) {
                if (ReminderFlags.isIdleAlarmAllowed()) {
                    l = 5.0
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMills, pendingIntent)
                } else {
                    l = 6.0
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMills,pendingIntent)
                }
            }
        } catch (e: Exception) { throw AppException(ErrorCodes.appEventWorkManager(), ErrorCodes.setAlarm(), l, e) }
    }

    /**
     * Called by ErrorHandler for every exception a launched setting job does not catch.
     */
    internal fun logError(e: Throwable) {
        appLogger.report(ErrorCodes.coroutineError(), 1.0, e)
    }

    /**
     * A null type list means nothing to run. Types run in list order, each finishing before the
     * next. A job that fails is logged through ErrorHandler, and join does not rethrow its
     * exception, so later types still run.
     */
    private suspend fun processAllSetting(c: SettingRequest) {
        var l = 1.0
        try {
            val settingTypes = c.getSettingTypes() ?: return
            for (k in settingTypes) {
                l = 2.0
                runSettingType(k)
            }
        } catch (e: Exception) { throw AppException(ErrorCodes.appEventWorkManager(), ErrorCodes.processAllSetting(), l, e) }
    }

    private suspend fun runSettingType(type: Int) {
        // Each call makes a fresh scope that is not a child of runBlocking, so the launched job is
        // joined before returning. The SupervisorJob keeps one failed job from cancelling the others.
        val appScope = CoroutineScope(b1_2.b() + SupervisorJob() + ErrorHandler(CoroutineExceptionHandler, this))
        // Unknown type values give no job and are skipped; for example the list [4, 5] runs
        // initSettings to the end, then resetAlarms.
        val job = when (type) {
            2 -> appScope.launch { sendErrors(appDatabase, serverError) }
            4 -> appScope.launch { initSettings() }
            5 -> appScope.launch { resetAlarms() }
            6 -> appScope.launch { getUserInfoOnServer() }
            else -> null
        }
        job?.join()
    }

    /**
     * Loads settings, initializes the connection helper and refreshes properties in this order; l
     * shows which step threw.
     */
    private fun initSettings() {
        var l = 1.0
        try {
            SettingsStore.load(appCtx, false)
            l = 2.0
            val connection = ConnectionHelper(appCtx)
            l = 3.0
            connection.initialize()
            l = 4.0
            appProperties.refresh()
            l = 5.0
            Toaster().show("exists_mod_theme", LogHelper.toText(prefs.getValue(2, false)))
        } catch (e: Exception) { throw AppException(ErrorCodes.appEventWorkManager(), ErrorCodes.initSettings(), l, e) }
    }

    /**
     * Rebuilds all reminder alarms from scratch: the cancel and delete run even when notifications
     * are off.
     */
    private fun resetAlarms() {
        var l = 1.0
        try {
            val db = BabyLifeApp.getInstance().getDatabase()
            val alarmDao = db.alarmDao()
            val alarmManager = appCtx.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

            LogHelper(appCtx)

            l = 1.2
            val settingsDao = db.settingDao()
            l = 1.3
            val before28 = appProperties.getBefore28()
            l = 1.4
            val allAfter = appProperties.getAllAfter()
            val connection = ConnectionHelper(appCtx)
            val timeNotification = db.settingDao().getIntValue("time_notification")
            // A stored time_notification of 0 falls back to 10. This value is subtracted from the
            // interval below, so with an interval of 60 and the default, needRemind is 60 - 10 - 1
            // = 49.
            val secondInt = if (timeNotification == 0) 10 else timeNotification

            l = 2.0
            // cancel every stored alarm before planning new ones
            for (itemA in alarmDao.getAll()) {
                l = 3.0
                val alarmIntent = Intent(appCtx, ReceiverNotifications::class.java)
                var pendingFlags = 0
                if (ReminderFlags.isMutableFlagRequired()) {
                    pendingFlags = pendingFlags or PendingIntent.FLAG_MUTABLE
                }
                alarmIntent.setClass(appCtx, ReceiverNotifications::class.java)
                val alarmPendingIntent = PendingIntent.getBroadcast(appCtx, itemA.getId().toInt(), alarmIntent, pendingFlags)
                if (alarmManager != null) {
                    l = 4.0
                    alarmManager.cancel(alarmPendingIntent)
                }
                l = 4.0
            }
            l = 5.0
            // From here the table is empty, so the find check below only matches alarms inserted
            // earlier in this same loop.
            alarmDao.deleteAll()
            l = 5.1
            // With notifications switched off, the method ends here and leaves no alarms.
            if (settingsDao.getIntValue("switch_notification") != 1) { return }
            l = 6.0
            val tableKidDao = db.kidDao()
            val tableEventsDao = db.kidEventsDaoJava()
            val tableKidObjects = tableKidDao.getAllRows()
            l = 7.0
            for (singleRow in tableKidObjects) {
                val bookmarkId = singleRow.getId()
                val deliveryTimestamp = singleRow.getDeliveryTime()
                l = 7.1
                val currentEventString = tableEventsDao.getLastEvent(bookmarkId)
                if (currentEventString != null) {
                    var start = currentEventString.getStartTime()
                    val finish = currentEventString.getFinishTime()
                    l = 8.0
                    // An unfinished event (finish 0) is stage 1, measured from its start. A
                    // finished one is turned, on this loaded object, into a type 3 event starting
                    // at its finish, so it is stage 2 measured from the finish.
                    val stage = if (finish == 0L) {
                        1
                    } else {
                        currentEventString.setType(3)
                        currentEventString.setStartTime(finish)
                        start = finish
                        2
                    }
                    val currentTime = System.currentTimeMillis()
                    // The event is treated as running until now before EventHolder wraps it for
                    // the period check.
                    currentEventString.setFinishTime(currentTime)
                    val eventObject = EventHolder(currentEventString)

                    if (alarmDao.find(currentEventString.getId(), stage) != null) {
                        l = 8.0
                    } else {
                        // only events younger than two days get an alarm
                        val isTimeExp = (currentTime - start) < (24L*60*60*1000) * 2
                        // Kids without a positive delivery time get no reminder.
                        if (deliveryTimestamp > 0) {
                            l = 9.0
                            val dateTime = DateHelper.periodBetween(deliveryTimestamp, start)
                            l = 10.0
                            val period = EventPeriod.of(eventObject, before28, allAfter)
                            l = 11.0
                            // The first period always gives 1, even if the other checks also hold.
                            // Otherwise the second period gives 3 and the third gives 4; none of
                            // them gives -1, which skips the kid.
                            val dwt: Int = if (!period.isFirstPeriod() && period.isSecondPeriod()) {
                                3
                            } else if (!period.isFirstPeriod() && period.isThirdPeriod()) {
                                4
                            } else if (period.isFirstPeriod()) {
                                1
                            } else {
                                -1
                            }
                            l = 12.0
                            if (dwt != -1) {
                                val interval = connection.getDateTimeInterval(dwt, dateTime)
                                if (interval != null) {
                                    try {
                                        // The pair's second value is truncated to Int and is
                                        // passed as the first amount to addInterval.
                                        val needRemind = (interval.second as Number).toDouble().toInt() - secondInt - 1
                                        val finalDateTime = DateHelper.addInterval(start, needRemind, 0, 0, 0)
                                        // An alarm is set only if the reminder falls after the
                                        // start and the event is recent. A failing setAlarm is
                                        // swallowed so the remaining kids are still processed. Any
                                        // other error in this block only sets l to 12.1.
                                        if (finalDateTime > start && isTimeExp) {
                                            try {
                                                setAlarm(currentEventString.getId(), stage, finalDateTime)
                                            } catch (ignored: Exception) { }
                                        }
                                        l = 12.2
                                    } catch (ignored: Exception) {
                                        l = 12.1
                                    }
                                }
                            } else { l = 12.0 }
                        } else { l = 9.0 }
                    }
                } else { l = 7.1 }
            }
        } catch (e: Exception) { throw AppException(ErrorCodes.appEventWorkManager(), ErrorCodes.resetAlarms(), l, e) }
    }

    /**
     * runBlocking holds the worker thread until every requested type has finished. Exceptions are
     * logged, and success is returned either way, so WorkManager does not retry the work.
     */
    override fun doWork():Result {
        val c = SettingRequest(data = inputData)
        try {
            runBlocking {
                AppLog.write("doWork старт")
                processAllSetting(c)
                AppLog.write("doWork конец")
            }
        } catch (e: Exception) { appLogger.log(ErrorCodes.doWork(), 1.0, e) }

        return Result.success()
    }
}
