/*
 * Shows a reminder when an alarm broadcast arrives. It reads the alarm id from the intent extras,
 * loads that alarm record, and checks that the record's event is still the child's latest one. It
 * then picks a text from the alarm kind, from whether the event has ended, and from whether the
 * alarm time has passed, shows the notification, and saves the record with a flag and a timestamp.
 * onReceive must store the context and build the ErrorReporter before showNotification runs,
 * because showNotification reads both fields. Any exception is caught and reported with the last
 * progress number reached.
 */
package ru.NorneNia.BabyLife.App.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dao.AlarmDao;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventRecord;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.NotificationHelper;

public class ReceiverNotifications extends BroadcastReceiver {

    /**
     * Replaced on every onReceive before showNotification uses it for string resources and the
     * notification helper.
     */
    private Context context;
    private ErrorReporter errorReporter;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        context.getResources();
        errorReporter = new ErrorReporter(context);
        errorReporter.setClassName(229);
        errorReporter.setMethodName(0);

        showNotification(intent);
    }

    //отображение уведомлений
    private void showNotification(Intent intent) {
        // Progress marker raised before each stage so the catch block can report where a failure
        // happened. For example, an exception inside alarmDao.getById is reported as 4.0.
        double methodNum = 1.0;
        try {
            // The extras key comes from errorReporter, so errorReporter must already be set by
            // onReceive.
            String keyAlarm = errorReporter.resolveText(29);
            methodNum = 2.0;
            Bundle bundle = intent.getExtras();
            int idAlarm = 0;
            if (bundle != null) idAlarm = bundle.getInt(keyAlarm);
            // Missing extras and a missing key both leave 0, which ends the method without
            // touching the database.
            if (idAlarm == 0) return;
            methodNum = 3.0;
            AppDatabase database = BabyLifeApp.getInstance().getDatabase();
            final AlarmDao alarmDao = database.getKidEventDao();
            final EventDao2 eventDao2 = database.getSettingDao();
            final KidDao kidDao = database.getPropertyTypeAttrDao();
            methodNum = 4.0;
            EventRecord alarm = alarmDao.getById(idAlarm);
            if (alarm == null) return;
            methodNum = 5.0;
            int timeNotification = database.getKidSleepDao().getIntSetting("time_notification");
            // A stored setting of 0 falls back to 10.
            if (timeNotification == 0) timeNotification = 10;
            methodNum = 6.0;
            // 1 - сон, 2 - бодрствование
            if (alarm.getPropId() == 1 || alarm.getPropId() == 2) {
                methodNum = 7.0;
                EventSummary eventSummary = eventDao2.getMeasurementByKid(alarm.getEventId());
                methodNum = 8.0;
                EventEntry child = kidDao.getById(eventSummary.getKidId());
                //проверить последнее событие у этого ребенка на совпадение с записью
                EventSummary eventSummaryLast = eventDao2.getMeasurementByEvent(child.getEventId());
                if (eventSummaryLast.getEventId() != eventSummary.getEventId()) return; //это не последнее событие, не надо показывать уведомление

                methodNum = 9.0;
                // With the default setting of 10, the first offset passed to addToTime is 9. The
                // result is both formatted for display and compared with the current time.
                long timeAlarmNotification = AppUtils.addToTime(alarm.getAttrDate(), timeNotification - 1, 0, 0, 0);
                String sTimeAlarm = AppUtils.formatDate("dd.MM.yyyy HH:mm", timeAlarmNotification);
                methodNum = 10.0;
                String text = null;
                // A time already in the past selects the "old" strings, otherwise the regular
                // ones. In both branches kind 1 needs an open event (end 0) and kind 2 needs an
                // ended event (end non-zero).
                if (timeAlarmNotification < System.currentTimeMillis()) {
                    if (alarm.getPropId() == 1 && eventSummary.getEventEnd() == 0)
                        text = context.getString(R.string.notification_sleep_old);
                    else if (alarm.getPropId() == 2 && eventSummary.getEventEnd() != 0)
                        text = context.getString(R.string.notification_no_sleep_old);
                } else {
                    methodNum = 11.0;
                    if (alarm.getPropId() == 1 && eventSummary.getEventEnd() == 0)
                        text = context.getString(R.string.notification_sleep);
                    else if (alarm.getPropId() == 2 && eventSummary.getEventEnd() != 0)
                        text = context.getString(R.string.notification_no_sleep);
                }

                // Any other combination leaves text null, so nothing is shown and the record is
                // not updated.
                if (text == null) return;
                methodNum = 12.0;
                // The chosen string is a format pattern that takes the child's name first and the
                // formatted alarm time second.
                String notificationText = String.format(text, child.getEventName(), sTimeAlarm);
                methodNum = 13.0;
                NotificationHelper notificationHelper = new NotificationHelper(context);
                notificationHelper.useMainChannel();
                notificationHelper.showNotification(notificationText, idAlarm);
                methodNum = 14.0;
                // The record is changed only after a notification was shown: flag 1 plus the
                // current time in linkId, then written back.
                alarm.setAttrFlag(1);
                alarm.setLinkId(System.currentTimeMillis());
                alarmDao.update(alarm);
            }
        } catch (Exception e) {
            errorReporter.reportError(1, methodNum, e);
        }
    }
}
