/*
 * On a broadcast, emails up to five log files from the FileLogger logs directory as attachments
 * and toasts how many were sent out of how many were found. Before listing, saveDbErrorsToFile
 * writes the database's stored errors to a log file and deletes them from the table. Each export
 * method builds its own scope to reach AppDatabase and Context. Failures are wrapped in
 * AppException with the step reached.
 */
package ru.NorneNia.BabyLife.App.core.secretkeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import c4.b_2;

import entities.ErrorData;
import entities.SleepLog;

import exceptions.AppException;

import f4.c_2;
import f4.d_2;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import k2.f_2;

import logging.MyLog;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;

import tools.EmailBuilder;

import util.FileLogger;

import w2.w_2;

public final class SecretKeySendFileLogsReceiver extends BroadcastReceiver {

    private final String tag = "SecretKeySendFileLogsReceiver";

    private final void sendLogFiles(final Context context) {
        // done and total stay 0 when there is no logs directory or it is empty, so the toast then
        // reads 0 of 0.
        int done = 0;
        int total = 0;
        double step = 1.0D;
        try {
            FileLogger fileLoger = new FileLogger(context);
            step = 2.0D;
            File dbDir = fileLoger.getLogsDir();

            if (dbDir != null) {
                step = 4.0D;
                // Runs before listFiles, so the file it writes is part of the listing.
                this.saveDbErrorsToFile();
                step = 5.0D;
                File[] allFiles = dbDir.listFiles();

                if (allFiles != null && allFiles.length != 0) {
                    total = allFiles.length;
                    step = 6.0D;
                    if (allFiles.length > 1) {
                        // Sorting with LastModifiedComparator only when there are at least two
                        // files, since a single file needs no order.
                        f_2.g(allFiles, new LastModifiedComparator());
                    }

                    // Keeps at most the first five entries. With 8 files, 5 are attached, done
                    // becomes 5 and total stays 8.
                    allFiles = Arrays.copyOf(allFiles, Math.min(allFiles.length, 5));
                    int elemsToSend = allFiles.length;
                    step = 8.0D;
                    EmailBuilder emailer = EmailBuilder.from(context).setSubject(context.getString(R.string.email_logs_subject)).setText(context.getString(R.string.email_logs_text));
                    step = 9.0D;
                    for (File item : allFiles) {
                        step = 10.0D;
                        // Attachments go through the content URI from the app's FileProvider
                        // authority, read from R.string.APP_FILE_PROVIDER, not through raw file
                        // paths.
                        emailer.addAttachment(FileProvider.getUriForFile(context, context.getString(R.string.APP_FILE_PROVIDER), item));
                    }

                    step = 11.0D;
                    emailer.send();
                    step = 12.0D;
                    for (int index = 0; index < allFiles.length; ++index) {
                        // deleteOnExit only marks each sent file for deletion when the process
                        // exits, not right away.
                        allFiles[index].deleteOnExit();
                    }

                    done = elemsToSend;
                }
            }

            Toast.makeText(context, "Отправлено: " + done + " из " + total, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            MyLog myLog = MyLog.INSTANCE;
            // Every failure, including an AppException from saveDbErrorsToFile, is wrapped again
            // with the send-logs code and rethrown unchecked.
            throw sneakyThrow(new AppException(this.tag, myLog.describe(myLog.getSendLogsCode()), e, step, false, 16, null));
        }
    }

    /**
     * Writes every error row to a log file and then deletes those rows by id, so the next export
     * does not repeat them. If saveErrors throws, no row is deleted.
     */
    public final void saveDbErrorsToFile() throws AppException {
        double step = 1.0D;

        try {
            x3.a_2 koinInstance = l4.a_2.a();
            String id = m4.a_2.a.b();
            d_2 qualifier = new d_2(w_2.b(BabyLifeApp.class));
            koinInstance.c().h(b_2.DEBUG, new ErrorsScopeLog(id, qualifier));
            // A fresh scope with a new id is created on each call.
            h4.a_2 scope = koinInstance.d().b(id, qualifier, null);
            c_2 qualif = f4.b_2.b("appDatabase");
            AppDatabase db = (AppDatabase) scope.c(w_2.b(AppDatabase.class), qualif, null);
            // Context is looked up by type alone, with no qualifier.
            Context context = (Context) scope.c(w_2.b(Context.class), null, null);
            step = 3.0D;
            FileLogger fileLoger = new FileLogger(context);
            step = 4.0D;
            List<ErrorData> allErrors = db.errorDataDao().getAllErrors();
            step = 5.0D;
            fileLoger.saveErrors(allErrors);
            step = 6.0D;

            for (ErrorData error : allErrors) {
                db.errorDataDao().deleteById(error.getId());
            }

        } catch (Exception e) {
            throw new AppException(this.tag, "saveDbErrorsToFile", e, step, false, 16, null);
        }
    }

    /**
     * Writes every sleep log row through FileLogger. Unlike saveDbErrorsToFile, it leaves the rows
     * in the database.
     */
    public final void saveDbSleepLogToFile() throws AppException {
        double step = 1.0D;

        try {
            x3.a_2 koinInstance = l4.a_2.a();
            String id = m4.a_2.a.b();
            d_2 qualifier = new d_2(w_2.b(BabyLifeApp.class));
            koinInstance.c().h(b_2.DEBUG, new SleepLogScopeLog(id, qualifier));
            h4.a_2 scope = koinInstance.d().b(id, qualifier, null);
            c_2 qualif = f4.b_2.b("appDatabase");
            AppDatabase db = (AppDatabase) scope.c(w_2.b(AppDatabase.class), qualif, null);
            Context context = (Context) scope.c(w_2.b(Context.class), null, null);
            step = 3.0D;
            FileLogger fileLoger = new FileLogger(context);
            step = 4.0D;
            List<SleepLog> allSleep = db.sleepLogDao().getAll();
            step = 5.0D;
            fileLoger.saveSleepLog(allSleep);
        } catch (Exception e) {
            throw new AppException(this.tag, "saveDbSleepLogToFile", e, step, false, 16, null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            // A null context skips sending and shows no toast.
            this.sendLogFiles(context);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
