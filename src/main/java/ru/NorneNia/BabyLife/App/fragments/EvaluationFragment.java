/*
 * Shows a card asking the user to rate the app, with buttons to rate or cancel and a checkbox to
 * stop showing it again. onCreateView inflates the layout, takes the context from the inflated
 * view, creates the error tracker and then calls setupViews, which wires the views to this
 * fragment as click listener and fills the text. onClick dispatches on the view id: rate opens the
 * rating flow and closes the host activity, cancel only closes it, and the checkbox saves its
 * state as a setting.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.ui.AppRater;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class EvaluationFragment extends Fragment implements View.OnClickListener {
    private ErrorReporter tracker;
    private Context context;
    private View rootView;
    /**
     * Kept as a field because onClick reads its checked state when saving the setting.
     */
    private CheckBox noShowCheckBox;

    public EvaluationFragment() {
    } //Обязательный пустой публичный конструктор

    //Метод для первоначальной инициализации
    private void setupViews()
    {
        // The method name is set before the try, and cur records the last step reached, so
        // emailReport can tell where a failure happened.
        tracker.setMethodName(1);
        double cur = 1;
        try {
            Button cancelButton = rootView.findViewById(R.id.card_button_cancel);
            Button evaluationButton = rootView.findViewById(R.id.card_button_evaluation);
            TextView infoText = rootView.findViewById(R.id.evaluation_text_id);
            noShowCheckBox = rootView.findViewById(R.id.evaluation_no_show_id);
            cur = 2;
            cancelButton.setOnClickListener(this);
            evaluationButton.setOnClickListener(this);
            noShowCheckBox.setOnClickListener(this);

            //Эмодзи
            cur = 3;
            String heartEmoji = AppUtils.codePointToString(0x1F61C);
            String starEmoji = AppUtils.codePointToString(0x2B50);
            cur = 4;
            String cardText = getString(R.string.evaluation_text);
            cur = 5;
            // The format string gets the star first and the heartEmoji value second, so the
            // placeholders in evaluation_text must expect them in that order.
            String oneString = String.format(cardText, starEmoji, heartEmoji);
            //Получим текст для вывода на экран и поместим в текстовое поле
            cur = 6;
            infoText.setText(AppUtils.fromHtmlText(oneString));
        } catch (Exception e) {
            tracker.emailReport(cur, e);
        }
    }

    @Override
    public void onClick(View v) {
        tracker.setMethodName(27);
        double cur = 1;
        try {
            // The cast assumes the fragment's context is an Activity; if it is not, the
            // ClassCastException is caught below and reported.
            Activity activity = (Activity)context;
            cur = 2;
            switch (v.getId())
            {
                case R.id.card_button_evaluation:
                    cur = 3;
                    AppRater.rateApp(context);
                    cur = 5;
                    // Closing the activity follows the rating call, so the card disappears once
                    // the user has chosen to rate.
                    activity.finish();
                    break;
                case R.id.card_button_cancel:
                    cur = 6;
                    activity.finish();
                    break;
                case R.id.evaluation_no_show_id:
                    cur = 7;
                    //Откроем соединение с базой
                    AppDatabase db = BabyLifeApp.getInstance().getDatabase();
                    cur = 8;
                    SettingsDao settingsDao = db.getKidSleepDao();
                    //Сохраним настройку показа
                    cur = 9;
                    // Every click writes the current checked state, so unchecking stores it again
                    // as the int from boolToInt.
                    LabeledValue setting = new LabeledValue("not_show_evaluation", AppUtils.boolToInt(noShowCheckBox.isChecked()));
                    cur = 10;
                    settingsDao.insertSetting(setting);
                    break;
            }
        } catch (Exception e) {
            tracker.emailReport(cur, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //Метод для создания фрагмента
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_elevation, null);

        // The context must be set before ErrorReporter and setupViews run, since both use it.
        context = rootView.getContext();
        tracker = new ErrorReporter(context);
        tracker.setClassName(69);
        tracker.setMethodName(0);

        //Установка обработчиков
        setupViews();

        return rootView;
    }
}
