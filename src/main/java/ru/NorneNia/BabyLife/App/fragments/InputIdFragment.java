/*
 * Shows one field for entering a numeric id and returns that id to the calling activity.
 * onCreateView inflates the layout, sets up the error reporter and, through initView, wires the
 * cancel and save buttons to onClick. Save runs saveData, which checks the text, parses it as a
 * long, sets it as an OK result extra and finishes the activity. Cancel finishes the activity
 * without setting a result.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

public class InputIdFragment extends Fragment implements View.OnClickListener {

    private EditText editId;
    private TextInputLayout inputId;
    private Activity activity;
    private ru.NorneNia.BabyLife.App.ui.ErrorReporter reporter;

    private void initView(View rootView) {

        // Each method here sets its own method code first, so later emailReport calls name the
        // method that was running.
        reporter.setMethodName(1);

        double lineNum = 1;

        try {

            editId = rootView.findViewById(R.id.forum_new_id_edit_id);
            inputId = rootView.findViewById(R.id.forum_new_id_input_id);

            lineNum = 2;
            rootView.findViewById(R.id.card_button_cancel).setOnClickListener(this);
            rootView.findViewById(R.id.card_button_save).setOnClickListener(this);

        } catch (Exception ex) {
            reporter.emailReport(lineNum, ex);
        }
    }

    /**
     * An empty field shows an error on the input layout and returns. Long.parseLong throws for
     * non-numeric text or values outside the long range, for example "12a"; the exception is
     * passed to emailReport and the activity stays open.
     */
    private void saveData() {

        reporter.setMethodName(32);

        double lineNum = 1;

        try {

            String id = editId.getText().toString();
            if (!AppUtils.hasText(id)) {
                inputId.setError(getString(R.string.kid_edit_prop_null));
                return;
            }

            lineNum = 2;
            String paramOutCurName = reporter.resolveText(33);

            lineNum = 3;
            Intent OutIntent = new Intent();
            // The result key comes from reporter.resolveText, so the caller must read the same
            // key.
            OutIntent.putExtra(paramOutCurName, Long.parseLong(id));

            lineNum = 4;
            activity.setResult(Activity.RESULT_OK, OutIntent);

            lineNum = 5;
            activity.finish();

        } catch (Exception ex) {
            reporter.emailReport(lineNum, ex);
        }
    }

    @Override
    public void onClick(View v) {

        reporter.setMethodName(27);

        double lineNum = 1;

        try {

            // onClick sets method code 27, then saveData replaces it with 32, so reports after the
            // save click carry 32.
            switch (v.getId()) {
                case R.id.card_button_cancel:
                    lineNum = 9;
                    activity.finish();
                    break;
                case R.id.card_button_save:
                    lineNum = 10;
                    saveData();
                    break;
            }

        } catch (Exception ex) {
            reporter.emailReport(lineNum, ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_input_id, null);

        // The view context is cast to Activity; saveData and onClick later call setResult and
        // finish on it.
        activity = (Activity)rootView.getContext();
        // codes of this class and method for error reports
        reporter = new ru.NorneNia.BabyLife.App.ui.ErrorReporter(rootView.getContext());
        reporter.setClassName(210);
        reporter.setMethodName(0);
        initView(rootView);

        return rootView;
    }


}
