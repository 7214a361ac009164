/*
 * Shows a list built from a JSON array string that the host activity passes in its intent extras,
 * and finishes that activity when the close button is tapped. onCreateView sets context and
 * errorReporter from the inflated view before it calls initViews, so both are ready for initViews
 * and onClick. Each method advances a numeric cmd marker before risky steps and passes it to
 * errorReporter when it catches an exception.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.adapter.LegendAdapter;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class LegendFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private ErrorReporter errorReporter;

    private void initViews(View rootView) {
        errorReporter.setMethodName(1);
        // The marker names the last step reached: if the JSONArray constructor throws, emailReport
        // receives 7.
        double cmd = 1;
        try {
            Button closeButton = rootView.findViewById(R.id.card_button_close);
            RecyclerView recyclerView = rootView.findViewById(R.id.recycler_data);
            cmd = 2;
            // The view's context is cast to Activity so its intent can be read; a context that is
            // not an Activity throws here and skips all the wiring below.
            Activity activity = (Activity) context;
            cmd = 3;
            String dialogText = errorReporter.resolveText(33);
            cmd = 4;
            Bundle extras = activity.getIntent().getExtras();
            String message = "";
            // Without extras, message stays empty and the adapter is built only if
            // AppUtils.hasText accepts the string; the close button is wired either way.
            if (extras != null) {
                cmd = 5;
                message = extras.getString(dialogText, "");
            }
            cmd = 6;
            if (AppUtils.hasText(message)) {
                cmd = 7;
                // Malformed JSON throws here, so neither the adapter nor the close-button listener
                // further down is set.
                JSONArray params = new JSONArray(message);
                cmd = 8;
                LegendAdapter adapter = new LegendAdapter(context, params);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                androidx.recyclerview.widget.DefaultItemAnimator animator = new androidx.recyclerview.widget.DefaultItemAnimator();
                cmd = 9;
                recyclerView.setAdapter(adapter);
                cmd = 10;
                recyclerView.setLayoutManager(layoutManager);
                cmd = 11;
                recyclerView.setItemAnimator(animator);
            }
            cmd = 12;
            closeButton.setOnClickListener(this);
        } catch (Exception e) {
            errorReporter.emailReport(cmd, e);
        }
    }

    @Override
    public void onClick(View v) {
        errorReporter.setMethodName(27);
        double cmd = 1;
        try {
            Activity activity = (Activity) context;
            cmd = 2;
            // Only the close button reacts, and finishing the host activity takes this fragment
            // with it; any other view id is ignored.
            if (v.getId() == R.id.card_button_close) {
                cmd = 3;
                activity.finish();
            }
        } catch (Exception e) {
            errorReporter.emailReport(cmd, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_legend, null);
        context = rootView.getContext();
        errorReporter = new ErrorReporter(context);
        errorReporter.setClassName(76);
        errorReporter.setMethodName(0);
        initViews(rootView);
        return rootView;
    }
}
