/*
 * Supplies the app's diagnostics: readable class and method labels, error messages, log entries
 * and emailed error reports. The constructor loads the error template and hashes the app's signing
 * certificate. resolveText then takes an encoded entry from StringTable and reverses a
 * per-character shift keyed by that hash, so every label depends on the signature. setClassName,
 * setMethodName and setDetails fill the state that describeError and buildErrorReport format.
 * emailReport, sendEmail, log and saveRecord send reports on to email, analytics, log files or the
 * database.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;

import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.analytics.AnalyticsLogger;
import ru.NorneNia.BabyLife.App.dao.ErrorDao;
import ru.NorneNia.BabyLife.App.dbModels.IdLabel;

public class ErrorReporter {
    /**
     * Cached length of alphabet, used to wrap negative shifts in decodeText.
     */
    private int alphabetLength;
    private String alphabet;
    /**
     * Key for decodeText, so every resolved label depends on the signing certificate.
     */
    private String signatureHash;
    /**
     * A format string with three slots: the location or error code, the step and parameter text,
     * and the exception text.
     */
    private String errorTemplate;
    private String className;
    private String methodName;
    private String details;
    private Context mContext;

    public ErrorReporter(Context context) {
        alphabetLength = 0;
        alphabet = "";
        signatureHash = "";
        errorTemplate = "";
        className = "";
        methodName = "";
        details = "";
        // The class label starts empty here and is later set through setClassName, as Crypto does.
        init(context, "");
    }

    public ErrorReporter(Context context, String className) {
        alphabetLength = 0;
        alphabet = "";
        signatureHash = "";
        errorTemplate = "";
        this.className = "";
        methodName = "";
        details = "";
        init(context, className);
    }

    /**
     * Runs from both constructors and must succeed before resolveText can work, because decodeText
     * needs both alphabet and signatureHash.
     */
    @TargetApi(28)
    private void init(Context context, String className) {
        // lineNumber marks the last reached step and is reported if an exception occurs
        double lineNumber = 1;
        mContext = context;
        this.className = className;
        // The template is loaded before the try so the catch can use it. If this line itself
        // throws, that exception escapes unwrapped.
        errorTemplate = context.getResources().getString(R.string.dbg_throw_text);

        try {
            alphabet = " !#$%&'(,-./01678;<=>?@ABCDEFGHIJKLM)*+NOPQRSTUVWXYZ[]^_`abcdefghijklmnopqrstuvwxyz{|\"}~АБВГДЕЖЗИЙК2345ЛМН\\ОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдежзийклмнопрстуфхцчшщъ9:ыьэюя№";
            alphabetLength = alphabet.length();
            lineNumber = 2;
            Signature[] signatures;
            // Android 9 and later read signers from signingInfo, and older releases from the
            // signatures array. Each is requested with the flag that fills that field.
            if (AppUtils.isAndroid9OrLater()) {
                lineNumber = 3;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            } else {
                lineNumber = 4;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }

            // With several signers, each pass overwrites signatureHash, so only the last signer's
            // hash is kept.
            for (Signature signature : signatures) {
                lineNumber = 5;
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // The 20-byte SHA-1 digest becomes 28 Base64 characters. trim drops the newline
                // that Base64.DEFAULT appends, so the newline does not become a key character.
                signatureHash = new String(Base64.encode(md.digest(), Base64.DEFAULT)).trim();
            }
        } catch (Exception e) {
            // Setup failures use the fixed code 001 instead of class and method labels, because
            // labels cannot be resolved without the hash.
            throw new RuntimeException(String.format(errorTemplate, "001", String.valueOf(lineNumber), e.toString()));
        }
        return;
    }

    /**
     * Appends message to a dated file under AppState's external path, but only when the
     * switch_logs setting is 1. fileTemplate gets the yyyyMMdd date as its first argument; for
     * example, "%1$s.log" gives the eight date digits followed by .log. Every failure is
     * swallowed.
     */
    public static void writeDailyLog(String fileTemplate, String message) {
        try {
            int logsSetting = BabyLifeApp.getInstance().getDatabase().getKidSleepDao().getIntSetting("switch_logs");
            if (logsSetting != 1) {
                return;
            }

            String logDirectory = AppState.getExternalPath();
            String fileName = String.format(fileTemplate, AppUtils.formatCurrentDate("yyyyMMdd"));
            File logFolder = new File(logDirectory);
            // mkdirs returns false when the folder already exists, so exists is checked as well.
            // The method stops only when the folder is still missing.
            if (!logFolder.mkdirs() && !logFolder.exists()) {
                return;
            }

            File logFile = new File(logDirectory, fileName);
            FileWriter writer = null;
            try {
                writer = new FileWriter(logFile, true);
                writer.write(message);
            } catch (IOException e) {
            } finally {
                // close can throw IOException. The outer catch absorbs it, so logging never passes
                // an error to the caller.
                if (writer != null) {
                    writer.close();
                }
            }
        } catch (Exception e) {
        }
    }

    // Reverses a character shift over the alphabet, keyed by the repeated signature hash
    private String decodeText(String encodedText) {
        double lineNumber = 1;

        try {
            if (TextUtils.isEmpty(encodedText)) {
                return "";
            }

            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(signatureHash);
            int requiredLength = encodedText.length();

            lineNumber = 2;
            // Repeats the hash until the key is at least as long as the text. For example, a
            // 28-character hash and 60-character text give an 84-character key, of which only the
            // first 60 characters are used.
            for (int keyLength = signatureHash.length(); keyLength < requiredLength; keyLength = keyBuilder.toString().length()) {
                lineNumber = 3;
                keyBuilder.append(signatureHash);
            }

            String key = keyBuilder.toString();
            lineNumber = 4;
            StringBuilder result = new StringBuilder();
            int index = 0;

            while (index < requiredLength) {
                lineNumber = 5;
                String keyChar = key.substring(index, index + 1);
                lineNumber = 6;
                int keyCharIndex = alphabet.indexOf(keyChar);

                lineNumber = 7;
                String textChar = encodedText.substring(index, index + 1);
                lineNumber = 8;
                // The output index is the text character's index minus the key character's index.
                // With an alphabet of length N, text index 3 and key index 10 give -7, which wraps
                // to N-7. A character missing from alphabet gives -1 from indexOf, and the
                // out-of-range substring that follows is reported as code 003 at step 9.
                int shift = alphabet.indexOf(textChar) - keyCharIndex;

                if (shift < 0) {
                    shift += alphabetLength;
                }

                lineNumber = 9;
                result.append(alphabet.substring(shift, shift + 1));
                index++;
            }

            return result.toString();
        } catch (Exception e) {
            throw new RuntimeException(String.format(errorTemplate, "003", String.valueOf(lineNumber), e.toString()));
        }
    }

    /**
     * Builds the message that callers wrap in RuntimeException: the className.methodName location,
     * the step i followed by details after "; " when details are set, and the exception text. For
     * example, i=2 with details "p0=5" gives "2.0; p0=5".
     */
    public String describeError(double i, Exception e) {
        String parameterInfo = "";
        if (AppUtils.hasText(details)) {
            parameterInfo = i + "; " + details;
        } else {
            parameterInfo = String.valueOf(i);
        }
        
        return String.format(errorTemplate, className + "." + methodName, parameterInfo, e.toString());
    }

    /**
     * Uses the same location and parameter text as describeError, laid out in the
     * dbg_exception_text format together with system info and the current time. showStackTrace
     * chooses the full trace over getMessage, which can be null.
     */
    public String buildErrorReport(double i, Exception e, boolean showStackTrace) {
        double lineNumber = 1;
        try {
            String systemInfo = BabyLifeApp.getInstance().getSystemInfo();
            lineNumber = 2;
            String currentDate = AppUtils.formatCurrentDate("dd.MM.yyyy HH:mm");
            lineNumber = 3;
            String title = mContext.getResources().getString(R.string.dbg_exception_text);
            
            String parameterInfo = "";
            if (AppUtils.hasText(details)) {
                parameterInfo = i + "; " + details;
            } else {
                parameterInfo = String.valueOf(i);
            }
            
            String location = className + "." + methodName;
            String errorDetails = showStackTrace ? AppUtils.stackTraceToString(e) : e.getMessage();
            return String.format(title, systemInfo, currentDate, location, parameterInfo, errorDetails);
        } catch (Exception ex) {
            throw new RuntimeException(String.format(errorTemplate, "004", String.valueOf(lineNumber), ex.toString()));
        }
    }

    public String resolveText(int textResourceId) {
        double lineNumber = 1;
        try {
            // The entry is stored encoded and decoded with the signature-keyed shift. An empty
            // entry decodes to an empty string.
            String encodedText = StringTable.getInstance().getString(textResourceId);
            lineNumber = 2;
            return decodeText(encodedText);
        } catch (Exception e) {
            throw new RuntimeException(String.format(errorTemplate, "002", String.valueOf(lineNumber), e.toString()));
        }
    }

    /**
     * Sets the method label from resourceId and emails a full report. Exceptions from emailReport
     * are wrapped again here with code 005.
     */
    @TargetApi(26)
    public void reportError(int resourceId, double i, Exception e) {
        double lineNumber = 0.1;
        try {
            setMethodName(resourceId);
            lineNumber = 0.2;
            
            emailReport(i, e);
        } catch (Exception ex) {
            throw new RuntimeException(String.format(errorTemplate, "005", String.valueOf(lineNumber), ex.toString()));
        }
    }

    /**
     * Every message goes to analytics first. File logging happens only when switch_logs is 1, and
     * any failure in either part is swallowed.
     */
    public void log(int textResourceId, String message) {
        try {
            String category = "app_logs";
            String action = "value";
            String value = className + "." + resolveText(textResourceId) + " " + message;
            AnalyticsLogger.logEventWithValue(mContext, category, action, value);
            
            int logsSetting = BabyLifeApp.getInstance().getDatabase().getKidSleepDao().getIntSetting("switch_logs");
            if (logsSetting != 1) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            String methodName = "";
            // A negative id means there is no method label, so the entry carries only the class
            // name.
            if (textResourceId >= 0) {
                methodName = className + "." + resolveText(textResourceId);
            } else {
                methodName = className;
            }

            String logEntry = AppUtils.formatCurrentDate("dd.MM.yyyy HH:mm:ss") + 
                    ": " + methodName + " " + message + "\n";
            
            // getExternalFilesDir can return null when storage is unavailable. The resulting
            // exception is swallowed by the catch below.
            String logDirectory = mContext.getExternalFilesDir(null).getAbsolutePath() + "/log/";
            String fileName = String.format("%1$s.log", AppUtils.formatCurrentDate("yyyyMMdd"));
            File logFolder = new File(logDirectory);
            if (!logFolder.mkdirs() && !logFolder.exists()) {
                return;
            }

            File logFile = new File(logDirectory, fileName);
            FileWriter writer = null;
            try {
                writer = new FileWriter(logFile, true);
                writer.write(logEntry);
            } catch (IOException e) {
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the error text as an IdLabel row through the DAO and then writes it to the log file.
     * A null context, or text that fails hasText, is ignored.
     */
    public void saveRecord(String errorText) {
        double lineNumber = 1;
        try {
            if (mContext == null || !AppUtils.hasText(errorText)) {
                return;
            }

            lineNumber = 2;
            ErrorDao errorDao = BabyLifeApp.getInstance().getDatabase().getKidAllEventDao();
            lineNumber = 3;
            errorDao.insert(new IdLabel(errorText));
            lineNumber = 4;
            AppUtils.writeLogFile(mContext, errorText);
        } catch (Exception e) {
            throw new RuntimeException(String.format(errorTemplate, "007", String.valueOf(lineNumber), e.toString()));
        }
    }

    /**
     * Passes subject and body to SettingsServiceStarter and starts it with 1. When
     * includeSystemInfo is set, the body is prefixed with system info, the formatted date line and
     * a blank line.
     */
    public void sendEmail(String subject, String diagnostics, boolean includeSystemInfo) {
        double lineNumber = 0;
        try {
            String messageBody = diagnostics;
            if (includeSystemInfo) {
                lineNumber = 3;
                String systemInfo = BabyLifeApp.getInstance().getSystemInfo();
                lineNumber = 4;
                String datePrefix = String.format(mContext.getResources().getString(R.string.dbg_date), 
                        AppUtils.formatCurrentDate("dd.MM.yyyy HH:mm"));
                lineNumber = 5;
                messageBody = systemInfo + datePrefix + "\n\n" + diagnostics;
            }

            lineNumber = 6;
            SettingsServiceStarter starter = new SettingsServiceStarter(mContext);
            lineNumber = 7;
            starter.setExtras(subject, messageBody);
            lineNumber = 8;
            starter.startSettingsService(1);
        } catch (Exception e) {
            throw new RuntimeException(String.format(errorTemplate, "006", String.valueOf(lineNumber), e.toString()));
        }
    }

    /**
     * Formats the parameters as "p0=...; p1=...", so (5, "x") gives "p0=5; p1=x". A null element
     * throws NullPointerException. The text stays in every later report until the next call
     * replaces it.
     */
    public void setDetails(Object... parameters) {
        StringBuilder detailBuilder = new StringBuilder();
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0) {
                detailBuilder.append("; ");
            }

            detailBuilder.append("p").append(i).append("=").append(parameters[i].toString());
        }

        details = detailBuilder.toString();
    }

    /**
     * Builds the stack-trace report and subject before checking send_email, so both are formatted
     * even when sending is off. It passes false to sendEmail because buildErrorReport already
     * includes system info and the date. The subject fills dbg_title_email with class, method and
     * step.
     */
    public void emailReport(double i, Exception e) {
        double lineNumber = 1;
        try {
            if (mContext == null) {
                return;
            }

            lineNumber = 2;
            String message = buildErrorReport(i, e, true);
            lineNumber = 3;
            boolean isSendEmail = mContext.getResources().getBoolean(R.bool.send_email);
            lineNumber = 4;
            String subject = String.format(mContext.getResources().getString(R.string.dbg_title_email), 
                    className, methodName, String.valueOf(i));
            if (!isSendEmail) {
                return;
            }
            
            lineNumber = 6;
            sendEmail(subject, message, false);
        } catch (Exception ex) {
            throw new RuntimeException(String.format(errorTemplate, "005", String.valueOf(lineNumber), ex.toString()));
        }
    }

    /**
     * Resolution failures from resolveText reach the caller as a RuntimeException with code 002.
     */
    public void setClassName(int textResourceId) {
        className = resolveText(textResourceId);
    }

    public void setMethodName(int textResourceId) {
        methodName = resolveText(textResourceId);
    }
}
