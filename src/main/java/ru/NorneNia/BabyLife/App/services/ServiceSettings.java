/*
 * Runs background jobs that start intents ask for, and stops itself once all of them are done.
 * processIntent reads a type code and an optional subject and body from the extras. It launches
 * the matching AsyncTask (a single mail, mail of the error logs, standards and theme setup, or
 * alarm rescheduling) at most once per type for the life of the service, and moves the service to
 * the foreground while that work runs. Each task raises startedTasks before it runs and
 * finishedTasks after it ends, and checkFinished stops the service when the two counters meet.
 * Mail results come back through onResult, which deletes the data that was sent.
 */
package ru.NorneNia.BabyLife.App.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.MailSender;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.dao.AlarmDao;
import ru.NorneNia.BabyLife.App.dao.ErrorDao;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.KidDao;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventDetail;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventRecord;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.IdLabel;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.events.EventTimer;
import ru.NorneNia.BabyLife.App.l.ResultCallback;
import ru.NorneNia.BabyLife.App.m.ModuleScanner;
import ru.NorneNia.BabyLife.App.receivers.ReceiverNotifications;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.NotificationHelper;

public class ServiceSettings extends Service implements ResultCallback {

    /**
     * Reports caught exceptions. The numeric class and method codes set on it, together with each
     * method's label_num progress marker, show where a failure happened.
     */
    private ErrorReporter logger;
    /**
     * Counters compared by checkFinished. Only onPreExecute and onPostExecute change them, and
     * AsyncTask runs both on the main thread, so worker threads never touch them.
     */
    private int finishedTasks, startedTasks;
    /**
     * Type codes already launched by this service instance. The list is never cleared, so a
     * repeated request for the same type is ignored until the service is destroyed and created
     * again.
     */
    private List<Integer> handledTypes;
    private Context context;
    private Resources resources;

    /**
     * Assigned in processIntent before any task starts, because updateThemeState reads it on a
     * worker thread.
     */
    private ModuleScanner configHelper;
    /**
     * Assigned in processIntent before any task starts; every background method reads it.
     */
    AppDatabase database;

    /**
     * Binding is not supported, so the service is driven only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        resources = context.getResources();
        startedTasks = 0;
        finishedTasks = 0;
        handledTypes = new ArrayList<>();
        logger = new ErrorReporter(context);
        logger.setClassName(91);
        logger.setMethodName(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        processIntent(intent);
        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // it is killed, so unfinished work is dropped rather than retried.
        return START_NOT_STICKY;
    }

    /**
     * Stops the service once every started task has finished. processIntent also calls it right
     * after launching a task. It does not stop early there, because executeOnExecutor runs
     * onPreExecute on the calling thread before it returns, so startedTasks has already been
     * counted. When nothing was launched, both counters are equal and the service stops at once.
     */
    private void checkFinished() {
        logger.setMethodName(94);
        double label_num = 1;
        try {
            if (finishedTasks >= startedTasks) {
                label_num = 2;
                stopForeground(true);
                label_num = 3;
                stopSelf();
            }
        } catch (Exception ex) {
            logger.emailReport(label_num, ex);
        }
    }

    /**
     * Completion callback for MailSender. The obj values match the tags passed in sendErrorLogs:
     * after tag 2 (the error listing) the stored error rows are deleted, and after tag 3 (the
     * log-file mail) the log files are deleted. Only resultType 1 triggers either cleanup. Tag 0
     * from sendEmail has no cleanup.
     */
    @Override
    public void onResult(int resultType, String value, int obj) {
        if(obj == 2 && resultType == 1){
            BabyLifeApp.getInstance().getDatabase().getKidAllEventDao().deleteAll();
        }
        else if(obj == 3 && resultType == 1){
            String path = context.getExternalFilesDir(null).getAbsolutePath() + "/log/";
            // listFiles returns null when the folder is missing or can't be read, hence the check.
            File[] files = new File(path).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /**
     * All four task classes count the same way: onPreExecute counts the start on the main thread,
     * doInBackground does the work, and onPostExecute counts the finish and calls checkFinished.
     */
    private class ThemeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startedTasks++;
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateThemeState();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            finishedTasks++;
            checkFinished();
        }
    }

    /**
     * Rebuilds the event alarms off the main thread.
     */
    private class NotificationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startedTasks++;
        }

        @Override
        protected Void doInBackground(Void... params) {
            rescheduleAllNotifications();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            finishedTasks++;
            checkFinished();
        }
    }

    /**
     * Mails the stored error rows and the log files off the main thread.
     */
    private class LogEmailTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startedTasks++;
        }

        @Override
        protected Void doInBackground(Void... params) {
            sendErrorLogs();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            finishedTasks++;
            checkFinished();
        }
    }

    /**
     * Sends one mail with the subject and body from the start intent. Either may be null when that
     * extra was absent.
     */
    private class EmailTask extends AsyncTask<Void, Void, Void> {

        private String subject, body;

        private EmailTask(String subject, String body) {
            this.subject = "";
            this.body = "";
            this.subject = subject;
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startedTasks++;
        }

        @Override
        protected Void doInBackground(Void... params) {
            sendEmail(subject, body);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            finishedTasks++;
            checkFinished();
        }
    }

    /**
     * Stores the alarm in the database first. The new row id then serves both as the intent extra,
     * under a key resolved by the logger, and as the PendingIntent request code, so each stored
     * alarm gets its own PendingIntent instead of replacing another. On Android 6 and later,
     * setExactAndAllowWhileIdle lets the alarm fire during Doze; older versions use setExact.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void scheduleAlarm(int eventId, int attrId, long milis) {
        double label_num = 1;
        try {
            int alarmId = (int) database.getKidEventDao().insert(new EventRecord(eventId, attrId, milis));
            String notificationId = logger.resolveText(29);
            label_num = 2;
            Intent intent = new Intent("ru.example.BabyLife.Notifications");
            intent.putExtra(notificationId, alarmId);
            intent.setClass(context, ReceiverNotifications.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_IMMUTABLE);
            label_num = 3;
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            label_num = 4;
            if (alarmManager != null) {
                if (AppUtils.isAndroid6OrLater()) {
                    label_num = 5;
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milis, pendingIntent);
                } else {
                    label_num = 6;
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, milis, pendingIntent);
                }
            }
        } catch (Exception ex) {
            logger.reportError(228, label_num, ex);
        }
    }

    /**
     * Cancels every stored alarm. If notifications are switched on, it then schedules a new alarm
     * for each tracked event whose computed notification time falls after the event start.
     */
    private void rescheduleAllNotifications() {
        double label_num = 1;
        EventTimer eTimer;
        EventSummary event;
        long startNight, endNight;

        try {
            AlarmDao alarmDao = database.getKidEventDao();
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            AppUtils appUtils = new AppUtils(context);

            label_num = 1.2;
            SettingsDao settingsDao = database.getKidSleepDao();
            String timeNightStart = settingsDao.getSettingString("time_night_start");
            label_num = 1.3;
            // The night bounds are stored as epoch-millisecond strings, and fixed timestamps are
            // used when they are unset. Long.valueOf throws on a non-numeric value, which ends the
            // whole method in the outer catch.
            startNight = AppUtils.hasText(timeNightStart) ? Long.valueOf(timeNightStart) : 1571155249000L;
            label_num = 1.4;
            String timeNightEnd = settingsDao.getSettingString("time_night_end");
            label_num = 1.5;
            endNight = AppUtils.hasText(timeNightEnd) ? Long.valueOf(timeNightEnd) : 1571112049000L;

            StandardsManager standardsDao = new StandardsManager(context);

            int timeNotification = database.getKidSleepDao().getIntSetting("time_notification");
            // A lead time of 0 counts as unset and is replaced by 10.
            if(timeNotification == 0){
                timeNotification = 10;
            }

            label_num = 2;
            // Each record's PendingIntent is rebuilt with the same action and receiver, with
            // getEventAttrId() as the request code, and then cancelled. This runs before the
            // notification switch is checked, so turning notifications off still cancels the
            // alarms.
            for (EventRecord alarm : alarmDao.getAll()) {
                label_num = 3;
                Intent intent = new Intent("ru.example.BabyLife.Notifications");
                intent.setClass(context, ReceiverNotifications.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.getEventAttrId(),
                        intent, PendingIntent.FLAG_IMMUTABLE);
                if (alarmManager != null) {
                    label_num = 4;
                    alarmManager.cancel(pendingIntent);
                }
                label_num = 4;
            }
            label_num = 5;
            // Removes alarm records through deleteUnnotified once their PendingIntents are
            // cancelled.
            alarmDao.deleteUnnotified();

            label_num = 5.1;
            // Any value other than 1 leaves nothing scheduled after the cancellations above.
            if (settingsDao.getIntSetting("switch_notification") != 1) {
                return;
            }

            label_num = 6;
            KidDao kidDao = database.getPropertyTypeAttrDao();
            EventDao2 settingDao = database.getSettingDao();
            List<EventEntry> entries = kidDao.getAll();

            label_num = 7;
            for (EventEntry event2 : entries) {
                int attrId;
                event = settingDao.getMeasurementByEvent(event2.getEventId());
                long eventTimeStamp = event.getEventStart();
                long lastNotification = event.getEventEnd();
                label_num = 8;
                // An end of 0 gives attrId 1, and the event keeps its own start. Otherwise attrId
                // is 2, and the summary is moved to start at that end with event type -1, so the
                // timer measures from there.
                if (lastNotification == 0) {
                    attrId = 1;
                } else {
                    attrId = 2;
                    event.setEventType(-1);
                    event.setEventStart(lastNotification);
                    eventTimeStamp = lastNotification;
                }
                long currentTime = System.currentTimeMillis();
                // This must be set before the EventDetail is built from the event.
                event.setEventEnd(currentTime);
                EventDetail event3 = new EventDetail(event);
                // A stored record for this event and attrId means an alarm was already scheduled,
                // so no second one is added.
                if (alarmDao.getByEventAndType(event.getEventId(), attrId) != null) {
                    label_num = 8;
                } else {
                    // only events from the last two days get a notification
                    boolean isMonthNorm = currentTime - eventTimeStamp < 172800000L;

                    label_num = 9;
                    // Without a positive date on the entry, no age in months can be worked out,
                    // and no alarm is scheduled.
                    if (event2.getEventDate() > 0) {
                        int monthsOld = appUtils.getMonthsBetween(event2.getEventDate(), eventTimeStamp);

                        label_num = 10;
                        eTimer = EventTimer.fromRecord(event3, startNight, endNight);
                        // standard kind for the timer state, -1 when none applies
                        int defValue = -1;

                        label_num = 11;
                        // Skipped wins over the other flags: a skipped timer maps to 1. Otherwise
                        // done maps to 3 and pending maps to 4. A timer with none of these flags
                        // stays at -1 and is ignored.
                        if(!eTimer.isSkipped() && eTimer.isDone()){
                            defValue = 3;
                        }
                        else if(!eTimer.isSkipped() && eTimer.isPending()){
                            defValue = 4;
                        }
                        else if(eTimer.isSkipped()){
                            defValue = 1;
                        }

                        label_num = 12;
                        if (defValue != -1) {
                            // Looks up the standard range for this kind and age in months. A null
                            // pair means there is no standard, and nothing is scheduled.
                            Pair minMaxPair = standardsDao.getStandardRange(defValue, monthsOld);

                            if(minMaxPair != null){
                                try {
                                    // The upper bound (second, cast to Double) minus the lead time
                                    // minus 1 becomes the first offset argument of addToTime. For
                                    // example, an upper bound of 180 with the default lead of 10
                                    // gives 169. An exception here skips only this event.
                                    long timeNoti = AppUtils.addToTime(eventTimeStamp, ((Double) minMaxPair.second).intValue() - timeNotification - 1, 0, 0, 0);
                                    if (timeNoti > eventTimeStamp && isMonthNorm) {
                                        scheduleAlarm(event.getEventId(), attrId, timeNoti);
                                    }
                                } catch (Exception exception) {

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.reportError(226, label_num, ex);
        }
    }

    /**
     * The extras keys come from logger.resolveText, so a sender must use the same resolved names.
     * Missing extras leave type 0, which matches no task.
     */
    private void processIntent(Intent intent) {
        logger.setMethodName(1);
        double label_num = 3;
        try {
            String typeName = logger.resolveText(47);
            String subjectName = logger.resolveText(92);
            String bodyName = logger.resolveText(93);

            int type = 0;
            String subject = "";
            String body = "";
            boolean performTask = false;

            label_num = 4;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                type = extras.getInt(typeName);
                subject = extras.getString(subjectName);
                body = extras.getString(bodyName);
            }

            label_num = 5;
            // Both helpers are set here, before any task starts, because the tasks read them on
            // worker threads.
            configHelper = new ModuleScanner(context);

            label_num = 6;
            database = BabyLifeApp.getInstance().getDatabase();

            label_num = 7;
            // A type that is already in handledTypes is skipped, so two quick type 5 requests
            // launch only one reschedule.
            if (handledTypes.indexOf(type) < 0) {
                if (type == 1) {
                    label_num = 11;
                    AsyncTask eamil2 = new EmailTask(subject, body);
                    label_num = 12;
                    eamil2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    performTask = true;
                } else if (type == 2) {
                    label_num = 9;
                    AsyncTask eamil2 = new LogEmailTask();
                    label_num = 10;
                    eamil2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    performTask = true;
                } else if (type == 4) {
                    label_num = 13;
                    AsyncTask email2 = new ThemeTask();
                    label_num = 14;
                    email2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    performTask = true;
                }
                else if (type == 5) {
                    label_num = 15;
                    AsyncTask email2 = new NotificationTask();
                    email2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    performTask = true;
                }
            }

            // The service enters the foreground only when a task started. stopForeground in
            // checkFinished removes the notification again.
            if (performTask) {
                label_num = 16;
                handledTypes.add(type);

                NotificationHelper helper = new NotificationHelper(context);
                helper.setService(this);
                label_num = 17;
                helper.startForegroundNotification();
            }

            label_num = 18;
            checkFinished();
        } catch (Exception ex) {
            logger.emailReport(label_num, ex);
        }
    }

    /**
     * Does nothing when both subject and body are empty. With no network, only the body is passed
     * to logger.saveRecord; the subject is dropped.
     */
    private void sendEmail(String subject, String body) {
        logger.setMethodName(96);
        double label_num = 1;
        try {
            if (AppUtils.hasText(subject) || AppUtils.hasText(body)) {
                if (AppUtils.isNetworkAvailable(context)) {
                    label_num = 2;
                    new MailSender(context, this, 0).sendMail(subject, body);
                } else {
                    label_num = 3;
                    logger.saveRecord(body);
                }
            }
        } catch (Exception ex) {
            logger.emailReport(label_num, ex);
        }
    }

    /**
     * Returns at once without a network or when the send_email resource flag is false. Otherwise
     * it sends two separate mails, one listing the error rows from the database and one with the
     * log files attached, and onResult deletes each source after its mail reports result 1.
     */
    private void sendErrorLogs() {
        logger.setMethodName(95);
        double label_num = 1;
        String title, body;

        try {
            boolean isSendEmail = resources.getBoolean(R.bool.send_email);
            if((!AppUtils.isNetworkAvailable(context)) || (!isSendEmail)){
                return;
            }

            label_num = 2;
            StringBuilder sb = new StringBuilder();
            String textSeparator = resources.getString(R.string.dbg_error_separator);

            title = String.format(resources.getString(R.string.dbg_title_err_email),
                    String.valueOf(Build.VERSION.SDK_INT), Build.VERSION.RELEASE);

            label_num = 3;
            ErrorDao dao = BabyLifeApp.getInstance().getDatabase().getKidAllEventDao();

            label_num = 4;
            for (IdLabel error : dao.getAll()) {
                // Each row is written as the separator formatted with its id, then its label, then
                // a blank line.
                sb.append(String.format(textSeparator, String.valueOf(error.getId())))
                        .append("\n").append(error.getLabel()).append("\n").append("\n");
            }

            label_num = 5;
            if (sb.length() > 0) {
                new MailSender(context, this, 2).sendMail(title, sb.toString());
            }

            label_num = 6;
            String path = context.getExternalFilesDir(null).getAbsolutePath() + "/log/";

            File f = new File(path);
            // Creates the log folder if it is missing. If the folder neither exists nor can be
            // made, there is nothing to attach.
            if (!(f.isDirectory() || f.mkdirs())) {
                return;
            }

            label_num = 8;
            List<String> attachments = new ArrayList<>();
            List<String> fileNames = new ArrayList<>();
            File[] files = f.listFiles();

            label_num = 9;
            // Only regular files are attached; subfolders are skipped.
            for (File inFile : files) {
                label_num = 10;
                if (inFile.isFile()) {
                    String filename = inFile.getName();
                    label_num = 11;
                    attachments.add(path + "/" + filename);
                    fileNames.add(filename);
                }
            }

            label_num = 12;
            if (attachments.size() > 0) {
                // The file name list is formatted through List.toString, so two files appear as
                // [a.txt, b.txt].
                body = String.format(getString(R.string.hide_switch_email_text), fileNames);
                label_num = 13;
                MailSender sender = new MailSender(context, this, 3);
                label_num = 14;
                sender.sendMailWithAttachments(getString(R.string.dbg_title_log_err_email), body, attachments);
            }
        } catch (Exception ex) {
            logger.emailReport(label_num, ex);
        }
    }

    /**
     * Seeds and fills the standards data through StandardsManager. It then stores whether module 2
     * can be accessed as the setting exists_mod_theme, with the value 1 or 0 from boolToInt.
     */
    private void updateThemeState() {
        double label_num = 1;
        try {
            SettingsDao dbHandler = database.getKidSleepDao();

            label_num = 2;
            StandardsManager standardsDao = new StandardsManager(context);
            standardsDao.seedStandards();

            label_num = 3;
            standardsDao.populateEventStandards();
            label_num = 4;
            standardsDao.getSwitchStandardsJson();

            label_num = 5;
            boolean isAppInstalled = configHelper.checkModuleAccess(2, false);
            LabeledValue theme_exist = new LabeledValue("exists_mod_theme", AppUtils.boolToInt(isAppInstalled));

            label_num = 6;
            dbHandler.insertSetting(theme_exist);
        } catch (Exception ex) {
            logger.reportError(97, label_num, ex);
        }
    }
}
