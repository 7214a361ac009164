package ru.NorneNia.BabyLife.App.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.util.Random;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;

/**
 * Запуск диалоговых окон с рекомендациями и подсказками.
 */
public class DialogLauncher {

    // ===== ПОЛЯ ФОРМЫ =====
    private Context context;
    private Activity activity;
    private Resources resources;

    // ===== ВСПОМОГАТЕЛЬНЫЕ ОБЪЕКТЫ =====
    private ErrorReporter errors;


    // ===== СОЗДАНИЕ =====
    public DialogLauncher(Context context) {
        this.context = context;
        // The cast requires the context to be an Activity. Any other Context makes the constructor
        // throw ClassCastException, because dialogs are started through it later.
        this.activity = (Activity) context;
        this.resources = context.getResources();
        this.errors = new ErrorReporter(context);
        this.errors.setClassName(98);
        this.errors.setMethodName(0);
    }


    // ===== СЛУЧАЙНЫЕ ДИАЛОГИ =====
    public void showRandomPrompts() {

        // Шаг выполнения
        double step = 1;

        // step records the last stage reached and goes into the error text on failure. Keep the
        // assignments in order when adding stages.
        try {
            // Получаем доступ к БД
            AppDatabase database = BabyLifeApp.getInstance().getDatabase();

            // Получаем DAO для настроек
            step = 2;
            SettingsDao settingsDao = database.getKidSleepDao();

            // Ключ extra для типа диалога
            step = 3;
            String typeExtra = errors.resolveText(2);

            // Флаг для дополнительных диалогов
            boolean allowMore = true;

            // Диалог оценки приложения
            step = 4;
            // Any non-zero stored value hides the rating prompt for good. 0 means it may still be
            // shown.
            int notShowEvaluation = settingsDao.getIntSetting("not_show_evaluation");

            // Если оценка не скрыта, показываем с вероятностью 10%
            if (notShowEvaluation == 0) {

                // Генерируем случайное число
                step = 5;
                // nextInt(10) yields 0..9, so matching one fixed value gives a chance of 1 in 10.
                int randomValue = new Random().nextInt(10);

                // Если число = 5, показываем диалог оценки
                step = 6;
                if (randomValue == 5) {

                    // Создаём Intent для диалога
                    Intent evaluationIntent = new Intent(context, ActivityDialogs.class);

                    // Передаём код типа диалога
                    evaluationIntent.putExtra(typeExtra, 25);

                    // Запускаем активность
                    step = 7;
                    activity.startActivity(evaluationIntent);

                    // Не показываем дополнительные диалоги при показанном диалоге оценки
                    allowMore = false;
                }
            }

            // Диалог ссылок (если оценка не показана)
            step = 8;
            // The links prompt is considered only when the rating prompt was not started in this
            // call, so at most one dialog opens per call.
            if (allowMore) {

                // Получаем настройку скрытия ссылок
                int notShowHelps = settingsDao.getIntSetting("not_show_links");

                // Если ссылки не скрыты, показываем с вероятностью 3.3%
                step = 9;
                if (notShowHelps == 0) {

                    // Генерируем случайное число
                    int randomValue = new Random().nextInt(30);

                    // Если число = 25, показываем диалог
                    step = 10;
                    // nextInt(30) yields 0..29, so one matching value gives a chance of 1 in 30.
                    if (randomValue == 25) {

                        // Создаём Intent для диалога
                        Intent helpsIntent = new Intent(context, ActivityDialogs.class);

                        // Передаём код типа диалога
                        helpsIntent.putExtra(typeExtra, 26);

                        // Запускаем активность
                        step = 11;
                        activity.startActivity(helpsIntent);
                    }
                }
            }

        } catch (Exception e) {
            // Ошибка при показе диалогов
            errors.setMethodName(27);
            // Every failure, including database and startActivity errors, is rethrown unchecked
            // with the step number. Callers get an exception rather than a silently skipped
            // dialog.
            throw new RuntimeException(errors.describeError(step, e));
        }
    }


    // ===== ПОДСКАЗКА =====
    public boolean showHelpHint(String settingKey) {

        // Шаг выполнения
        double step = 1;

        try {
            // Переменные для текста справки
            String infoTitle = null;
            String infoValue = null;
            int imageResId = 0;

            // Определяем текст и изображение в зависимости от ключа
            switch (settingKey) {
                case "help_add_event":
                    infoTitle = resources.getString(R.string.text_info_add_event_title);
                    infoValue = resources.getString(R.string.text_info_add_event_value);
                    imageResId = R.drawable.z_add_event_bg;
                    break;
                case "help_fast_event":
                    infoTitle = resources.getString(R.string.text_info_fast_event_title);
                    infoValue = resources.getString(R.string.text_info_fast_event_value);
                    imageResId = R.drawable.z_fast_event_bg;
                    break;
                case "help_start_stop_sleep":
                    infoTitle = resources.getString(R.string.text_info_start_stop_sleep_title);
                    infoValue = resources.getString(R.string.text_info_start_stop_sleep_value);
                    break;
                case "help_context_menu":
                    infoTitle = resources.getString(R.string.text_info_context_menu_title);
                    infoValue = resources.getString(R.string.text_info_context_menu_value);
                    imageResId = R.drawable.z_context_menu_bg;
                    break;
                case "help_tag_info":
                    infoTitle = resources.getString(R.string.text_info_tag_title);
                    infoValue = resources.getString(R.string.text_info_tag_value);
                    break;
                default:
                    break;
            }

            // Проверка, что заголовок и значение не пустые
            step = 2;
            // Unknown keys leave both texts null and end here, so the method returns false without
            // touching the database. Keys without a picture pass on with imageResId still 0.
            if (!AppUtils.hasText(infoTitle) || !AppUtils.hasText(infoValue)) {
                return false;
            }

            // Получаем DAO для настроек
            step = 3;
            AppDatabase database = BabyLifeApp.getInstance().getDatabase();
            SettingsDao settingsDao = database.getKidSleepDao();

            // Проверяем, нужно ли показать подсказку
            step = 4;
            int helpValue = settingsDao.getIntSetting(settingKey);

            // A non-zero stored value means the hint was already shown, so each hint key is shown
            // at most once.
            if (helpValue != 0) {
                return false;
            }

            // Ключи extra для диалога
            step = 5;
            String typeExtra = errors.resolveText(2);
            String titleExtra = errors.resolveText(39);
            String valueExtra = errors.resolveText(33);
            String imageExtra = errors.resolveText(29);

            // Создаём Intent для диалога и передаём параметры
            step = 6;
            Intent alertIntent = new Intent(context, ActivityDialogs.class);
            alertIntent.putExtra(typeExtra, 31);
            alertIntent.putExtra(titleExtra, infoTitle);
            alertIntent.putExtra(valueExtra, infoValue);
            alertIntent.putExtra(imageExtra, imageResId);

            // Сохраняем настройку, что подсказка показана
            step = 7;
            // The flag is saved before the dialog starts, so if startActivity then fails, the hint
            // still counts as shown and will not reappear.
            LabeledValue labeledValue = new LabeledValue(settingKey, 1);
            step = 8;
            settingsDao.insertSetting(labeledValue);

            // Запускаем активность
            step = 9;
            // true is returned only after the dialog is started. The false paths above never write
            // the setting.
            activity.startActivity(alertIntent);

            // Возвращаем успешный результат
            return true;

        } catch (Exception e) {
            // Ошибка при показе подсказки
            errors.setMethodName(102);
            throw new RuntimeException(errors.describeError(step, e));
        }
    }

}
