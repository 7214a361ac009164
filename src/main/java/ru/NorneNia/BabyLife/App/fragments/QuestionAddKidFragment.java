/*
 * Shows a two-button prompt inside a hosting activity. The add button opens ActivityNoTabs with 5
 * under a key resolved by the error reporter and then closes the hosting activity; cancel only
 * closes it.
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

import androidx.fragment.app.Fragment;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class QuestionAddKidFragment extends Fragment implements View.OnClickListener {

    /**
     * Taken from the inflated view, then cast to Activity in onClick to finish the host.
     */
    private Context context;
    private ErrorReporter tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_add_kid, null);

        this.context = view.getContext();
        tracker = new ErrorReporter(this.context);
        tracker.setClassName(83);
        tracker.setMethodName(0);

        bindButtons(view);

        return view;
    }

    /**
     * Attaches this fragment as the click listener of both buttons. A failure is mailed with the
     * step reached.
     */
    private void bindButtons(View view) {
        tracker.setMethodName(1);
        double step = 1;
        try {
            Button btn_add = view.findViewById(R.id.card_button_add);
            Button btn_cancel = view.findViewById(R.id.card_button_cancel);

            step = 2;
            btn_add.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
        } catch (Exception ex) {
            tracker.emailReport(step, ex);
        }
    }

    @Override
    public void onClick(View v) {
        tracker.setMethodName(27);
        double step = 1;
        try {
            Activity activity = (Activity) this.context;

            step = 2;
            String nameText = tracker.resolveText(2);

            step = 3;
            int id = v.getId();
            switch (id) {
                case R.id.card_button_add:
                    step = 5;
                    Intent intent = new Intent(this.context, ActivityNoTabs.class);
                    // 5 is the value passed under the resolved key to ActivityNoTabs.
                    intent.putExtra(nameText, 5);

                    step = 6;
                    startActivity(intent);
                    // The host is finished right after the new activity starts, so the prompt does
                    // not stay on the back stack.
                    activity.finish();
                    break;
                case R.id.card_button_cancel:
                    step = 4;
                    activity.finish();
                    break;
            }
        } catch (Exception ex) {
            tracker.emailReport(step, ex);
        }
    }


}
