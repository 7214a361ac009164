/*
 * Edits a single tag value, shown either as a numeric or as a text input depending on the value
 * type in the host activity's intent, and returns it to the caller. bindViews reads the tag id,
 * event id, type, title and hint from the intent extras and hides the input that is not used. Save
 * runs saveValue, which requires non-empty text and finishes the activity with RESULT_OK and
 * extras for the tag id, the text and the event id. Cancel only finishes the activity.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

//Фрагмент редактирования значения тега события (числового/текстового), сохраняет результат в интент активити.
public class EditTagValueFragment extends Fragment implements View.OnClickListener
{
    /**
     * Taken from the inflated view and cast to Activity, whose intent and result are used
     * throughout.
     */
    private Context LocalContext;
    private Activity rootActivity;
    private TextInputLayout tagValueInput;
    private EditText tagValueEdit;
    /**
     * Stays 0 when the intent carries no tag id; it is returned unchanged by saveValue.
     */
    private int tagId = 0;
    private int eventId = 0;
    /**
     * 2 selects the numeric input; 1 (the default) or any other value selects the text input.
     */
    private int valueType = 1;
    private ErrorReporter er;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    //Создание представления для вставки в активити
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        //Сам layout и его контекст
        View rootView = inflater.inflate(R.layout.fragment_edit_tag_value, null);
        LocalContext = rootView.getContext();
        rootActivity = (Activity) LocalContext;

        //Трассировка
        er = new ErrorReporter(LocalContext);
        er.setClassName(193);
        er.setMethodName(0);
        bindViews(rootView);
        return rootView;
    }


    //Инициализация виджетов
    private void bindViews(@NonNull View rootView)
    {
        double debugStep = 1;
        er.setMethodName(1);
        try
        {
            //Ключи параметров и их значения
            String keyCategory = er.resolveText(47);
            String keyId = er.resolveText(160);
            String keyTitle = er.resolveText(39);
            String keyHint = er.resolveText(33);
            String keyEvent = er.resolveText(255);

            String titleText = "";
            String hintText = "";

            //Параметры интента
            Bundle bundle = rootActivity.getIntent().getExtras();
            // Without extras, the title and hint stay empty strings; when the bundle exists but a
            // key is missing, getString returns null instead.
            if (bundle != null)
            {
                tagId = bundle.getInt(keyId, 0);
                eventId = bundle.getInt(keyEvent, 0);
                valueType = bundle.getInt(keyCategory, 1);
                titleText = bundle.getString(keyTitle);
                hintText = bundle.getString(keyHint);
            }
            debugStep = 2;

            //Ссылки на виджеты и заполнение
            if (valueType == 2)
            {
                //Числовое значение
                tagValueEdit = rootView.findViewById(R.id.tag_value_edit_num_id);
                tagValueInput = rootView.findViewById(R.id.tag_value_input_num_id);
                debugStep = 2.1;
                rootView.findViewById(R.id.tag_value_input_str_id).setVisibility(View.GONE);
                tagValueInput.setVisibility(View.VISIBLE);
            }
            else
            {
                //Текстовое значение
                debugStep = 2.2;
                tagValueEdit = rootView.findViewById(R.id.tag_value_edit_str_id);
                tagValueInput = rootView.findViewById(R.id.tag_value_input_str_id);
                debugStep = 2.3;
                rootView.findViewById(R.id.tag_value_input_num_id).setVisibility(View.GONE);
                tagValueInput.setVisibility(View.VISIBLE);
            }

            //Название
            debugStep = 3;
            Button bCancel = rootView.findViewById(R.id.card_button_cancel);
            Button bSave = rootView.findViewById(R.id.card_button_save);
            TextView tvTitle = rootView.findViewById(R.id.tag_value_title_id);
            // The hint goes on the TextInputLayout, and the same layout later shows the
            // empty-value error.
            tagValueInput.setHint(hintText);
            tvTitle.setText(titleText);

            //Слушатель кнопок
            debugStep = 5;
            bCancel.setOnClickListener(this);
            bSave.setOnClickListener(this);
        }
        catch (Exception e)
        {
            er.emailReport(debugStep, e);
        }
    }

    @Override
    public void onClick(View view)
    {
        double debugStep = 1;
        er.setMethodName(27);
        try
        {
            switch (view.getId())
            {
                //Сохранение и возврат значения в родителя
                case R.id.card_button_save:
                    debugStep = 10;
                    saveValue();
                    break;
                //Отмена и закрытие активити
                case R.id.card_button_cancel:
                    debugStep = 9;
                    rootActivity.finish();
                    break;
            }
        }
        catch (Exception e)
        {
            er.emailReport(debugStep, e);
        }
    }


    //Сохранение и возврат в активити родителя
    private void saveValue()
    {
        double debugStep = 1;
        er.setMethodName(32);
        try
        {
            //Проверка заполнения
            String tagValue = tagValueEdit.getText().toString();
            // Empty input keeps the activity open and shows an error on the visible input.
            if (!AppUtils.hasText(tagValue))
            {
                tagValueInput.setError(getString(R.string.kid_edit_prop_null));
                return;
            }

            //Возврат результата
            debugStep = 2;
            // These are the same keys that EditSleepFragment's onActivityResult reads as keyId,
            // keyName and keyParent.
            String keyPropId = er.resolveText(29);
            String keyName = er.resolveText(33);
            String keyParent = er.resolveText(255);
            debugStep = 3;
            Intent intent = new Intent();
            // The text is returned as a string even for the numeric input, and eventId is passed
            // under the parent key.
            intent.putExtra(keyPropId, tagId);
            intent.putExtra(keyName, tagValue);
            intent.putExtra(keyParent, eventId);
            debugStep = 4;
            rootActivity.setResult(Activity.RESULT_OK, intent);
            debugStep = 5;
            rootActivity.finish();
        }
        catch (Exception e)
        {
            er.emailReport(debugStep, e);
        }
    }
}
