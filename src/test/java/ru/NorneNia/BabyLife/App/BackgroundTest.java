/*
 * Robolectric tests that drive reminders, error mail, stored errors, debug logs and the crash
 * handler from the app's own entry points, with a local GreenMail SMTPS server on a free port
 * receiving whatever the app sends. setUp clears the AppState singleton, makes AsyncTask work run
 * inline, creates the server's keystore once and points the app at the server through system
 * properties; tearDown undoes each of these. Service starts that Robolectric records are replayed
 * by runStartedServices, and count reads a single integer from the app's database to check rows
 * after each step.
 */
package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.dbModels.EventSummary;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.receivers.ReceiverNotifications;
import ru.NorneNia.BabyLife.App.services.ServiceSettings;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.SettingsServiceStarter;

/** Reminders, error mail, stored errors and the crash log, from the app's own entry points. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BackgroundTest {

    private BabyLifeApp app;
    private AppDatabase db;
    private GreenMail mail;
    private AppState savedState;

    @Before
    public void setUp() throws Exception {
        app = (BabyLifeApp) RuntimeEnvironment.getApplication();
        Device.installSigningCertificate(app);
        db = app.getDatabase();
        // Each test is a fresh process: the app state made by an earlier test names its own folders.
        savedState = ReflectionHelpers.getStaticField(AppState.class, "instance");
        ReflectionHelpers.setStaticField(AppState.class, "instance", null);
        // Background tasks run on the calling thread, so their results are in place when the call
        // that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The local server speaks SMTP over SSL with its own certificate, which the client trusts.
        Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
        // Its certificate names 127.0.0.1, the host the app connects to and checks it against.
        File keystore = new File("target/smtp-127.0.0.1.p12");
        // The keystore is made once with the JDK's keytool and reused by later runs; waitFor makes
        // sure the file exists before GreenMail reads it.
        if (!keystore.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "smtp", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-keystore",
                    keystore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit")
                    .inheritIO().start().waitFor();
        }
        // GreenMail takes its TLS keystore from this property.
        System.setProperty("greenmail.tls.keystore.file", keystore.getAbsolutePath());
        int port;
        // Binding port 0 picks a free port; the socket is closed at once so the mail server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Authentication is off, so whatever login the app sends is accepted.
        mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        // The app's mail sending is pointed at the local server through these properties, which
        // tearDown clears.
        System.setProperty("babylife.smtp.host", "127.0.0.1");
        System.setProperty("babylife.smtp.port", String.valueOf(port));
        System.setProperty("babylife.smtp.strict", "false");
    }

    @After
    public void tearDown() {
        mail.stop();
        ReflectionHelpers.setStaticField(AppState.class, "instance", savedState);
        System.clearProperty("babylife.smtp.host");
        System.clearProperty("babylife.smtp.port");
        System.clearProperty("babylife.smtp.strict");
        // Drops the inline executor set in setUp.
        ShadowPausedAsyncTask.reset();
    }

    /** Runs the service with each start request the app made, as the system would. */
    private void runStartedServices() {
        Intent started;
        // Polls until no start request is left, so services started by a service run here are
        // picked up as well.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Each request runs on a fresh service with flags 0 and start id 1.
            Robolectric.buildService(ServiceSettings.class, started).create().startCommand(0, 1);
        }
    }

    private int count(String sql) {
        // The cursor is closed by try-with-resources; the query must return at least one row for
        // moveToFirst and getInt to succeed.
        try (Cursor c = db.query(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void sleepWithRemindersSchedulesAlarmThatPostsNotification() {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Lets the app schedule exact alarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        long now = System.currentTimeMillis();
        // The kid is 90 days old: 90L * 24 * 3600 * 1000 = 7,776,000,000 ms.
        int kid = (int) db.getPropertyTypeAttrDao().insert(new EventEntry("Anna", now - 90L * 24 * 3600 * 1000, 1));
        // An entry for the kid that started 300,000 ms (five minutes) ago, with 0L as its next
        // value.
        db.getSettingDao().insertMeasurement(new EventSummary(kid, 1, now - 5 * 60 * 1000, 0L, ""));
        // Turns reminders on before the service runs, so the service sees the switch set.
        db.getKidSleepDao().insertSetting(new LabeledValue("switch_notification", 1));

        // Type 4 is the start check and type 5 is what the notification switch requests; both are
        // queued here and then run in that order.
        new SettingsServiceStarter(app).startSettingsService(4);
        new SettingsServiceStarter(app).startSettingsService(5);
        runStartedServices();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull("a reminder alarm is scheduled", alarm);
        assertEquals(1, count("select count(*) from alarms"));
        // The alarm is not waited for: its saved intent goes straight to the receiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new ReceiverNotifications().onReceive(app, fired);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The receiver marks the alarm row as notified.
        assertEquals(1, count("select count(*) from alarms where alarm_notif = 1"));
    }

    @Test
    public void notificationSwitchSavesAndReschedules() {
        ErrorReporter keys = new ErrorReporter(app);
        Intent intent = new Intent(app, ActivityNoTabs.class);
        intent.putExtra(keys.resolveText(2), 43);
        ActivityController<ActivityNoTabs> screen = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup();
        // The click saves the switch and asks for the service with type 5 under the key
        // resolveText(47).
        screen.get().findViewById(R.id.notification_enable_id).performClick();

        assertEquals(1, db.getKidSleepDao().getIntSetting("switch_notification"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceSettings.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes a missing type fail.
        assertEquals(5, started.getIntExtra(keys.resolveText(47), 0));

        screen.get().findViewById(R.id.notification_button_setting_id).performClick();
        // The settings button opens the system's notification channel settings.
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", shadowOf(screen.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void startCheckSeedsStandardsAndRecordsMissingThemeModule() {
        // Only the type 4 start check runs here.
        new SettingsServiceStarter(app).startSettingsService(4);
        runStartedServices();

        assertTrue(count("select count(*) from standards") > 0);
        assertEquals(1, count("select count(*) from settings where setting_name = 'exists_mod_theme' and value_int = 0"));
    }

    @Test
    public void errorReportArrivesAtMailServer() throws Exception {
        ErrorReporter reporter = new ErrorReporter(app);
        // The number given to emailReport shows up in the mail's subject.
        reporter.emailReport(3.5, new IllegalStateException("mail-me"));
        runStartedServices();
        // Waits up to 10 s for one message to arrive.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage received = mail.getReceivedMessages()[0];
        assertTrue(received.getSubject().contains("3.5"));
        assertTrue(GreenMailUtil.getBody(received).contains("mail-me"));
    }

    @Test
    public void offlineReportIsStoredThenSentByTypeTwo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline; the online info is kept so it can be put back.
        shadowOf(cm).setActiveNetworkInfo(null);
        new ErrorReporter(app).emailReport(4.5, new IllegalStateException("kept-offline"));
        runStartedServices();
        // Nothing was mailed, and the report went into the errors table instead.
        assertEquals(0, mail.getReceivedMessages().length);
        assertTrue(count("select count(*) from errors") > 0);

        shadowOf(cm).setActiveNetworkInfo(online);
        // Type 2 work sends the stored reports.
        new SettingsServiceStarter(app).startSettingsService(2);
        runStartedServices();
        // Runs the work that the sending posted to the main thread.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(mail.waitForIncomingEmail(10000, 1));
        assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[0]).contains("kept-offline"));
        // The table is emptied once its rows have been sent.
        assertEquals(0, count("select count(*) from errors"));
    }

    @Test
    public void debugLogsAreWrittenThenMailedAndCleared() throws Exception {
        // Opens the main screen first, as a normal start would, before logging is switched on.
        Robolectric.buildActivity(ActivityMainApp.class).setup();
        db.getKidSleepDao().insertSetting(new LabeledValue("switch_logs", 1));
        // writeDailyLog fills %1$s in the path; the check below expects exactly one file in the
        // log folder.
        ErrorReporter.writeDailyLog("/log/forum_%1$s.log", "logged-line");
        File folder = new File(app.getExternalFilesDir(null), "log");
        assertEquals(1, folder.listFiles().length);

        Intent intent = new Intent(app, ActivityNoTabs.class);
        intent.putExtra(new ErrorReporter(app).resolveText(2), 29);
        ActivityController<ActivityNoTabs> screen = Robolectric.buildActivity(ActivityNoTabs.class, intent).setup();
        // Sending the log mails the files, then deletes them and turns switch_logs off.
        screen.get().findViewById(R.id.hide_setting_button_send_log).performClick();
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        // Lets the main-thread work after the send finish before the folder and the setting are
        // checked.
        Screen.settle();

        assertTrue(GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]).contains("logged-line"));
        assertEquals(0, folder.listFiles().length);
        assertEquals(0, db.getKidSleepDao().getIntSetting("switch_logs"));
    }

    @Test
    public void crashHandlerWritesLogAndCallsPrevious() throws Exception {
        // A process that opened no screen (a reminder, a widget or the service): no AppState yet.
        List<Throwable> passedOn = new ArrayList<>();
        // The collector is set as the default handler before the CrashReportHandler is built, and
        // the assertion checks that the crash reaches it unchanged.
        Thread.UncaughtExceptionHandler previous = (t, e) -> passedOn.add(e);
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(previous);
        try {
            RuntimeException crash = new RuntimeException("crash-here");
            new CrashReportHandler("header\n").uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, passedOn.get(0));
        } finally {
            // Puts back the default handler that was in place before the test.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
        File[] logs = new File(app.getExternalFilesDir(null), "log").listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        // Crash logs are named with the prefix "err-".
        assertTrue(logs[0].getName().startsWith("err-"));

        // The next start's type 2 work mails it.
        Robolectric.buildActivity(ActivityMainApp.class).setup();
        // Starting the main screen requested type 2 work; running it mails the crash log written
        // above.
        runStartedServices();
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        Screen.settle();
        assertTrue(GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]).contains("crash-here"));
    }
}
