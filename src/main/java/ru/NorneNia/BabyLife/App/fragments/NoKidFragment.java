/*
 * Shows a screen with a single button that starts ActivityNoTabs with action code 5. onCreateView
 * inflates the layout and creates the error reporter before bindButton attaches the click
 * listener, since bindButton uses both.
 */
package ru.NorneNia.BabyLife.App.fragments;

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

public class NoKidFragment extends Fragment
        implements View.OnClickListener
{
    private ErrorReporter tracer;
    private View view;

    /** регистрация обработчика нажатия */
    private void bindButton() {
        // Must run after view and tracer are set in onCreateView.
        tracer.setMethodName(1);
        double point = 1;
        try {
            Button button = view.findViewById(R.id.button_new_kid);

            point = 2;
            button.setOnClickListener(this);
        } catch (Exception e) {
            tracer.emailReport(point, e);
        }
    }

    /** переход по нажатию на кнопку */
    @Override
    public void onClick(View view) {
        double point = 1;
        try {
            int id_res;
            id_res = view.getId();
            if (id_res == R.id.button_new_kid) {
                point = 2;
                // The extras key comes from the reporter's resolveText(2), the same call the other
                // fragments use for the action key.
                String key_action = tracer.resolveText(2);

                point = 3;
                Intent intent = new Intent(this.view.getContext(), ActivityNoTabs.class);
                intent.putExtra(key_action, 5);

                point = 4;
                // Started without a result request, so nothing here reacts when that activity
                // closes.
                startActivity(intent);
            }
        } catch (Exception e) {
            // This method never calls setMethodName, so its method code 27 is passed directly with
            // the checkpoint.
            tracer.reportError(27, point, e);
        }
    }

    /** инструкция для создания объекта */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_no_kid_found,null);

        Context context = view.getContext();
        tracer = new ErrorReporter(context);
        tracer.setClassName(89);
        tracer.setMethodName(0);

        bindButton();
        return view;
    }
}
