package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.MailSender;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.l.ResultCallback;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.BackupExporter;
import ru.NorneNia.BabyLife.App.ui.EmailComposer;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.JsonDataImporter;

public class HideSettingFragment extends Fragment implements ResultCallback, View.OnClickListener {
    private View rootView;
    private Context context;
    private ErrorReporter logger;

    private Button exportButton;
    private Button importButton;
    private Button sendLogButton;
    private Button sendExportButton;
    private ProgressBar exportProgress;
    private ProgressBar importProgress;
    private ProgressBar sendLogProgress;

    private TextView resultText;

    private Switch logSwitch;

    public HideSettingFragment() {
        // Required empty public constructor
    }

    /**
     * Экспорт настроечной информации в текстовый файл.
     *
     * @param infoString Подготовленная информация - обычно внешний файл в JSON-формате.
     */
    private void writeBackupFile(final String infoString) {
        // step is advanced as the method progresses and is passed to the error report, showing how
        // far the method got.
        double step = 1.0;

        try {
            final File backupFolder = context.getExternalFilesDir(null);
            FileWriter backupFileWriter = null;
            step++;

            // mkdirs() returns false when the folder already exists, so exists() is needed to go
            // on in that case.
            if (backupFolder.mkdirs() || backupFolder.exists()) {
                final File backupFile = new File(backupFolder, "BabyLife_backup.txt");
                step++;

                try {
                    // Если файла нет, то он автоматически создается при открытии его на запись в конструкторе.
                    backupFileWriter = new FileWriter(backupFile, false);
                    step++;
                    backupFileWriter.write(infoString);
                    // Flushed here, so a full disk fails inside this try and not only on close.
                    backupFileWriter.flush();
                } catch (IOException e) {
                    logger.setMethodName(112);
                    // Errors are reported here and are passed on to the caller.
                    logger.emailReport(step, e);
                    throw new RuntimeException(e);
                } finally {
                    // Надо закрывать файл обязательно!
                    try {
                        if (backupFileWriter != null) {
                            backupFileWriter.close();
                        }
                    } catch (Exception e) {
                        logger.reportError(112, step, e);
                    }
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            logger.reportError(112, step, e);
        }
    }

    /**
     * Показать сообщение в случае успеха или ошибки.
     *
     * @param text      Сообщение.
     * @param isSuccess 1, если операция завершилась успехом.
     */
    private void showMessage(final String text, final int isSuccess) {
        double step = 1.0;

        try {
            resultText.setText(text);
            step++;

            // A value of 1 picks the success colour; any other value picks the theme's error
            // colour.
            final int colorSignal = isSuccess == 1 ? R.color.color_module_installed : AppUtils.getThemeAttr(R.attr.colorError);
            step++;

            final int color = ContextCompat.getColor(context, colorSignal);

            resultText.setTextColor(color);
        } catch (Exception e) {
            logger.reportError(182, step, e);
        }
    }

    /**
     * Связывание программных объектов с визуальными.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void bindViews() {
        double step = 1.0;

        try {
            // Кнопки, индикаторы и текстовые поля.
            exportButton = rootView.findViewById(R.id.hide_setting_button_export);
            sendExportButton = rootView.findViewById(R.id.hide_setting_button_send_export);
            exportProgress = rootView.findViewById(R.id.hide_setting_progress_export);
            importButton = rootView.findViewById(R.id.hide_setting_button_import);
            importProgress = rootView.findViewById(R.id.hide_setting_progress_import);
            resultText = rootView.findViewById(R.id.hide_setting_result_text);

            final TextView exportData = rootView.findViewById(R.id.hide_setting_export_data_id);
            final TextView importData = rootView.findViewById(R.id.hide_setting_import_data_id);
            final TextView log = rootView.findViewById(R.id.hide_setting_log_id);

            logSwitch = rootView.findViewById(R.id.hide_switch_log_id);
            // Кнопка отправки логов.
            sendLogButton = rootView.findViewById(R.id.hide_setting_button_send_log);
            // Полоса прогресса.
            sendLogProgress = rootView.findViewById(R.id.hide_setting_progress_send_log);
            step++;

            // Подключение слушателей.
            exportButton.setOnClickListener(this::onClick);
            importButton.setOnClickListener(this::onClick);
            logSwitch.setOnClickListener(this::onClick);
            sendLogButton.setOnClickListener(this::onClick);
            sendExportButton.setOnClickListener(this::onClick);
            step++;

            // Подгонка подсказок по обработке настроек под список внешних файлов.
            final String userPath = context.getExternalFilesDir(null).getAbsolutePath();
            final String backupPath = userPath + "/BabyLife_backup.txt";
            // Fixed values here and below set the stage mark directly instead of counting up.
            step = 3.1;
            // The log hint names the file for the current day, built with the eight-digit yyyyMMdd
            // pattern.
            final String logPath = userPath + String.format("/log/%1$s.log", AppUtils.formatCurrentDate("yyyyMMdd"));
            step = 4.0;

            final String exportText = String.format(getString(R.string.hide_setting_export_data_text), backupPath);
            step++;
            exportData.setText(AppUtils.fromHtmlText(exportText));
            step++;
            final String importText = String.format(getString(R.string.hide_setting_import_data_text), backupPath);
            step++;
            importData.setText(AppUtils.fromHtmlText(importText));
            step++;
            final String logText = String.format(getString(R.string.hide_setting_log_text), logPath);
            step++;
            log.setText(AppUtils.fromHtmlText(logText));
            step++;

            // Установка переключателя в ранее заданное состояние.
            final AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            step = 10.1;
            final SettingsDao dao = db.getKidSleepDao();
            step = 10.2;
            // The switch is on only when the stored value is exactly 1; any other value leaves it
            // off.
            logSwitch.setChecked(dao.getIntSetting("switch_logs") == 1);
            step = 11.0;

            // Проверка, надо ли активировать кнопку отправки бэкапа настроек.
            final File backupFolder = context.getExternalFilesDir(null);
            step++;
            // The send-backup button is enabled only here and after a successful export. With no
            // backup file it keeps the state it was given in the layout.
            if (backupFolder.mkdirs() || backupFolder.exists()) {
                step++;
                final File backupFile = new File(backupFolder, "BabyLife_backup.txt");
                if (backupFile.exists()) {
                    sendExportButton.setEnabled(true);
                }
            }
        } catch (Exception e) {
            logger.reportError(1, step, e);
        }
    }

    /**
     * Чтение внешнего файла с настройками.
     *
     * @return Строка с содержимым файла, либо пустая строка, если файла не оказалось.
     */
    private String readBackupFile() {
        double step = 1.0;
        String result = "";
        try {
            final File backupFolder = context.getExternalFilesDir(null);
            step++;

            if (backupFolder.mkdirs() || backupFolder.exists()) {
                step++;
                final File backupFile = new File(backupFolder, "BabyLife_backup.txt");

                if (backupFile.exists()) {
                    step++;
                    final StringBuilder text = new StringBuilder();
                    final BufferedReader br = new BufferedReader(new FileReader(backupFile));
                    try {
                        step++;
                        String line;

                        // readLine drops line endings and the lines are joined with no separator. A
                        // backup written over several lines comes back as a single line.
                        while ((line = br.readLine()) != null) {
                            step = 6.0;
                            text.append(line);
                        }
                        step = 7.0;
                        result = text.toString();
                        step++;
                    } finally {
                        br.close();
                    }
                }
            }
        } catch (Exception e) {
            logger.reportError(113, step, e);
        }
        // An empty string means either that there is no backup file or that reading failed.
        return result;
    }

    /**
     * Отправить лог-файлы на e-mail.
     *
     * @return Ошибка отправки, если не удалось.
     */
    private String collectAndSendLogs() {
        List<String> files;
        List<String> fileNames;
        String result = "";
        double step = 1.0;
        try {
            if (AppUtils.isNetworkAvailable(context)) {
                step = 3.0;
                // Путь к папке с логами.
                final String userPath = context.getExternalFilesDir(null).getAbsolutePath() + "/log/";

                // Проверка по наличию папки файлов.
                final File logFolder = new File(userPath);
                // A missing folder gets created, so a fresh install reaches the empty-list branch
                // and reports that there are no files.
                if (logFolder.isDirectory() || logFolder.mkdirs()) {
                    step = 5.0;

                    // Списки путей и имён лог-файлов.
                    files = new ArrayList<>();
                    fileNames = new ArrayList<>();

                    final File[] logFiles = logFolder.listFiles();
                    step++;

                    // Поиск в папке файлов с логами.
                    for (final File file : logFiles) {
                        step = 7.0;
                        if (file.isFile()) {
                            final String name = file.getName();

                            // Any regular file whose name contains "log" is attached, not only the
                            // dated .log files.
                            if (name.contains("log")) {
                                step = 8.0;
                                files.add(userPath + "/" + name);
                                fileNames.add(name);
                            }
                        }
                    }
                    step = 9.0;

                    // Если есть, что передавать в письме, то делаем это.
                    if (files.size() > 0) {
                        // The name list is formatted with its toString, so two files give "[a.log,
                        // b.log]" in the body.
                        final String bodyText = String.format(getString(R.string.hide_switch_email_text), fileNames);
                        step++;

                        // Отправка письма с log-файлами.
                        final MailSender sender = new MailSender(context, this, 0);
                        step++;
                        sender.sendMailWithAttachments(getString(R.string.hide_switch_email_title), bodyText, files);
                    } else {
                        throw new RuntimeException("Нет файлов для отправки!");
                    }
                } else {
                    step++;
                    throw new RuntimeException("Нет папки с логами!");
                }
            } else {
                throw new RuntimeException("Нет подключения к интернету!");
            }
        } catch (Exception e) {
            // Every failure ends here, including the three exceptions thrown above. The exception
            // text becomes the return value, and SendLogTask shows it as an error. An empty return
            // means the mail was handed to MailSender.
            logger.reportError(183, step, e);
            result = e.toString();
        }
        return result;
    }

    /**
     * Отправить файл бэкапа из внешней папки по e-mail.
     */
    private void shareBackup() {
        double step = 1.0;
        try {
            final File backupFolder = context.getExternalFilesDir(null);
            step++;
            final File backupFile = new File(backupFolder, "BabyLife_backup.txt");
            step++;
            // The authority has to match the FileProvider declared for the app, and the file has
            // to lie in a path that provider exposes; otherwise getUriForFile throws. File
            // existence is not checked here. This relies on the send button being enabled only
            // after a backup was found or written.
            final Uri attachment = FileProvider.getUriForFile(
                    context,
                    "ru.NorneNia.BabyLife.App.fileprovider",
                    backupFile);

            final ArrayList<Uri> files = new ArrayList<>();
            files.add(attachment);
            step++;

            final EmailComposer email = EmailComposer.create(context);
            email.setSubject(getString(R.string.email_backup_subject));
            email.setBody(getString(R.string.email_backup_text));
            email.addAttachment(attachment);
            email.send();
        } catch (Exception e) {
            logger.reportError(188, step, e);
        }
    }

    /**
     * Очистить сообщение.
     */
    private void clearMessage() {
        // Вызов функции установки сообщения с пустым сообщением и успешной операцией.
        showMessage("", 1);
    }

    /**
     * Callback слушатель, принимающий сообщения из асинхронных задач.
     */
    @Override
    public void onResult(final int operation, final String message, final int result) {
        // Operation 1 counts as a successful send. The log files are removed, and logging is
        // switched off both in the settings table and on the switch. Any other value shows the
        // message as an error.
        if (operation == 1) {
            // Удаляем лог-файлы.
            final String userPath = context.getExternalFilesDir(null).getAbsolutePath() + "/log/";
            final File logFolder = new File(userPath);

            for (final File file : logFolder.listFiles()) {
                if (file.getName().contains("log") && file.isFile()) {
                    file.delete();
                }
            }
            // Убираем флаг ведения отладочного лога.
            final AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            final SettingsDao dao = db.getKidSleepDao();
            dao.insertSetting(new LabeledValue("switch_logs", 0));
            logSwitch.setChecked(false);

            showMessage(getString(R.string.hide_switch_log_success), 1);
        } else {
            showMessage(message, 0);
        }
        // Возвращаем кнопку отправки логов в исходное состояние.
        sendLogProgress.setVisibility(View.GONE);
        // This is the only place that restores the send-log controls after a send has started.
        // SendLogTask leaves the button disabled and the progress bar visible until this callback
        // arrives.
        sendLogButton.setEnabled(true);
    }

    /**
     * Слушатель нажатий на view.
     *
     * @param view View, на который нажали.
     */
    @Override
    public void onClick(View view) {
        double step = 1.0;

        try {
            // Only the views that bindViews registers are handled; clicks from any other id fall
            // through without effect.
            switch (view.getId()) {
                case R.id.hide_setting_button_export:
                    step = 2.3;
                    // Запуск асинхронной задачи по экспорту настроечной информации.
                    final ExportTask exportTask = new ExportTask();
                    step = 2.2;
                    exportTask.execute();
                    break;
                case R.id.hide_setting_button_import:
                    step = 3.2;
                    // Запуск асинхронной задачи по импорту настроечной информации.
                    final ImportTask importTask = new ImportTask();
                    step = 3.3;
                    importTask.execute();
                    break;
                case R.id.hide_switch_log_id:
                    step = 4.1;
                    final AppDatabase db = BabyLifeApp.getInstance().getDatabase();
                    step = 4.2;
                    final SettingsDao dao = db.getKidSleepDao();
                    step = 4.3;
                    // Установка в таблицу настроечной информации.
                    dao.insertSetting(new LabeledValue("switch_logs", AppUtils.boolToInt(logSwitch.isChecked())));
                    step = 4.4;
                    showMessage(logSwitch.isChecked() ? getString(R.string.hide_switch_log_enabled) : getString(R.string.hide_switch_log_disabled), 1);
                    break;
                case R.id.hide_setting_button_send_log:
                    step = 5.1;
                    // Запуск асинхронной задачи по отправке логов.
                    final SendLogTask sendLogTask = new SendLogTask();
                    step = 5.2;
                    sendLogTask.execute();
                    break;
                case R.id.hide_setting_button_send_export:
                    step = 6.1;
                    shareBackup();
                    break;
            }
        } catch (Exception e) {
            logger.reportError(27, step, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Вызывается при создании представления фрагмента.
     *
     * @param inflater           Класс, раздувающий XML-шаблон.
     * @param container          Контейнер раздувания.
     * @param savedInstanceState Дополнительные переданные данные.
     * @return Корневое представление фрагмента.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_hide_setting, null);

        // The logger has to exist before bindViews, which reports its errors through it.
        context = rootView.getContext();
        logger = new ErrorReporter(context);
        logger.setClassName(177);
        logger.setMethodName(0);
        bindViews();

        return rootView;
    }

    /**
     * Класс асинхронного экспорта настроек из внутренней БД во внешнюю папку.
     */
    private class ExportTask extends AsyncTask<Void, Void, Void> {
        private String result = "";

        /**
         * Операции в UI-потоке перед началом выполнения.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Кнопка выгрузки неактивна.
            exportProgress.setVisibility(View.VISIBLE);
            // Disabling the button while the task runs keeps a second export from starting
            // alongside it.
            exportButton.setEnabled(false);

            clearMessage();
        }

        /**
         * Действия в фоновом потоке.
         *
         * @param voids Ничего не будет передано.
         * @return null по-умолчанию. Этот метод всегда будет пытаться исполнить запрос, поэтому условие отсутствует.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            double step = 1.0;
            try {
                result = "";

                // Формирование строки с настройками.
                final BackupExporter exporter = new BackupExporter(context);
                step++;
                final String infoString = exporter.exportJson();
                step++;

                writeBackupFile(infoString);
            } catch (Exception e) {
                logger.setMethodName(145);
                result = e.toString();
                logger.emailReport(step, e);
            }
            return null;
        }

        /**
         * Выполняется после действий в фоненом потоке (в UI-потоке).
         */
        @Override
        protected void onPostExecute(Void result) {
            double step = 1.0;

            try {
                super.onPostExecute(result);

                exportProgress.setVisibility(View.GONE);
                exportButton.setEnabled(true);
                step++;

                // Если ошибка и она ненулевой длины - сообщаем.
                if (AppUtils.hasText(this.result)) {
                    showMessage(this.result, 0);
                } else {
                    step++;
                    AppUtils.showSnackbar(context, rootView, getString(R.string.hide_setting_export_data_success), 1);
                    showMessage(getString(R.string.hide_setting_export_data_success), 1);
                    // A fresh backup now exists, so sharing it becomes possible.
                    sendExportButton.setEnabled(true);
                }
            } catch (Exception e) {
                logger.setMethodName(8);
                showMessage(e.toString(), 0);
                logger.emailReport(step, e);
            }
        }
    }

    /**
     * Класс асинхронного импорта настроек во внутреннюю БД из внешней папки.
     */
    private class ImportTask extends AsyncTask<Void, Void, Void> {
        private String result = "";

        /**
         * Операции в UI-потоке перед началом выполнения.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Кнопка загрузки неактивна.
            importProgress.setVisibility(View.VISIBLE);
            // Disabling the button while the task runs keeps a second import from starting
            // alongside it.
            importButton.setEnabled(false);

            clearMessage();
        }

        /**
         * Действия в фоновом потоке.
         *
         * @param voids Ничего не будет передано.
         * @return null по-умолчанию. Этот метод всегда будет пытаться исполнить запрос, поэтому условие отсутствует.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            double step = 1.0;
            try {
                result = "";
                step++;

                // Чтение файла бэкапа.
                final String inputJson = readBackupFile();
                // An empty string covers both a missing file and a read error in readBackupFile,
                // and both end up as the same error message.
                if (AppUtils.hasText(inputJson)) {
                    step++;
                    // Импорт настроек из прочитанной строки.
                    final JsonDataImporter importer = new JsonDataImporter(context, inputJson);
                    step++;
                    importer.importJson();
                } else {
                    throw new RuntimeException("Пустой файл или его нет в указанной папке!");
                }
            } catch (Exception e) {
                result = e.toString();
                logger.reportError(145, step, e);
            }
            return null;
        }

        /**
         * Выполняется после действий в фоненом потоке (в UI-потоке).
         */
        @Override
        protected void onPostExecute(Void result) {
            double step = 1.0;

            try {
                super.onPostExecute(result);
                importProgress.setVisibility(View.GONE);
                importButton.setEnabled(true);
                step++;

                // Если ошибка и она ненулевой длины - сообщаем.
                if (AppUtils.hasText(this.result)) {
                    showMessage(this.result, 0);
                } else {
                    // Standards are rebuilt only after a successful import, and this runs on the
                    // UI thread.
                    step++;
                    // Обновление стандартов после импорта.
                    final StandardsManager standardsManager = new StandardsManager(context);
                    standardsManager.seedStandards();
                    step++;
                    standardsManager.populateEventStandards();
                    step++;

                    AppUtils.showSnackbar(context, rootView, getString(R.string.hide_setting_import_data_success), 1);
                    showMessage(getString(R.string.hide_setting_import_data_success), 1);
                }
            } catch (Exception e) {
                showMessage(e.toString(), 0);
                logger.reportError(8, step, e);
            }
        }
    }

    /**
     * Класс асинхронной отправки логов на e-mail.
     */
    private class SendLogTask extends AsyncTask<Void, Void, Void> {
        private String result = "";

        /**
         * Операции в UI-потоке перед началом выполнения.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Кнопка отправки неактивна.
            sendLogProgress.setVisibility(View.VISIBLE);
            // Disabling the button while the task runs keeps a second send from starting alongside
            // it.
            sendLogButton.setEnabled(false);

            clearMessage();
        }

        /**
         * Действия в фоновом потоке.
         *
         * @param voids Ничего не будет передано.
         * @return null по-умолчанию. Этот метод всегда будет пытаться исполнить запрос, поэтому условие отсутствует.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            double step = 1.0;
            try {
                result = "";
                step++;

                // Вызов метода проверки и отправки логов.
                result = collectAndSendLogs();
            } catch (Exception e) {
                logger.setMethodName(145);
                result = e.toString();
                logger.emailReport(step, e);
            }
            return null;
        }

        /**
         * Выполняется после действий в фоненом потоке (в UI-потоке).
         */
        @Override
        protected void onPostExecute(Void result) {
            double step = 1.0;

            try {
                super.onPostExecute(result);
                step++;

                // Если ошибка и она ненулевой длины - сообщаем.
                if (AppUtils.hasText(this.result)) {
                    // A non-empty result is the error text returned by collectAndSendLogs.
                    showMessage(this.result, 0);

                    // Only the failure path restores the controls here, because no mail callback
                    // will follow.
                    sendLogProgress.setVisibility(View.GONE);
                    sendLogButton.setEnabled(true);
                }
                // Вместо этого - ожидание ответа о результатах e-mail.
                else {
                    // On success the button and progress bar stay busy here. onResult restores
                    // them once the mail outcome comes back.
                    step++;
                    AppUtils.showSnackbar(context, rootView, getString(R.string.hide_switch_log_process), 1);
                    showMessage(getString(R.string.hide_switch_log_process), 1);
                }
            } catch (Exception e) {
                logger.setMethodName(8);
                showMessage(e.toString(), 0);
                logger.emailReport(step, e);
            }
        }
    }
}
