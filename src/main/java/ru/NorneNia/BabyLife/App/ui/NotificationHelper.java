/*
 * Builds and posts the app's notifications and a foreground service's ongoing notification, on top
 * of a channel whose id, name, description and group are kept in fields. The constructor loads the
 * low-importance channel from resources and registers it on Android 8+. useMainChannel swaps those
 * fields for the main channel and registers it with high importance, and showNotification and
 * startForegroundNotification build on whichever channel was loaded last.
 * startForegroundNotification only posts after setService. Each method records a method code and a
 * step number on the ErrorReporter and rethrows any failure as a RuntimeException built by
 * describeError from that step.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;

/**
 * Управление уведомлениями.
 */
public class NotificationHelper {

    // ===== ПОЛЯ =====
    private String title = "";
    /**
     * Title and ticker are set from the app name whenever a channel config is loaded and are used
     * by showNotification; the foreground notification reads its ticker from resources directly.
     */
    private String ticker = "";
    /**
     * Fixed request code of the foreground PendingIntent and the id passed to startForeground, so
     * the service notification always occupies id 1000.
     */
    private int requestCode = 1000;
    /**
     * Empty until loadChannelConfig runs in the constructor; after that they hold the last channel
     * loaded from resources.
     */
    private String channelId = "";
    private String channelName = "";
    private String channelDescription = "";
    private String channelGroup = "";
    /**
     * Null until setService; while null, startForegroundNotification builds its notification but
     * does not post it.
     */
    private Service service = null;

    private Context context;
    private Resources resources;

    private ErrorReporter errors;


    // ===== СОЗДАНИЕ =====
    public NotificationHelper(Context context) {
        // Order matters: resources and the ErrorReporter must exist before loadChannelConfig,
        // which uses both.
        this.context = context;
        this.resources = context.getResources();
        this.errors = new ErrorReporter(context);
        this.errors.setClassName(100);
        this.errors.setMethodName(0);

        // Загружаем конфигурацию канала
        loadChannelConfig();
    }


    // ===== СОЗДАНИЕ КАНАЛА (ANDROID 8+) =====
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(int priority) {

        errors.setMethodName(101);
        // s is the step number handed to describeError, so a failure reports the last step
        // reached.
        double s = 1;

        try {
            // Channels exist only on Android 8+; on older versions this method does nothing.
            if (AppUtils.isAndroid8OrLater()) {

                // Получаем NotificationManager
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                s = 2;

                if (notificationManager != null) {

                    // Создаём группу каналов
                    NotificationChannelGroup mChannelGroup = new NotificationChannelGroup(channelGroup, resources.getString(R.string.app_name));
                    // Registers the group named after the app; the channel below is attached to it
                    // by id through setGroup.
                    notificationManager.createNotificationChannelGroup(mChannelGroup);

                    // Запрашиваем текущий канал (результат не используется)
                    s = 3;
                    notificationManager.getNotificationChannel(channelId);

                    s = 4;
                    // priority is a NotificationManager importance constant: the constructor
                    // passes IMPORTANCE_MIN and useMainChannel IMPORTANCE_HIGH.
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, priority);

                    // Настраиваем вибрацию и свет в зависимости от приоритета
                    if (priority == NotificationManager.IMPORTANCE_HIGH) {
                        // Высокий приоритет: с вибрацией и светом
                        channel.enableVibration(true);
                        channel.enableLights(true);
                    } else {
                        // Иначе: без звука, вибрации и света
                        channel.enableVibration(false);
                        channel.enableLights(false);
                        // Any importance other than IMPORTANCE_HIGH gets a silent channel, since a
                        // null sound removes the default one.
                        channel.setSound(null, null);
                    }

                    // Устанавливаем описание и группу
                    s = 5;
                    channel.setDescription(channelDescription);
                    channel.setGroup(channelGroup);

                    // Создаём канал
                    s = 6;
                    // When the id is already registered, the platform keeps that channel's
                    // existing sound and vibration, so changes to those settings reach only a
                    // newly created id.
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Exception e) {
            // Wraps the failure with the step reached; the callers in this class catch it and wrap
            // it once more with their own step.
            throw new RuntimeException(errors.describeError(s, e));
        }
    }


    // ===== ЗАГРУЗКА КОНФИГУРАЦИИ КАНАЛА =====
    @TargetApi(Build.VERSION_CODES.O)
    private void loadChannelConfig() {

        errors.setMethodName(1);
        double s = 1;

        try {
            // Загружаем настройки канала из ресурсов
            channelId = resources.getString(R.string.channel);
            channelName = resources.getString(R.string.channel_name);
            channelDescription = resources.getString(R.string.channel_description);
            channelGroup = resources.getString(R.string.channel_group);

            // Создаём канал минимальной важности
            createChannel(NotificationManager.IMPORTANCE_MIN);

            // Настраиваем заголовок и тикер
            s = 2;
            this.title = resources.getString(R.string.app_name);
            this.ticker = resources.getString(R.string.app_name);

        } catch (Exception e) {
            throw new RuntimeException(errors.describeError(s, e));
        }
    }


    // ===== ЗАГРУЗКА КОНФИГУРАЦИИ ДЛЯ ОСНОВНОГО КАНАЛА =====
    @TargetApi(Build.VERSION_CODES.O)
    public void useMainChannel() {

        double s = 1;

        try {
            // Загружаем настройки основного канала из ресурсов
            channelId = resources.getString(R.string.main_channel);
            channelName = resources.getString(R.string.main_channel_name);
            channelDescription = resources.getString(R.string.main_channel_description);
            channelGroup = resources.getString(R.string.main_channel_group);

            // Создаём высокоприоритетный канал
            createChannel(NotificationManager.IMPORTANCE_HIGH);

            // Настраиваем заголовок и тикер
            s = 2;
            this.title = resources.getString(R.string.app_name);
            this.ticker = resources.getString(R.string.app_name);

        } catch (Exception e) {
            // The method code is set only on failure, just before describeError reads it.
            errors.setMethodName(230);
            throw new RuntimeException(errors.describeError(s, e));
        }
    }


    // ===== УСТАНОВКА СЕРВИСА =====
    public void setService(Service service) {
        // Must be called before startForegroundNotification for the foreground notification to be
        // posted.
        this.service = service;
    }


    // ===== ПОКАЗ УВЕДОМЛЕНИЯ =====
    @TargetApi(Build.VERSION_CODES.O)
    public void showNotification(String text, int notificationId) {

        errors.setMethodName(231);
        // Step numbers here start at 2 and skip values; they only need to differ so describeError
        // can tell where the failure happened.
        double s = 2;

        try {
            // Определяем, нужна ли отдельная группа уведомлений (Android 7.x)
            boolean needMyNotification = false;
            // True only on Android 7.x: 7 or later but below 8.
            if (AppUtils.isAndroid7OrLater() && !AppUtils.isAndroid8OrLater()) {
                needMyNotification = true;
            }

            // Получаем NotificationManager
            s = 4;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            // Создаём Intent для открытия главной активности при нажатии
            s = 5;
            Intent notificationIntent = new Intent(context, ActivityMainApp.class);
            s = 6;
            // notificationId doubles as the request code, so each id gets its own PendingIntent;
            // FLAG_CANCEL_CURRENT drops any earlier one for that id and FLAG_IMMUTABLE keeps it
            // from being modified.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Для Android 7.x создаём группу уведомлений
            if (needMyNotification) {
                s = 8;
                // On 7.x a summary notification gathers the app's notifications under the app-name
                // group key.
                NotificationCompat.Builder groupBuilder = new NotificationCompat.Builder(context);
                groupBuilder.setSubText((CharSequence) resources.getString(R.string.notification_group));
                groupBuilder.setGroup(resources.getString(R.string.app_name));
                groupBuilder.setAutoCancel(true);
                groupBuilder.setGroupSummary(true);

                s = 9;
                if (AppUtils.isAndroid5OrLater()) {
                    groupBuilder.setSmallIcon(R.drawable.ic_transparent);
                } else {
                    groupBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
                }

                s = 10;
                Notification group = groupBuilder.build();

                s = 11;
                if (notificationManager != null) {
                    // The summary always uses id -100, so each call replaces the same summary
                    // instead of adding another.
                    notificationManager.notify(-100, group);
                }
            }

            // Создаём основное уведомление
            s = 12;
            Notification notification;

            // Android 8+ needs the channel id, so this branch relies on the channel loaded by the
            // constructor or useMainChannel.
            if (AppUtils.isAndroid8OrLater()) {
                // Android 8+ использует Notification.Builder с каналом
                s = 13;
                // setOnlyAlertOnce keeps a repost under the same id from alerting again, and
                // GROUP_ALERT_SUMMARY lets only a group summary alert.
                Notification.Builder builder = new Notification.Builder(context, channelId)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setStyle(new Notification.BigTextStyle().bigText(text))
                        .setTicker(ticker)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round))
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_transparent)
                        .setChannelId(channelId)
                        .setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);

                s = 14;
                notification = builder.build();

            } else {
                // Более ранние версии используют NotificationCompat.Builder
                s = 15;
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(title);
                builder.setContentText((CharSequence) text);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(text);
                builder.setStyle(style);
                builder.setTicker(ticker);
                builder.setOnlyAlertOnce(true);
                builder.setContentIntent(contentIntent);
                builder.setWhen(System.currentTimeMillis());
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round));
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_ALL);

                s = 16;
                // Below Android 5 the launcher icon serves as small icon instead of the
                // transparent drawable.
                if (AppUtils.isAndroid5OrLater()) {
                    builder.setSmallIcon(R.drawable.ic_transparent);
                } else {
                    builder.setSmallIcon(R.mipmap.ic_launcher_round);
                }

                // Joins the summary posted above by using the same group key.
                if (needMyNotification) {
                    s = 17;
                    builder.setGroup(resources.getString(R.string.app_name));
                }

                s = 18;
                notification = builder.build();
            }

            // Показываем уведомление
            s = 19;
            if (notificationManager != null) {
                // Posting with an id already shown replaces that notification.
                notificationManager.notify(notificationId, notification);
            }

        } catch (Exception e) {
            throw new RuntimeException(errors.describeError(s, e));
        }
    }


    // ===== УВЕДОМЛЕНИЕ ДЛЯ ФОНОВОГО СЕРВИСА =====
    @TargetApi(Build.VERSION_CODES.O)
    public void startForegroundNotification() {

        errors.setMethodName(103);
        double s = 1;

        try {
            // The foreground notification shows fixed texts from resources, not the title and
            // ticker fields.
            String channelSettingsTitle = context.getString(R.string.channel_settings_title);
            String channelSettingsText = context.getString(R.string.channel_settings_text);

            s = 3;
            Notification notification = null;
            // The empty Intent names no activity of the app.
            Intent notificationIntent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            s = 4;
            // Uses the current channelId, which is the low-importance channel unless
            // useMainChannel was called.
            if (AppUtils.isAndroid8OrLater()) {
                s = 5;
                Notification.Builder builder = new Notification.Builder(context, channelId)
                        .setContentTitle(channelSettingsTitle)
                        .setContentText(channelSettingsText)
                        .setTicker(resources.getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_transparent)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher_round))
                        .setContentIntent(contentIntent)
                        .setChannelId(channelId)
                        .setStyle(new Notification.BigTextStyle().bigText(channelSettingsText));

                s = 6;
                builder.setWhen(System.currentTimeMillis());

                s = 7;
                // Sound and vibration are cleared on the notification itself.
                builder.setSound(null).setVibrate(null);

                s = 8;
                notification = builder.build();

            } else {
                s = 9;
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(channelSettingsTitle);
                builder.setContentText((CharSequence) channelSettingsText);
                builder.setTicker(resources.getString(R.string.app_name));
                // Marked ongoing and not auto-cancelled, so tapping it does not remove it.
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                builder.setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher_round));
                builder.setContentIntent(contentIntent);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(channelSettingsText);
                builder.setStyle(style);

                s = 10;
                builder.setWhen(System.currentTimeMillis());

                s = 11;
                if (AppUtils.isAndroid5OrLater()) {
                    builder.setSmallIcon(R.drawable.ic_transparent);
                } else {
                    builder.setSmallIcon(R.mipmap.ic_launcher_round);
                }

                s = 12;
                builder.setSound((Uri) null);
                builder.setVibrate((long[]) null);

                s = 13;
                notification = builder.build();
            }

            s = 14;
            // Without a service set through setService the built notification is discarded.
            if (notification != null && service != null) {
                // Uses requestCode as the notification id, so a second call replaces the same
                // foreground notification.
                service.startForeground(requestCode, notification);
            }

        } catch (Exception e) {
            throw new RuntimeException(errors.describeError(s, e));
        }
    }

}
