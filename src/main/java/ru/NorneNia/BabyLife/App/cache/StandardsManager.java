package ru.NorneNia.BabyLife.App.cache;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.analytics.AnalyticsLogger;
import ru.NorneNia.BabyLife.App.dao.EventDao2;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeAttrDao;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeDao;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dao.StandardDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.dbModels.PropertyType;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.dbModels.Standard;
import ru.NorneNia.BabyLife.App.events.Checklist;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class StandardsManager {
    private SparseArray<String> percentileLabels;
    private List<Standard> standardList;
    private Context context;
    private ErrorReporter tracker;
    private SparseArray<String> unitLabels;
    private SparseArray<String> measureLabels;
    private SparseArray<String> teethLabels;
    private SparseArray<String> milkTeethLabels;
    private SparseIntArray toothTypeIds;
    private SparseIntArray girlStandardIds;
    private SparseIntArray boyStandardIds;
    private SparseArray<String> sleepLabels;

    // Конструктор
    public StandardsManager(Context context0) {
        this.context = context0;
        this.tracker = new ErrorReporter(context0);
        // The tracker keeps the last method id set on it. Methods that do not set their own id
        // report under whichever id was set last.
        this.tracker.setClassName(149); // Сообщаем идентификатор класса
        this.tracker.setMethodName(0); // Сообщаем идентификатор метода

    }// Конструктор


    /* --------------------------------------------------------
        Загружаем в кэш нормативы для возраста в месяцах, если они ещё не загружены
       -------------------------------------------------------- */

    private void ensureStandardsLoaded(int month) {
        // errCode records the last step reached, so the report tells which call failed.
        double errCode = 1; // переменная для контроля ошибок
        try {
            // Инициализируем переменные
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            errCode = 2; // получили доступ к БД
            StandardDao dao = db.getEventDao();

            // Проверяем, были ли загружены данные на этот месяц
            errCode = 3;
            // Loading is per month and shared through the EventCache singleton, so a month read by
            // one instance is not read again by another.
            if (!EventCache.getInstance().isLoaded(month)) {
                // Если данные для этого месяца ещё не загружены, то загружаем их
                errCode = 4; // перед загрузкой данных из БД
                List<Standard> entries = dao.findByMonth(month);
                // An empty result still marks the month as loaded, so months with no standards do
                // not query the database again on every call.
                if (entries.size() == 0) {
                    // Если загрузка данных из БД прошла успешно, но ничего не вернула, то отмечаем
                    // этот месяц, как загруженный, чтобы каждый раз не обращаться к БД за эти данные
                    errCode = 5;
                    EventCache.getInstance().markLoaded(month);
                } else {
                    // Если загрузка данных из БД прошла успешно и вернула данные, то помещаем их в кэш
                    errCode = 6;
                    EventCache.getInstance().putEntries(month, entries);
                }
            }// не загружали

        } catch (Exception ex) {
            // The method id is set only on failure. It overrides the id of the calling method so
            // the report names this one.
            this.tracker.setMethodName(171); // идентификатор метода
            throw new RuntimeException(this.tracker.describeError(errCode, ex));
        }
    }

    /* --------------------------------------------------------
        По коду норматива, возрасту в месяцах и значению получаем из кэша соответствующую запись
        и по ней определяем иконку
       -------------------------------------------------------- */

    public int getValueIcon(int stdId, int monthCount, double actVal) {
        this.tracker.setMethodName(154); // идентификатор метода
        double errCode = 3; // переменная для контроля ошибок
        try {
            // Получаем список значений по параметру-стандарту и возрасту в месяцах
            this.ensureStandardsLoaded(monthCount);
            errCode = 4; // Успешно заполнили кэш нормативных значений
            this.standardList = EventCache.getInstance().getEntries(monthCount,stdId); //Возвращает список элементов диапазона
            errCode = 5; // Успешно заполнили список нормативных значений
            if (this.standardList.size() > 0) {
                boolean useAverage = false; // Признак использования диапазонной логики обработки нормы
                Standard std = null; // Переменная для хранения текущей записи
                // Codes 1 to 6 and 11 to 16 only report whether the value fell inside a range: a
                // match gives the "after average" icon and no match gives the "low" icon. The
                // codes map to groups 1 and 3 in getStandardGroup. Other codes take the percentile
                // of the matched row.
                if ((stdId == 1) || (stdId == 2) || (stdId == 3) || (stdId == 4)
                        || (stdId == 5) || (stdId == 6)) {
                    useAverage = true;
                    errCode = 4;
                    std = EventCache.getInstance().findEntry(monthCount, stdId, actVal);
                } else if ((stdId == 11) || (stdId == 12) || (stdId == 13)
                        || (stdId == 14) || (stdId == 15) || (stdId == 16)
                ) {
                    useAverage = true;
                    std = EventCache.getInstance().findExactEntry(monthCount, stdId, actVal);
                } else {
                    errCode = 6; // Признак использования обычной логики обработки нормы
                    std = EventCache.getInstance().findEntry(monthCount, stdId, actVal);
                }

                // По найденной записи формируем статус учётной записи
                if (useAverage) {
                    // Обработка записи, попавшей в диапазон
                    if (std != null)
                        return R.drawable.standard_value_after_average;
                    else
                        return R.drawable.standard_value_low;
                } else {
                    // Обработка однозначной записи
                    if (std == null)
                        return R.drawable.standard_value_very_low;
                    errCode = 10;
                    return getPercentileIcon(std.getValueType());
                }
            } else {
                // Если не найдена запись для текущего возраста в месяцах и для параметра-стандарта, то отслеживаем это событие
                errCode = 11;
                Bundle labels = new Bundle();
                labels.putInt("count_months", monthCount);
                labels.putInt("standard_type", stdId);
                labels.putDouble("standard_value", actVal);
                errCode = 12;
                AnalyticsLogger.logEvent(context, "standard_no_found", labels);
            } // Нашли табличку с нормативами для возраста в месяцах
        } catch (Exception ex) {
            throw new RuntimeException(this.tracker.describeError(errCode, ex));
        }
        // Reached only when the month has no rows for stdId.
        return 0;
    }

    /* --------------------------------------------------------
        По типу измерения получаем код норматива
       -------------------------------------------------------- */
    public int getStandardId(int standardType, boolean isBoy) {
        // loadLabels(5) fills toothTypeIds, boyStandardIds and girlStandardIds together, so
        // checking one of them for null is enough.
        if (toothTypeIds == null) loadLabels(5);
        int stdId = toothTypeIds.get(standardType, -1);
        // Tooth measurement types use the same standard code for both sexes. The other types are
        // split by sex, for example -1 gives 7 for a boy and 8 for a girl, and -3 gives 11 for
        // either. An unknown type returns -1.
        return (stdId == -1) ? isBoy ? boyStandardIds.get(standardType, -1) : girlStandardIds.get(standardType, -1) : stdId;
    }

    /* --------------------------------------------------------
        По коду норматива и возрасту в месяцах получаем из кэша диапазон значений
       -------------------------------------------------------- */
    public Pair<Double, Double> getStandardRange(int standardType, int monthCount) {
        double errCode = 1; // переменная для контроля ошибок
        try {
            this.ensureStandardsLoaded(monthCount);
            if ((standardType == 1) || (standardType == 2)
                    ||(standardType == 3) ||(standardType == 4)
                    || (standardType == 5) || (standardType == 6)
            ){
                // Returns null for every other code, so callers must handle a missing range.
                errCode = 4;// Получаем диапазон [минимальное значение диапазона, максимальное значение диапазона]
                return EventCache.getInstance().getRange(monthCount, standardType);
            } else return  null;
        } catch (Exception ex) {
            this.tracker.setMethodName(227); // идентификатор метода
            throw new RuntimeException(this.tracker.describeError( errCode, ex));
        }
    }

    /* --------------------------------------------------------
        Заполняет указанный справочник при первом обращении к нему
       -------------------------------------------------------- */
    private void loadLabels(int labelSet) {
        this.tracker.setMethodName(1); // идентификатор метода
        double errCode = 1; // переменная для контроля ошибок
        try {
            // Названия типов измерений
            if (labelSet == 1) {
                // Measurement types use negative keys, -1 to -10. These same keys are used by
                // unitLabels, the code maps, formatStandardText and the tooth helpers.
                measureLabels = new SparseArray<>();
                measureLabels.put(-1, "Рост малыша");
                measureLabels.put(-2, "Вес малыша");
                measureLabels.put(-3, "Прорезался верхний молочный зуб");
                measureLabels.put(-4, "Выпал верхний молочный зуб");
                measureLabels.put(-5, "Прорезался нижний молочный зуб");
                measureLabels.put(-6, "Выпал нижний молочный зуб");
                measureLabels.put(-7, "Прорезался верхний коренной зуб");
                measureLabels.put(-8, "Прорезался нижний коренной зуб");
                measureLabels.put(-9, "Обхват груди малыша");
                measureLabels.put(-10, "Окружность головы малыша");
            }

            errCode = 2; // прошли первый блок загрузки
            if (labelSet == 2) {
                // Единица измерения показателя
                unitLabels = new SparseArray<>();
                unitLabels.put(-1, "Рост, см");
                unitLabels.put(-2, "Вес, кг");
                unitLabels.put(-9, "Обхват груди, см");
                unitLabels.put(-10, "Окружность головы, см");
                unitLabels.put(-3, "Название верхнего зуба");
                unitLabels.put(-4, "Название верхнего зуба");
                unitLabels.put(-5, "Название нижнего зуба");
                unitLabels.put(-6, "Название нижнего зуба");
                unitLabels.put(-7, "Название верхнего зуба");
                unitLabels.put(-8, "Название нижнего зуба");
            }

            errCode = 3; // прошли второй блок загрузки
            if (labelSet == 4) {
                // Названия молочных зубов
                milkTeethLabels = new SparseArray<>();
                milkTeethLabels.put(8, "Центральный резец");
                milkTeethLabels.put(9, "Боковой резец");
                milkTeethLabels.put(10, "Клык");
                milkTeethLabels.put(13, "Первый моляр");
                milkTeethLabels.put(14, "Второй моляр");
            }

            errCode = 4; // прошли третий блок загрузки
            if (labelSet == 3) {
                // Названия постоянных зубов
                teethLabels = new SparseArray<>();
                teethLabels.put(8, "Центральный резец");
                teethLabels.put(9, "Боковой резец");
                teethLabels.put(10, "Клык");
                teethLabels.put(11, "Первый премоляр");
                teethLabels.put(12, "Второй премоляр");
                teethLabels.put(13, "Первый моляр");
                teethLabels.put(14, "Второй моляр");
                teethLabels.put(15, "Третий моляр");
            }

            // Block 5 fills all three code maps at once. getStandardId relies on this by checking
            // only toothTypeIds.
            if (labelSet == 5) {
                // Соответствие типов измерений кодам нормативов
                errCode = 5.1; // перед заполнением кодов для зубов
                toothTypeIds = new SparseIntArray();
                toothTypeIds.put(-3, 11);
                toothTypeIds.put(-4, 15);
                toothTypeIds.put(-5, 12);
                toothTypeIds.put(-6, 16);
                toothTypeIds.put(-7, 13);
                toothTypeIds.put(-8, 14);

                errCode = 5.2; // перед заполнением кодов для мальчиков
                boyStandardIds = new SparseIntArray();
                boyStandardIds.put(-1, 7);
                boyStandardIds.put(-2, 9);
                boyStandardIds.put(-9, 17);
                boyStandardIds.put(-10, 19);
                errCode = 5.3; // перед заполнением кодов для девочек
                girlStandardIds = new SparseIntArray();
                girlStandardIds.put(-1, 8);
                girlStandardIds.put(-2, 10);
                girlStandardIds.put(-9, 18);
                girlStandardIds.put(-10, 20);
            }

            errCode = 6; // прошли пятый блок загрузки
            if (labelSet == 6) {
                // Название типа процентиля
                percentileLabels = new SparseArray<>();
                percentileLabels.put(1, " Очень низкий");
                percentileLabels.put(2, "Низкий");
                percentileLabels.put(3, "Ниже среднего");
                percentileLabels.put(4, "Средний");
                percentileLabels.put(5, "Выше среднего");
                percentileLabels.put(6, "Высокий");
                percentileLabels.put(7, "Очень высокий");
            }

            errCode = 7; // прошли шестой блок загрузки
            if (labelSet == 7) {
                // Названия показателей
                sleepLabels = new SparseArray<>();
                sleepLabels.put(1, "Время бодрствования");
                sleepLabels.put(2, "Кол-во дневных снов");
                sleepLabels.put(3, "Время дневного сна");
                sleepLabels.put(4, "Время ночного сна");
                sleepLabels.put(5, "Общий сон");
                sleepLabels.put(6, "Общий дневной сон");
                sleepLabels.put(7, "Рост");
                sleepLabels.put(8, "Рост");
                sleepLabels.put(9, "Вес");
                sleepLabels.put(10, "Вес");
                sleepLabels.put(11, "Прорезание верхних молочных зубов");
                sleepLabels.put(12, "Прорезание нижних молочных зубов");
                sleepLabels.put(13, "Прорезание верхних коренных зубов");
                sleepLabels.put(14, "Прорезание нижних коренных зубов");
                sleepLabels.put(15, "Выпадывание верхних молочных зубов");
                sleepLabels.put(16, "Выпадывание нижних молочных зубов");
                sleepLabels.put(17, "Обхват груди");
                sleepLabels.put(18, "Обхват груди");
                sleepLabels.put(19, "Окружность головы");
                sleepLabels.put(20, "Окружность головы");
            }
        } catch (Exception ex) {
            throw new RuntimeException(this.tracker.describeError(errCode, ex));
        }
    }

    /* --------------------------------------------------------
        По типу измерения получаем название его единицы измерения
       -------------------------------------------------------- */
    public String getUnitLabel(int measureType) {
        if (unitLabels == null) loadLabels(2);
        // Unknown measurement types give an empty string, not null.
        return unitLabels.get(measureType, "");
    }

    /* --------------------------------------------------------
        По заданным параметрам вызываем "полную" форматную функцию
       -------------------------------------------------------- */
    public String formatStandardText(int parameterId, double parameterValue) {
        return this.formatStandardText(parameterId, parameterValue, false, false);
    }

    /* --------------------------------------------------------
        По типу измерения и значению формируем строку на основе шаблона из ресурсов
       -------------------------------------------------------- */
    public String formatStandardText(int parameterId, double parameterValue, boolean needShowUnit, boolean needShowTournureBefore) {
        this.tracker.setMethodName(155); // идентификатор метода
        double errCode = 1; // переменная для контроля ошибок
        String doc = ""; // Переменная для хранения целевой строки
        try {
            Resources rsrc = context.getResources(); // 1. Получаем доступ к определённым ресурсам приложения

            String sign = "";
            if (needShowTournureBefore) {
                // Zero counts as positive and gets "+". The sign is added only for the non-tooth
                // cases, because the tooth case ignores it.
                sign = (parameterValue >= 0) ? "+" : "";
            }

            // 2. В зависимости от учётного параметра выбираем шаблон и формируем результат
            String tmpl; // переменная для формируемого сообщения
            // An id outside -1 to -10 matches no case and returns an empty string.
            switch (parameterId) {
                case (-1):
                    errCode = 3;
                    // With needShowUnit the template only adds the unit, centimetres or kilograms.
                    // Without it, the template names the measurement.
                    tmpl = rsrc.getString(needShowUnit ?
                            R.string.standard_text_sm : R.string.standard_text_height);
                    doc = String.format(tmpl, sign + AppUtils.formatNumber(parameterValue));
                    break;

                case (-2):
                    errCode = 4;
                    tmpl = rsrc.getString(needShowUnit ?
                            R.string.standard_text_kg : R.string.standard_text_weight);
                    doc = String.format(tmpl, sign + AppUtils.formatNumber(parameterValue));
                    break;

                case (-3):
                case (-7):
                case (-5):
                case (-8):
                case (-4):
                case (-6):
                    errCode = 6;
                    // The value is truncated to an int tooth code. It is looked up with table
                    // selector 2, which is the permanent-teeth table, and an unknown code gives an
                    // empty name.
                    String unit = getTeethLabel(2, (int) parameterValue);
                    errCode = 7;
                    tmpl = rsrc.getString(R.string.standard_text_tooth);
                    doc = String.format(tmpl, unit);
                    break;

                case (-9):
                    errCode = 8;
                    tmpl = rsrc.getString(needShowUnit ?
                            R.string.standard_text_sm : R.string.standard_text_chest_girth);
                    doc = String.format(tmpl, sign + AppUtils.formatNumber(parameterValue));
                    break;

                case (-10):
                    errCode = 9;
                    tmpl = rsrc.getString(needShowUnit ?
                            R.string.standard_text_sm : R.string.standard_text_head_circum);
                    doc = String.format(tmpl, sign + AppUtils.formatNumber(parameterValue));
                    break;
            }
        } catch (Exception ex) {
            throw new RuntimeException(this.tracker.describeError(errCode, ex));
        }
        return doc;
    }

    /* --------------------------------------------------------
        Загружаем стандартные события
       -------------------------------------------------------- */
    public void populateEventStandards() {
        this.tracker.setMethodName(147); // идентификатор метода
        double errCode = 1; // переменная для контроля ошибок
        try {
            // 1. Проверяем, есть ли метка об успешном добавлении, и если есть - выходим из обработчика
            AppDatabase db = BabyLifeApp.getInstance().getDatabase(); // Получаем доступ к БД
            errCode = 2; // Получили доступ к БД
            SettingsDao setStore = db.getKidSleepDao(); // Получаем доступ к таблице настроек
            errCode = 3; // Получили доступ к таблице настроек
            // The flag is written only after every measurement type has been stored. If a step
            // fails, the whole pass repeats on the next call, so storeStandard has to tolerate
            // running again for rows it already created.
            int isAdded = setStore.getIntSetting("set_event_standards"); // Пытаемся прочитать числовую настройку
            if (isAdded == 1) return;
            errCode = 4; // В настройках не найдена учётная запись - надо добавлять базу нормативных событий

            // 2. Если базу нормативных событий ещё не добавляли, то сами добавляем
            SparseArray<String> labels = getMeasureLabels(); // Получаем список типов измерений
            errCode = 5; // Получили список типов измерений
            // Iteration follows SparseArray key order, from -10 up to -1.
            for (int i = 0; i < labels.size(); i++) {
                errCode = 6; // Перед получением типа измерения
                int propId = labels.keyAt(i);
                errCode = 7; // Перед добавлением стандартного события
                storeStandard(propId, labels.get(propId));
            }

            // 3. Устанавливаем метку о том, что события успешно добавлены
            errCode = 8; // Перед созданием настройки - признака успешного добавления нормативных событий
            LabeledValue setting = new LabeledValue("set_event_standards", 1);
            errCode = 9; // перед добавлением настройки - признака успешного добавления нормативных событий
            setStore.insertSetting(setting);
        } catch (Exception ex) {
            throw new RuntimeException(this.tracker.describeError(errCode, ex));
        }
    }

    /* --------------------------------------------------------
        По тип процентиля получаем идентификатор результирующей иконки
       -------------------------------------------------------- */
    public int getPercentileIcon(int percentileType) {
        // Uses the same method id as getValueIcon, which calls this method.
        this.tracker.setMethodName(154); // идентификатор метода
        switch (percentileType) {
            case 1:
                return R.drawable.standard_value_very_low;
            case 2:
                return R.drawable.standard_value_low;
            case 3:
                return R.drawable.standard_value_below_average;
            case 4:
                return R.drawable.standard_value_average;
            case 5:
                return R.drawable.standard_value_after_average;
            case 6:
                return R.drawable.standard_value_high;
            case 7:
                return R.drawable.standard_value_very_high;
        }
        // Any percentile outside 1 to 7 gets the same icon as percentile 5.
        return  R.drawable.standard_value_after_average;
    }

    /**
     * Получаем именклатуру измерений
     */
    public SparseArray<String> getMeasureLabels() {
        if (measureLabels == null) loadLabels(1);
        // The cached instance is returned, so a change made by the caller is seen by every later
        // caller.
        return measureLabels;
    }

    /**
     * Получаем именклатуру зубов
     */
    public String getTeethLabel(int toothSide, int toothCode) {
        // Selector 1 is milk teeth. Any other value selects permanent teeth, which matches what
        // getToothSide returns.
        if (toothSide == 1) {
            if (milkTeethLabels == null) loadLabels(4);
            return milkTeethLabels.get(toothCode, "");
        } else {
            if (teethLabels == null) loadLabels(3);
            return teethLabels.get(toothCode, "");
        }
    }

    /**
     * По коду норматива получаем код его группы
     */
    public int getStandardType(int propId) {
        // Groups by standard code: 1 to 6 except 2 give 1, 2 gives 4, height and girth codes give
        // 2, weight codes 9 and 10 give 3, and tooth codes 11 to 16 give 5. Any other code gives
        // 0.
        switch (propId) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
                return 1;
            case 2:
                return 4;
            case 7:
            case 8:
            case 17:
            case 18:
            case 19:
            case 20:
                return 2;
            case 9:
            case 10:
                return 3;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                return 5;
        }
        return 0;
    }

    /**
     * Загружает настройку переключения нормативов и десериализует её
     */
    public Checklist loadSwitchStandards() {
        // Сразу же создаём объект для хранения данных:
        Checklist tmpl = new Checklist(true);
        double errCode = 1; // переменная для контроля ошибок
        try {
            AppDatabase db = BabyLifeApp.getInstance().getDatabase();
            errCode = 2; // получили доступ к БД
            SettingsDao setStore = db.getKidSleepDao(); // получаем доступ к таблице настроек
            errCode = 3; // получили доступ к таблице настроек
            String config = setStore.getSettingString("switch_standards"); //Получаем сформированную JSON-строку
            errCode = 4; // получили JSON-строку настройки
            // When no setting is stored, the default is created and saved first, so the value
            // parsed below always comes from stored JSON.
            if (!AppUtils.hasText(config)) config = getSwitchStandardsJson(); //Проверяем строку на наличие текста
            // The Checklist built above is replaced by the parsed value and serves only as the
            // initial value before the try.
            tmpl = new GsonBuilder().create().fromJson(config, Checklist.class); //Выполняем десериализацию настройки
        } catch (Exception ex) {
            this.tracker.setMethodName(174); // идентификатор метода
            throw new RuntimeException(this.tracker.describeError(errCode, ex));
        }
        return tmpl;
    }

    /* --------------------------------------------------------
        По коду норматива получаем способ обработки нормы
       -------------------------------------------------------- */
    public int getStandardGroup(int standardType) {
        // Matches the branches in getValueIcon: 1 means range lookup, 3 means exact lookup, and
        // everything else, including unknown codes, gives 2.
        switch (standardType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return 1;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                return 3;
        }
        return 2;
    }

    /* --------------------------------------------------------
        Заполняем таблицу нормативов из JSON-описания
       -------------------------------------------------------- */
    public void seedStandards() {
        this.tracker.setMethodName(150); // идентификатор метода
        double errCode = 1; // переменная для контроля ошибок
        try {
            // 1. Проверяем флаг добавления данных в таблицу
            AppDatabase db = BabyLifeApp.getInstance().getDatabase(); // Получаем доступ к БД
            errCode = 2; // Получили доступ к БД
            SettingsDao setStore = db.getKidSleepDao(); // Получаем доступ к таблице настроек
            errCode = 3; // Получили доступ к таблице настроек
            int isAdded = setStore.getIntSetting("set_standards"); // Пытаемся прочитать числовую настройку
            // Once the flag is 1, the raw resource is never read again. Changing the standards
            // file therefore has no effect on installs that have already seeded.
            if (isAdded == 1) return;

            // 2. Получаем доступ к DAO и удаляем из неё все данные
            errCode = 4; // Перед получением ДАО
            StandardDao dao = db.getEventDao(); // Получить ДАО
            errCode = 5; // Перед удалением данных
            // All rows are wiped before inserting. A rerun after a failed or partial seed then
            // rebuilds the table instead of adding duplicates.
            dao.deleteAll(); // Выполняем радикальное удаление все строк

            // 3. Загружаем данные из JSON
            errCode = 6; // Перед загрузкой JSON-массива
            JSONArray arr = loadStandardsJson(); // Получаем JSON-массив
            errCode = 7; // Разбираем JSON-массив и добавляем строки
            // The "set_standards" flag is written only when the file held at least one entry. An
            // empty array leaves the flag unset, so seeding is tried again on the next call.
            if (arr.length() > 0) {
                errCode = 8; // Есть в чём рыться
                List<Standard> entries = new ArrayList<>(); // создаём объект, хранящий список событий-норм
                for (int i = 0; i < arr.length(); i++) {
                    errCode = 9; // Перед получением очередного JSON-объекта
                    JSONObject obj = arr.getJSONObject(i);
                    int monthStart = 0;
                    int monthEnd = 0;
                    int propId = 0;
                    int valueType = 0;
                    String comment = "";
                    double valueStart = 0;
                    double valueEnd = 0;

                    errCode = 11; // Перед получением начального месяца в нормативе
                    // A missing key leaves its field at 0, or at an empty comment. An entry with
                    // no "ti" is stored with propId 0.
                    if (obj.has("ms")) monthStart = obj.getInt("ms");
                    errCode = 12; // Перед получением конечного месяца в нормативе
                    if (obj.has("me")) monthEnd = obj.getInt("me");
                    errCode = 13; // Перед получением кода события
                    if (obj.has("ti")) propId = obj.getInt("ti");
                    errCode = 14; // Перед получением процентиля
                    if (obj.has("vt")) valueType = obj.getInt("vt");
                    errCode = 15; // Перед получением комментария
                    if (obj.has("co")) comment = obj.getString("co");
                    errCode = 16; // Перед получением начального значения диапазона
                    if (obj.has("vs")) valueStart = obj.getDouble("vs");
                    errCode = 17; // Перед получением конечного значения диапазона
                    if (obj.has("ve")) valueEnd = obj.getDouble("ve");

                    // Создаём новое событие-стандарт
                    errCode = 18; // Перед созданием на основе данных JSON новой сущности - стандарта
                    Standard std = new Standard(monthStart, monthEnd, propId, valueType, valueStart, valueEnd);
                    errCode = 19;
                    if (AppUtils.hasText(comment)) std.setComment(comment);
                    errCode = 20; // перед добавлением стандарта в список событий-стандартов
                    entries.add(std);
                }// for
                errCode = 21; // перед сохранением данных по событиям в БД
                dao.insertAll(entries);

                // 4. Устанавливаем метку о том, что данные успешно добавлены
                errCode = 22; // Перед созданием настройки - признака успешного добавления нормативов
                LabeledValue setting = new LabeledValue("set_standards", 1);
                errCode = 23; // перед добавлением настройки - признака успешного добавления нормативов
                setStore.insertSetting(setting);
            }
        } catch (Exception ex) {
            throw new RuntimeException(this.tracker.describeError(errCode, ex));
        }
    }

    /* --------------------------------------------------------
        Добавляем или обновляем тип измерения и его привязку к нормативу
       -------------------------------------------------------- */
    private void storeStandard(int propId, String label) {
        this.tracker.setMethodName(152); // идентификатор метода
        double errCode = 1; // переменная для контроля ошибок
        try {
            // 1. Пытаемся найти запись о типе измерения по названию и типу
            AppDatabase db = BabyLifeApp.getInstance().getDatabase(); //Получаем доступ к БД пользователя
            errCode = 2; // получили доступ к БД
            PropertyTypeDao dao = db.getPropertyTypeLinkDao();
            PropertyType entry = dao.getByNameAndType(label, 3); // Пытаемся получить запись о типе измерения по названию
            if (entry == null) {
                // 2. Если запись не найдена, то добавляем новую запись
                errCode = 4; // перед созданием новой сущности типа измерения
                entry = new PropertyType(propId, label, 3);
                errCode = 5; // перед добавлением новой сущности типа измерения
                dao.insert(entry);
            } else {
                // 3. Если запись найдена, а идентификаторы не совпадают, то удаляем и размещаем новую с переносом старых событий.
                // Если запись найдена, а идентификаторы совпадают, то ничего не делаем.
                errCode = 6; // перед чтением идентификатора найденной записи
                int currentPropId = entry.getPropId();
                if (currentPropId != propId) {
                    errCode = 7; // перед удалением старой записи
                    dao.delete(entry);

                    errCode = 8; // перед созданием новой записи в таблице типа измерения
                    entry = new PropertyType(propId, label, 3);
                    errCode = 9; // перед добавлением новой записи в таблице типа измерения
                    dao.insert(entry);

                    errCode = 10; // Получаем DAO работы с событиями
                    EventDao2 evtDao = db.getSettingDao();
                    errCode = 11; // А теперь необходимо изменить все ссылающиеся на старый учётный параметр записи с событиями
                    evtDao.updateEventProp(currentPropId, propId);
                }
            }

            // 4. Связываем учётную запись с записью в таблице нормативных событий для своего типа
            errCode = 13; // Получаем DAO работы с привязками к типам измерений
            PropertyTypeAttrDao attrDao = db.getAlarmDao();
            errCode = 14; // Удаляем все связи с параметрами-нормативами с текущим учётным параметром
            // Links of kind 3 are cleared before the insert. Running this again therefore keeps at
            // most one standard link per measurement type.
            attrDao.deleteAttrsByPropAndType(propId, 3);

            errCode = 15; // Пытаемся сопоставить код учётного параметра и код нормы
            int stdType = mapStandardId(propId);

            errCode = 16; // Добавляем привязку, только если возможно найти для учётного события нормативное значение
            // mapStandardId returns 0 for types it does not know, and those types get no link.
            if (stdType != 0) {
                PropertyTypeAttr attr = new PropertyTypeAttr(propId, 3, stdType);
                attrDao.insertAttr(attr);
            }// Привязали к учётному параметру нормативный параметр для расчета процентиля
        } catch (Exception ex) {
            throw new RuntimeException(this.tracker.describeError(errCode, ex));
        }
    }

    /* --------------------------------------------------------
        Загружаем JSON-описание нормы
       -------------------------------------------------------- */
    private JSONArray loadStandardsJson() {
        this.tracker.setMethodName(151); // идентификатор метода
        double errCode = 2; // переменная для контроля ошибок
        try {
            Resources rscs = context.getResources();
            errCode = 3; // перед открытием текстового потока из ресурсов
            InputStream strm = rscs.openRawResource(R.raw.standards); // открываем файл нормативов
            errCode = 4; // перед созданием переменной для хранения байтового потока
            ByteArrayOutputStream arr = new ByteArrayOutputStream();
            errCode = 5; // Читаем данные из исходного файла и записываем их в байтовый массив
            // The raw resource is copied one byte at a time until read() returns -1 at end of
            // stream.
            int ch = strm.read();
            while (ch != -1) {
                arr.write(ch);
                errCode = 6; // после помещения очередного байта в байтовый массив - буфер
                ch = strm.read();
            }

            errCode = 7; // перед получением текстовой строки нормативов
            // ByteArrayOutputStream.toString() decodes with the platform default charset. On
            // Android that is UTF-8, which the Cyrillic text in the resource relies on.
            String jsonText = arr.toString();
            errCode = 8; // прочитали данные из файла
            strm.close();
            return new JSONArray(jsonText); // возвращаем действительное значение JSON-массива
        } catch (Exception ex) {
            throw new RuntimeException(this.tracker.describeError(errCode, ex));
        }
    }

    /**
     * По идентификатору типа измерения получаем код измерения-справочника
     */
    public static int mapStandardId(int propId) {
        switch (propId) {
            case -10:
                return 20;
            case -9:
                return 19;
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
                return 18;
            case -2:
                return 2;
            case -1:
                return 17;
        }
        return 0;
    }

    /* --------------------------------------------------------
        Проверяем, есть ли название у типа измерения
       -------------------------------------------------------- */

    public boolean hasMeasureLabel(int measureType) {
        if (measureLabels == null) loadLabels(1);
        return AppUtils.hasText(measureLabels.get(measureType, ""));
    }

    /**
     * Получаем JSON-строку настройки переключения нормативов, при отсутствии создаём её
     */
    public String getSwitchStandardsJson() {
        double errCode = 1; // переменная для контроля ошибок
        try {
            // 1. Проверяем, есть ли настройка, и если не присутствует, то добавляем её
            AppDatabase db = BabyLifeApp.getInstance().getDatabase(); //Получаем доступ к БД пользователя
            errCode = 2; // получили доступ к БД
            SettingsDao setStore = db.getKidSleepDao(); //Получаем доступ к таблице строковых настроек
            errCode = 3; // получили доступ к таблице строковых настроек
            String config = setStore.getSettingString("switch_standards"); //Проверяем данные настроек
            // The default Checklist is serialized and saved on first use. Later calls return the
            // stored string unchanged.
            if (!AppUtils.hasText(config)) {
                errCode = 4; // перед созданием шаблона
                Checklist tmpl = new Checklist(true); // Создаём настройку по умолчанию
                Gson gson = new Gson();
                errCode = 5; // перед сериализацией настройки и её добавлением
                config = gson.toJson(tmpl);
                setStore.insertSetting(new LabeledValue("switch_standards", config));
            }

            // 2. Возвращаем данные настройки
            return config;
        } catch (Exception ex) {
            this.tracker.setMethodName(172); // идентификатор метода
            throw new RuntimeException(this.tracker.describeError(errCode, ex));
        }
    }

    /**
     * Получаем именклатуру показателей ребёнка
     */
    public String getSleepLabel(int standardId) {
        if (sleepLabels == null) loadLabels(7);
        return sleepLabels.get(standardId, "");
    }

    /**
     * Получаем именклатуру процентилей
     */
    public String getPercentileLabel(int percentileType) {
        if (percentileLabels == null) loadLabels(6);
        return percentileLabels.get(percentileType, "");
    }

    /**
     * По идентификатору параметра получаем иконку зуба
     */
    public int getToothIcon(int measureType) {
        switch (measureType) {
            case -3:
            case -4:
                return R.drawable.up_milk_tooth;
            case -5:
            case -6:
                return R.drawable.down_milk_tooth;
            case -7:
                return R.drawable.up_tooth;
            case -8:
                return R.drawable.down_tooth;
        }
        // Non-tooth types return 0, so callers must check it before using it as a drawable.
        return 0;
    }

    /**
     * По идентификатору зуба получаем вид зубов: коренные или молочные
     */
    public int getToothSide(int measureType) {
        // Only -7 and -8 are permanent teeth. Every other value returns 1, including types that
        // are not teeth, so check isToothCode first.
        if ((measureType == -7) || (measureType == -8))
            return 2;
        else return 1;
    }

    /* --------------------------------------------------------
        по параметру получаем справочник зубов
       -------------------------------------------------------- */
    public SparseArray<String> getTeethLabels(int toothSide) {
        if (toothSide == 1) {
            if (milkTeethLabels == null) loadLabels(4);
            return milkTeethLabels;
        } else {
            if (teethLabels == null) loadLabels(3);
            return teethLabels;
        }
    }

    /* --------------------------------------------------------
        Проверяем, относится ли тип измерения к зубам
       -------------------------------------------------------- */
    public boolean isToothCode(int measureType) {
        // The six tooth event types are -3 to -8: milk teeth coming in and falling out, and
        // permanent teeth coming in.
        return (measureType == -3) || (measureType == -4) || (measureType == -5)
                || (measureType == -6) || (measureType == -7) || (measureType == -8);
    }
}// Класс
