/*
 * Writes a text report of each uncaught exception to a per-day file in the app's external log
 * folder, then hands the exception to the handler that was the default when this one was built.
 * Each report holds a separator line, the header given at construction and the current time, then
 * the exception class, message and stack frames. Both the constructor and uncaughtException reach
 * the folder through BabyLifeApp.getInstance, so that Application must already be created.
 */
package ru.NorneNia.BabyLife.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import ru.NorneNia.BabyLife.App.ui.AppUtils;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    private String header = "";
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReportHandler(String header) {
        this.header = header;
        // Captured before this handler replaces it, so crashes still reach it after logging.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        File logFolder;

        // The app's log folder comes from the Application, so it is known in a process that opened
        // no screen. Any failure is ignored.
        try {
            String externalPath = BabyLifeApp.getInstance().getExternalFilesDir(null).getAbsolutePath();
            logFolder = new File(externalPath + "/log/");
            if (!logFolder.isDirectory()) {
                logFolder.mkdirs();
            }
        } catch (Exception e) {}

    }

    @Override
    public void uncaughtException(Thread t, Throwable throwable) {

        StackTraceElement[] arr = throwable.getStackTrace();
        StringBuilder report = new StringBuilder();

        report.append("--------------------------------------------\n");
        report.append(header);
        report.append(AppUtils.formatCurrentDate("dd.MM.yyyy HH:mm")).append("\n");

        report.append(throwable.getClass().getName()).append(": ");
        // getMessage may return null, which appends the text "null".
        report.append(throwable.getMessage()).append("\n");

        for (StackTraceElement anArr : arr) {
            report.append("\n");
            report.append(anArr.toString());
        }

        report.append("\n");

        File externalDir = BabyLifeApp.getInstance().getExternalFilesDir(null);
        String logPath = externalDir != null ? externalDir.getAbsolutePath() + "/log/" : null;
        String date = AppUtils.formatCurrentDate("dd.MM.yyyy");

        // One file per day, named "err-" followed by the date in dd.MM.yyyy.
        String fileName = String.format("err-%s", date);
        FileWriter writer = null;

            File logFolder = logPath != null ? new File(logPath) : null;
            // Writing is skipped when storage is unavailable or the folder can't be created, but
            // the crash is still passed on below.
            if (logFolder != null && (logFolder.isDirectory() || logFolder.mkdirs())) {
                try {

                    File logFile = new File(logPath, fileName);

                    // Append mode, so several crashes on the same day collect in one file, each
                    // starting with the separator line.
                    writer = new FileWriter(logFile, true);
                    writer.write(report.toString());

                } catch (IOException ignored) {
                } finally {
                    if (writer != null)
                        try {
                            writer.close();
                        } catch (IOException exc) {

                        }
                }
            }

        // Runs whether or not the report was written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, throwable);
        }

    }
}
