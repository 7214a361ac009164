/*
 * Application subclass that runs first in the process. It publishes itself as a static singleton
 * and builds the Room database "db_kids" with a prepopulate callback and a chain of migrations. It
 * then assembles a multi-line system info text with the app name, version, version code, Android
 * release and SDK level. Finally it asks the widgets to refresh and installs a default
 * uncaught-exception handler that uses that text as the header of each crash report.
 */
package ru.NorneNia.BabyLife.App;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.widgets.WidgetApp;

public final class BabyLifeApp extends Application {
    private AppDatabase database;
    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    public static BabyLifeApp instance;

    private String systemInfo = "";
    private String appVersion = "";
    private String versionCodeText = "";

    private int versionCode = -1;

    public static BabyLifeApp getInstance() {
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    public void setVersionCode(int value) {
        versionCode = value;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getSystemInfo() {
        return systemInfo + "\n";
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getVersionCodeText() {
        return versionCodeText;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.P)
    public void onCreate() {
        super.onCreate();

        instance = this;

        RoomDatabase.Builder<AppDatabase> bBldr = Room.databaseBuilder(this, AppDatabase.class, "db_kids");

        bBldr.addCallback(AppDatabase.PREPOPULATE_CALLBACK);
        // With this, Room does not throw when queries run on the main thread, so DAO calls from UI
        // code work directly.
        bBldr.allowMainThreadQueries();

        // Room links these by their start and end versions, so an upgrade from version 1 runs
        // every one of them in order. 12_14 and 16_18 each cover two versions in one step.
        bBldr.addMigrations(AppDatabase.MIGRATION_1_2);
        bBldr.addMigrations(AppDatabase.MIGRATION_2_3);
        bBldr.addMigrations(AppDatabase.MIGRATION_3_4);
        bBldr.addMigrations(AppDatabase.MIGRATION_4_5);
        bBldr.addMigrations(AppDatabase.MIGRATION_5_6);
        bBldr.addMigrations(AppDatabase.MIGRATION_6_7);
        bBldr.addMigrations(AppDatabase.MIGRATION_7_8);
        bBldr.addMigrations(AppDatabase.MIGRATION_8_9);
        bBldr.addMigrations(AppDatabase.MIGRATION_9_10);
        bBldr.addMigrations(AppDatabase.MIGRATION_10_11);
        bBldr.addMigrations(AppDatabase.MIGRATION_11_12);
        bBldr.addMigrations(AppDatabase.MIGRATION_12_14);
        bBldr.addMigrations(AppDatabase.MIGRATION_14_15);
        bBldr.addMigrations(AppDatabase.MIGRATION_15_16);
        bBldr.addMigrations(AppDatabase.MIGRATION_16_18);

        database = bBldr.build();

        String appDefaultName = getString(R.string.app_name);
        String daVrsApp = getString(R.string.app_date_update);
        String dbgVersionApp = getString(R.string.dbg_version_app);
        String dbgVersionCod = getString(R.string.dbg_version_cod);
        // Holds the raw format string at first and stays unformatted if package info can't be
        // read.
        versionCodeText = getString(R.string.dbg_version_cod_text);
        String dbgVersionAndroid = getString(R.string.dbg_version_android);

        StringBuilder sbSystemInfo = new StringBuilder();

        PackageInfo pi = null;

        // A failure to read this app's own package info is ignored, and the version lines are then
        // left out of systemInfo.
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception ignored) {
        }

        sbSystemInfo.append(appDefaultName).append(".\n");


        if (pi != null) {

            String versionText = String.format(dbgVersionApp, pi.versionName, daVrsApp);
            appVersion = pi.versionName;

            sbSystemInfo.append(versionText).append("\n");

            int vc = 0;
            // getLongVersionCode is used from Android 9; its long is cast to int, which keeps only
            // the low 32 bits.
            if (AppUtils.isAndroid9OrLater()) {
                vc = (int) pi.getLongVersionCode();
            } else {
                vc = pi.versionCode;
            }

            versionCodeText = String.format(versionCodeText, String.valueOf(vc), String.valueOf(18));
            sbSystemInfo.append(String.format(dbgVersionCod, versionCodeText)).append("\n");
        }

        // The Android release and SDK level are always appended, so systemInfo ends with a newline
        // even when package info failed. getSystemInfo adds one more newline.
        systemInfo = sbSystemInfo.append(String.format(dbgVersionAndroid, Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT))).append("\n").toString();

        WidgetApp.requestUpdate(this);

        // Installed last so the header carries the finished systemInfo. The new handler captures
        // the previous default and passes crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(systemInfo));
    }



}
