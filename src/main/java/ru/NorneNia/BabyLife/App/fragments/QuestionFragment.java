/*
 * Shows a yes/no question whose title, text and button labels come from the hosting activity's
 * intent extras; an absent or empty extra leaves the layout's own text. An integer from the extras
 * is put back into the result intent under the same key. Yes sends a local ChangeFilterData
 * broadcast and sets RESULT_OK, No sets RESULT_CANCELED, and both then finish the activity.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class QuestionFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private ErrorReporter tracker;

    /**
     * Read from the extras in bindQuestionViews and returned unchanged in onClick; it is 0 when
     * the extra is absent.
     */
    private int resultValue = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, null);

        this.context = view.getContext();
        tracker = new ErrorReporter(this.context);
        tracker.setClassName(82);
        tracker.setMethodName(0);

        bindQuestionViews(view);

        return view;
    }

    /**
     * Reads all texts from the host's intent extras and applies only the ones with text, then
     * attaches the click listener to both buttons.
     */
    private void bindQuestionViews(View view) {
        tracker.setMethodName(1);
        double step = 1;
        try {
            Activity activity = (Activity) this.context;

            TextView text_title = view.findViewById(R.id.question_title);
            TextView text_info = view.findViewById(R.id.question_text);
            Button btn_no = view.findViewById(R.id.card_button_no);
            Button btn_yes = view.findViewById(R.id.card_button_yes);

            step = 2;
            String title_name = tracker.resolveText(39);
            String info_name = tracker.resolveText(40);
            String text_no = tracker.resolveText(81);
            String text_yes = tracker.resolveText(41);
            String result = tracker.resolveText(29);

            step = 3;
            Intent intent = activity.getIntent();
            Bundle bundle = intent.getExtras();

            String title_name_value = "";
            String info_name_value = "";
            String no_value = "";
            String yes_value = "";
            if (bundle != null) {
                // getString with a default of "" returns "" for a missing key, so hasText below
                // keeps the layout's text.
                title_name_value = bundle.getString(title_name, "");
                info_name_value = bundle.getString(info_name, "");
                no_value = bundle.getString(text_no, "");
                yes_value = bundle.getString(text_yes, "");
                resultValue = bundle.getInt(result, 0);
            }

            step = 4;
            if (AppUtils.hasText(title_name_value)) {
                text_title.setText(title_name_value);
            }
            if (AppUtils.hasText(info_name_value)) {
                text_info.setText(info_name_value);
            }
            if (AppUtils.hasText(no_value)) {
                btn_no.setText(no_value);
            }
            if (AppUtils.hasText(yes_value)) {
                btn_yes.setText(yes_value);
            }

            step = 5;
            btn_no.setOnClickListener(this);
            btn_yes.setOnClickListener(this);
        } catch (Exception ex) {
            tracker.emailReport(step, ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        tracker.setMethodName(27);
        double step = 1;
        try {
            String result = tracker.resolveText(29);

            Activity activity = (Activity) this.context;

            step = 2;
            // A bare result intent that carries only resultValue, whichever button was pressed.
            Intent activity_intent = new Intent();
            activity_intent.putExtra(result, resultValue);

            step = 3;
            int id = v.getId();
            switch (id) {
                case R.id.card_button_no:
                    step = 4;
                    activity.setResult(Activity.RESULT_CANCELED, activity_intent);
                    break;
                case R.id.card_button_yes:
                    step = 5;
                    // LocalBroadcastManager delivers this only to receivers in the same app
                    // process. It is sent before setResult and finish.
                    Intent intent = new Intent("ru.NorneNia.BabyLife.ChangeFilterData");
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
                    broadcastManager.sendBroadcast(intent);

                    step = 6;
                    activity.setResult(Activity.RESULT_OK, activity_intent);
                    break;
            }
            // Any other clicked id finishes with no result set, which Android reports to the
            // caller as RESULT_CANCELED with no data.
            step = 6;
            activity.finish();
        } catch (Exception ex) {
            tracker.emailReport(step, ex);
        }
    }
}
