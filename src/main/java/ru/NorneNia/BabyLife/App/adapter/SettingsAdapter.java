/*
 * Builds the list of a settings screen, where each ItemDraft's state picks one of three card
 * kinds: info cards that open a detail screen, a theme chooser with four radio buttons, and a card
 * of switches for development standards. Theme taps go through applyTheme, which always stores
 * theme 0 first and stores the chosen theme only if the module check passes. saveTheme writes
 * through the theme holder captured in bindTheme, so it does nothing until the theme card has been
 * bound. Switch taps rewrite one JSON string setting, keyed by each switch's tag. Errors in every
 * step are reported to the ErrorReporter with a step code instead of being thrown.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONObject;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.cache.StandardsManager;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.events.Checklist;
import ru.NorneNia.BabyLife.App.events.ItemDraft;
import ru.NorneNia.BabyLife.App.events.TextState;
import ru.NorneNia.BabyLife.App.m.ModuleScanner;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.InfoCardViewHolder;
import ru.NorneNia.BabyLife.App.viewholder.StandardSwitchViewHolder;
import ru.NorneNia.BabyLife.App.viewholder.ThemeViewHolder;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Settings DAO taken from the app database in the constructor; every theme and standards read
     * or write in this adapter goes through it.
     */
    private SettingsDao preferences;
    private List<ItemDraft> items;
    private ErrorReporter crashLogger;
    private Context context;

    /**
     * Consulted before any non-default theme is stored; the default theme is stored without asking
     * it.
     */
    private ModuleScanner configGate;

    /**
     * Last theme holder bound by bindTheme. saveTheme uses it to check the matching radio button
     * and skips all work, including the database write, while it is null. If several theme cards
     * are bound, the last one wins.
     */
    private ThemeViewHolder themeHolder;

    /**
     * The items list is used as given, so a change the caller makes to it is seen here only after
     * the adapter is notified.
     */
    public SettingsAdapter(Context context, List<ItemDraft> items) {
        this.items = items;
        this.context = context;
        //настраиваем для корректной обработки отладочных сообщений
        this.crashLogger = new ErrorReporter(context);
        this.crashLogger.setClassName(17);
        this.crashLogger.setMethodName(0);

        preferences = BabyLifeApp.getInstance().getDatabase().getKidSleepDao();

        configGate = new ModuleScanner(context);

        themeHolder = null;
    }

    /////////////////////
    ///// Внутренние методы
    /// ///////////////////

    //кнопка перекрашивания темы приложения (и сохранение изменения)
    private void applyTheme(int theme_type) {

        this.crashLogger.setMethodName(20);

        // Codes mark the failing step for the report: 2 while storing the default, 3 while
        // checking access or storing the chosen theme.
        double error_code = 2;
        try {

            // The default is stored before the check, so a refused or failing check leaves theme 0
            // rather than the previous choice. Example: tapping the dark button (1) without access
            // leaves theme_type at 0, with the default button checked.
            saveTheme(0);

            if (theme_type != 0) {

                error_code = 3;
                // Only a true result stores the requested theme, overwriting the 0 written just
                // above.
                boolean mod_ok = configGate.checkModuleAccess(2, true);

                if (mod_ok) {
                    saveTheme(theme_type);
                }
            }

        } catch (Exception e) {
            this.crashLogger.emailReport(error_code, e);
        }
    }

    //кнопка открытия вперёд на меню настроек, соответствующее заданному типу пункту
    private void openSettingDetail(View v) {

        this.crashLogger.setMethodName(11);

        double error_code = 1;
        try {

            // Only views carrying a setting-type tag react; bindDataInfo sets it from the card's
            // TextState count.
            if (v.getTag(R.id.tag_setting_type) != null) {

                error_code = 2;
                // The tag is parsed from its string form, so an Integer or a numeric String both
                // work. A non-numeric tag throws NumberFormatException, reported with code 2.
                int draft_type = Integer.valueOf(v.getTag(R.id.tag_setting_type).toString());

                int item_id = -1;

                error_code = 3;
                // Keys for the two intent extras are read from the reporter's text table rather
                // than written inline.
                String tag = this.crashLogger.resolveText(2);
                String tag2 = this.crashLogger.resolveText(24);

                // Defaults of item_type 3 and item_id -1 are what type 1 keeps: it opens page type
                // 3 with no id extra.
                int item_type = 3;

                //определяем, куда нужно перейти
                switch (draft_type) {

                    // Example: draft type 9 gives item_type 32 and item_id 4, so both extras are
                    // sent. Type 5 and any type not listed fall to default, which sets item_type 0
                    // and skips navigation.
                    case 1:

                        break;

                    case 2:

                        item_id = 1;
                        item_type = 4;

                        break;

                    case 3:

                        item_id = 2;
                        item_type = 4;

                        break;

                    case 4:

                        item_id = 3;
                        item_type = 4;

                        break;

                    case 6:

                        item_type = 15;

                        break;

                    case 7:

                        item_type = 27;

                        break;

                    case 8:

                        item_type = 29;

                        break;

                    case 9:

                        item_type = 32;
                        item_id = 4;

                        break;

                    case 10:

                        item_type = 43;

                        break;

                    default:

                        item_type = 0;

                        break;

                }

                //при переходе на страницу
                if (item_type > 0) {

                    // Any positive item_type opens ActivityNoTabs, with the page type under the
                    // first key.
                    error_code = 5;
                    //переходим на страницу с передачей заданных данных
                    Intent intent = new Intent(context, ActivityNoTabs.class);
                    intent.putExtra(tag, item_type);
                    // The id extra is added only when a case set one, that is types 2, 3, 4 and 9.
                    if (item_id >= 0) {

                        intent.putExtra(tag2, item_id);
                    }

                    error_code = 6;
                    context.startActivity(intent);
                }
            }

        } catch (Exception e) {
            this.crashLogger.emailReport(error_code, e);
        }
    }

    //изменение отступов CardView в зависимости от того, является ли пункт последним
    private void applyCardMargins(CardView cardInfo) {

        // getDimension returns pixels as a float; the cast truncates any fraction.
        int margin_default = (int) this.context.getResources().getDimension(R.dimen.card_fragment_padding);

        ((ViewGroup.MarginLayoutParams) cardInfo.getLayoutParams()).setMargins(0, margin_default, 0, margin_default);
        // Requests a new layout so the changed margins take effect.
        cardInfo.requestLayout();
    }

    //заполнение карточки пункта настроек
    private void bindDataInfo(InfoCardViewHolder infoHolder, int position) {

        //устанавливаем для корректной обработки отладочных сообщений
        this.crashLogger.setMethodName(10);

        // Codes 10.x number the steps of this bind for the error report.
        double error_code = 10.1;
        try {

            // The draft's TextState supplies the card's title, description and setting type.
            ItemDraft item = items.get(position);
            TextState details = item.getBuilder();

            error_code = 10.2;
            infoHolder.getTitle().setText(details.getSubtitle());
            infoHolder.getDescription().setText(details.getText());

            //устанавливаем тип настройки для последующей обработки при нажатии на карточку
            infoHolder.getCardInfo().setTag(R.id.tag_setting_type, details.getCount());

            // Every info card delegates to openSettingDetail, which reads the setting-type tag set
            // just above.
            error_code = 10.3;
            //Устанавливаем Listener на нажатие CardView
            infoHolder.getCardInfo().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    SettingsAdapter.this.openSettingDetail(v);
                }
            });

            // Margins are applied only when binding the last position; with 4 items, only position
            // 3 gets them.
            error_code = 10.4;
            //определяем, сколько ещё всего позиций в списке
            if (position == getItemCount() - 1) {

                applyCardMargins(infoHolder.getCardInfo());
            }

        } catch (Exception e) {
            this.crashLogger.emailReport(error_code, e);
        }
    }

    //наполнение карточки переключателями стандартов развития, а также их действие
    private void bindStandards(StandardSwitchViewHolder standardsHolder, int position) {

        //устанавливаем для корректной обработки отладочных сообщений
        this.crashLogger.setMethodName(10);

        double error_code = 50.1;
        try {

            // A new StandardsManager is made on each bind; the saved switch states are read afresh
            // each time.
            StandardsManager standardsManager = new StandardsManager(context);

            error_code = 50.2;
            Checklist standards = standardsManager.loadSwitchStandards();

            // The switches start from the saved checklist, one boolean per switch.
            error_code = 50.3;
            //выставляем сохранённое состояние переключателей
            standardsHolder.getToothSwitch().setChecked(standards.getTooth());
            standardsHolder.getWeightSwitch().setChecked(standards.getWeight());
            standardsHolder.getHeadSwitch().setChecked(standards.getHead());
            standardsHolder.getChestSwitch().setChecked(standards.getChest());
            standardsHolder.getSleepSwitch().setChecked(standards.getSleep());
            standardsHolder.getHeightSwitch().setChecked(standards.getHeight());

            error_code = 50.4;
            //сохраняем состояние переключателя при нажатии
            View.OnClickListener switchListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onStandardToggled(v);
                }
            };

            error_code = 50.5;
            // A click listener rather than a checked-change listener, so the setChecked calls
            // above do not write anything back.
            standardsHolder.getToothSwitch().setOnClickListener(switchListener);
            standardsHolder.getWeightSwitch().setOnClickListener(switchListener);
            standardsHolder.getHeadSwitch().setOnClickListener(switchListener);
            standardsHolder.getChestSwitch().setOnClickListener(switchListener);
            standardsHolder.getSleepSwitch().setOnClickListener(switchListener);
            standardsHolder.getHeightSwitch().setOnClickListener(switchListener);

            error_code = 40.6;
            //определяем, сколько ещё всего позиций в списке
            if (position == getItemCount() - 1) {

                applyCardMargins(standardsHolder.getCard());
            }

        } catch (Exception e) {
            this.crashLogger.emailReport(error_code, e);
        }
    }

    //наполнение эл-страницы выбором тем приложения, а также действие кнопок
    private void bindTheme(ThemeViewHolder themeHolder, int position) {

        //устанавливаем для корректной обработки отладочных сообщений
        this.crashLogger.setMethodName(10);

        double error_code = 40.1;
        try {

            // Captured here so that saveTheme, run later from a button tap, can move the radio
            // selection.
            this.themeHolder = themeHolder;
            // Stored values 1, 2 and 3 pick the dark, dimmed dark and system buttons; anything
            // else keeps the default.
            int theme_type_pref = preferences.getIntSetting("theme_type");

            //если версия Анроид ниже 10, то авто-режим не поддерживается и убираем его видимость
            if (!AppUtils.isAndroid10OrLater()) {

                // The system-following option is hidden below Android 10; a stored 3 still checks
                // the hidden button.
                themeHolder.getDarkSystemButton().setVisibility(View.GONE);
            }

            error_code = 40.2;
            //рисуем текст на кнопке в зависимости от выбранной тусклой темы
            String text_brightness = String.format(context.getResources().getString(R.string.theme_type_dark_brightness), String.valueOf(30)) + "%";

            // The label is the format string filled with "30", followed by a percent sign.
            error_code = 40.3;
            themeHolder.getDarkBrightnessButton().setText(text_brightness);


            error_code = 40.4;
            //выставляем видимость выбранной настройки
            RadioButton radio_btn = themeHolder.getDefaultButton();
            // Example: a stored 2 checks the dimmed dark button; 0 or an unknown value leaves the
            // default button checked.
            switch (theme_type_pref) {

                case 1:
                    radio_btn = themeHolder.getDarkButton();
                    break;
                case 2:
                    radio_btn = themeHolder.getDarkBrightnessButton();
                    break;
                case 3:
                    radio_btn = themeHolder.getDarkSystemButton();
                    break;
            }
            radio_btn.setChecked(true);

            error_code = 40.5;
            //сохраняем настройку при выборе обычной темы
            themeHolder.getDefaultButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each button passes its own theme number, the same numbering that bindTheme
                    // and saveTheme map to buttons.
                    applyTheme(0);
                }
            });

            error_code = 40.6;
            //сохраняем настройку при выборе темной темы
            themeHolder.getDarkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    applyTheme(1);
                }
            });

            error_code = 40.7;
            //сохраняем настройку при выборе тусклой темной темы
            themeHolder.getDarkBrightnessButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    applyTheme(2);
                }
            });

            error_code = 40.8;
            //сохраняем настройку при выборе авто-темы
            themeHolder.getDarkSystemButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    applyTheme(3);
                }
            });

            error_code = 40.9;
            //определяем, сколько ещё всего позиций в списке
            if (position == getItemCount() - 1) {

                applyCardMargins(themeHolder.getCard());
            }

        } catch (Exception e) {
            this.crashLogger.emailReport(error_code, e);
        }
    }

    //сохранение при выборе определённой темы
    private void saveTheme(int theme_type) {

        this.crashLogger.setMethodName(21);

        double error_code = 1;
        try {

            // Without a bound theme card nothing is checked or saved, so the call has no effect.
            if (themeHolder != null) {

                RadioButton radio_btn = themeHolder.getDefaultButton();
                // Same number-to-button mapping as bindTheme, so the checked button matches what
                // is stored.
                switch (theme_type) {

                    case 1:
                        radio_btn = themeHolder.getDarkButton();
                        break;
                    case 2:
                        radio_btn = themeHolder.getDarkBrightnessButton();
                        break;
                    case 3:
                        radio_btn = themeHolder.getDarkSystemButton();
                        break;
                }
                radio_btn.setChecked(true);

                error_code = 2;
                //сохраняем настройку выбранной темы
                LabeledValue setting = new LabeledValue("theme_type", theme_type);
                error_code = 3;
                // Stores theme_type under its label through the DAO.
                preferences.insertSetting(setting);

                error_code = 4;
                //отмечаем, что применялась нестандартная тема
                if (theme_type != 0) {

                    // Any non-default theme sets this flag to 1; nothing here clears it when
                    // returning to the default.
                    LabeledValue mod_theme_pref = new LabeledValue("exists_mod_theme", 1);
                    error_code = 5;
                    preferences.insertSetting(mod_theme_pref);
                }
            }

        } catch (Exception e) {
            this.crashLogger.emailReport(error_code, e);
        }
    }

    //редактирование и сохранение активности тех или иных переключателей, обозначающих стандарты развития
    private void onStandardToggled(View view) {

        double error_code = 1;
        try {

            // Switches without a tag produce an empty string and return below without saving.
            String tag = "";

            if (view.getTag() != null) {

                tag = view.getTag().toString();
            }

            if (!AppUtils.hasText(tag)) {

				return;
            }

            error_code = 2;
            //загружаем из настроечной БД текст json по заданному тэгу
            String settingValue = preferences.getSettingString("switch_standards");

            error_code = 3;
            //создаём json-объект для дальнейшей обработки
            JSONObject obj_standards = new JSONObject(settingValue);

            //сохраняем в json по заданному тэгу состояние переключателя
            error_code = 4;
            // The view must be a Switch; the key is its tag and the value its checked state after
            // the click. Example: unchecking a switch tagged "x" stores "x": false and keeps every
            // other key.
            obj_standards.put(tag, ((Switch)view).isChecked());

            //сохраняем в настроечной БД сохранение тегов примечаний и их активности
            error_code = 5;
            LabeledValue preference = new LabeledValue("switch_standards", obj_standards.toString());
            // The whole object is written back as one string, replacing the previous setting.
            this.preferences.insertSetting(preference);

        } catch (Exception e) {

            // The method code is set only when an error is reported, not on entry.
            this.crashLogger.setMethodName(173);
            this.crashLogger.emailReport(error_code, e);
        }
    }

    //getItemCount() — позволяет системе понять, сколько «заталкивать» отрисованных элементов.
    @Override
    public int getItemCount() {

        return items.size();
    }

    //getItemViewType() — возвращает тип пункта для выбора макета
    @Override
    public int getItemViewType(int position) {

        // The draft state doubles as the view type that onCreateViewHolder switches on.
        return items.get(position).getState();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The three checks are separate ifs, each sending its holder type to its own bind method.
        if (holder instanceof InfoCardViewHolder) {

            bindDataInfo((InfoCardViewHolder) holder, position);
        }

        if (holder instanceof ThemeViewHolder) {

            bindTheme((ThemeViewHolder) holder, position);
        }

        if (holder instanceof StandardSwitchViewHolder) {

            bindStandards((StandardSwitchViewHolder) holder, position);
        }
    }

    //onCreateViewHolder() — создаёт View с макетом, соответствующим типу пункта
    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view;
        RecyclerView.ViewHolder viewHolder;

        // 10 gives the theme card, 11 the standards card, and 1 the settings info layout. Every
        // other type gets the general info layout with the same holder class, so it is still bound
        // by bindDataInfo.
        switch (viewType) {

            case 10:

                view = layoutInflater.inflate(R.layout.item_card_setting_theme, parent, false);
                viewHolder = new ThemeViewHolder(view);

                break;

            case 11:

                view = layoutInflater.inflate(R.layout.item_card_setting_standards, parent, false);
                viewHolder = new StandardSwitchViewHolder(view);

                break;

            case 1:

                view = layoutInflater.inflate(R.layout.item_card_setting_data_info, parent, false);
                viewHolder = new InfoCardViewHolder(view);

                break;

            default:

                view = layoutInflater.inflate(R.layout.item_card_data_info, parent, false);
                viewHolder = new InfoCardViewHolder(view);

        }

        return viewHolder;
    }
}
