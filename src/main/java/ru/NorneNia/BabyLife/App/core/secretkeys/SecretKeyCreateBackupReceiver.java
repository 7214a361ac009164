/*
 * On a broadcast, copies the db_kids database file into a timestamped file in the app's external
 * files directory. It then shows a toast telling whether the copy worked. Companion.backupDatabase
 * returns false when no external directory exists or it cannot be created, and true after the
 * channel copy. The step value records how far it got, and any exception is rethrown unchecked as
 * an ErrorCodeException carrying that step.
 */
package ru.NorneNia.BabyLife.App.core.secretkeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import exceptions.ErrorCodeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import logging.MyLog;

import ru.NorneNia.BabyLife.App.R;

import util.DateUtils;

public final class SecretKeyCreateBackupReceiver extends BroadcastReceiver {
    public static final Companion companion = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context skips the backup and the toast.
        if (context != null) {
            Companion backupHelper = companion;
            File databasePath = context.getDatabasePath("db_kids");
            boolean success = backupHelper.backupDatabase(context, databasePath);
            Toast.makeText(context, context.getString(success ? R.string.secret_code_backup_success : R.string.secret_code_backup_fail), Toast.LENGTH_LONG).show();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final boolean backupDatabase(Context context, File dbFile) {
            // Raised before each stage so that a failure reports where it stopped, for example 8.0
            // if the transfer itself throws.
            double step = 2.0D;

            try {
                context.getDatabasePath("db_kids");
                step = 3.0D;
                String outPath = null;
                File externalFilesDir = context.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    outPath = externalFilesDir.getAbsolutePath();
                }

                // A null external directory skips the copy and returns false.
                if (outPath != null) {
                    step = 4.0D;
                    Object[] formatArgs = new Object[]{DateUtils.formatDate(DateUtils.INSTANCE, 0L, "yyyyMMdd_HHmm", false, 5, null)};
                    // The name is bd_ followed by the yyyyMMdd_HHmm stamp and .bd. Two backups
                    // within one minute share a name, so the second overwrites the first.
                    String format = "bd_%1$s.bd";
                    String fileName = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
                    step = 5.0D;
                    File path = new File(outPath);
                    // mkdirs returns false when the directory already exists, so the exists check
                    // keeps that case from counting as failure.
                    if (!path.mkdirs() && !path.exists()) {
                        return false;
                    }

                    step = 6.0D;
                    File file = new File(outPath, fileName);
                    step = 7.0D;
                    // Try-with-resources closes both channels even when the transfer throws. An
                    // exception from opening dbFile reaches the outer catch.
                    try (FileChannel src = (new FileInputStream(dbFile)).getChannel();
                         FileChannel dst = (new FileOutputStream(file)).getChannel()) {
                        step = 8.0D;
                        dst.transferFrom(src, 0L, src.size());
                        step = 9.0D;
                    }
                    return true;
                }
            } catch (Exception e) {
                MyLog myLog = MyLog.INSTANCE;
                String myTag = "SecretKeyCreateBackupReceiver";
                // sneakyThrow lets the ErrorCodeException leave this method without a throws
                // clause.
                throw sneakyThrow(new ErrorCodeException(myTag, myLog.getBackupCode(), e, step));
            }

            return false;
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
