/*
 * Fills a table with 70 event icons, seven per row, and returns the index of the tapped icon to
 * the calling activity. onCreateView inflates the layout and calls populateIconGrid, which sizes
 * each square cell from the shorter screen side, tags every button with its index and routes its
 * click to onIconClicked. onIconClicked puts that index into a result intent and finishes the host
 * activity, so the fragment has to be hosted by an Activity.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class SelectEventIconFragment extends Fragment {
    private View rootView;
    private Context mContext;
    private ErrorReporter tracer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_event_icon, null);
        mContext = rootView.getContext();
        tracer = new ErrorReporter(mContext);
        tracer.setClassName(178);
        tracer.setMethodName(0);

        populateIconGrid(inflater);

        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void populateIconGrid(LayoutInflater inflater) {
        double traceStep = 1;
        try {
            TableLayout tbl = rootView.findViewById(R.id.select_event_table);
            // This row only keeps row non-null; at i == 0 the loop replaces it before anything is
            // added to it.
            TableRow row = new TableRow(mContext);
            traceStep = 1.1;

            int pad = 2 * mContext.getResources().getDimensionPixelSize(R.dimen.card_fragment_padding);
            traceStep = 1.2;
            // pad is twice the card padding, one per side. With a 1080 x 1920 screen and a 16 px
            // padding, size is (1080 - 32) / 7 = 149 px per square cell.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // seven icons per row across the shorter screen side
            int size = (Math.min(metrics.widthPixels, metrics.heightPixels) - pad) / 7;

            for (int i = 0; i < 70; i++) {
                traceStep = 2;
                // Every seventh index starts a new row, and the finished row is attached first,
                // except at i == 0 where nothing has been filled yet. Indexes 0 to 6 form the
                // first row and 63 to 69 the tenth.
                if (i % 7 == 0) {
                    traceStep = 3;
                    if (i != 0) {
                        tbl.addView(row);
                    }
                    traceStep = 4;
                    row = new TableRow(mContext);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT
                    );
                    row.setLayoutParams(layoutParams);
                }
                traceStep = 5;
                View view = inflater.inflate(R.layout.item_event_icon, null);
                view.setLayoutParams(new TableRow.LayoutParams(size, size));
                AppCompatButton button1 = view.findViewById(R.id.select_event_icon);
                // The drawable for each cell is looked up by its index through
                // AppUtils.getEventIconId.
                int id = AppUtils.getEventIconId(mContext, i);
                traceStep = 6;
                button1.setBackgroundResource(id);
                traceStep = 7;
                // The index stored in this tag is what onIconClicked sends back as the result.
                button1.setTag(R.id.tag_item_id, i);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onIconClicked(v);
                    }
                });
                row.addView(view);
            }

            traceStep = 8;
            // No index after 69 starts a new row, so the last row is never attached inside the
            // loop and is added here.
            tbl.addView(row);

        } catch (Exception e) {
            // The method code is set only on the failure path, just before reporting.
            tracer.setMethodName(1);
            tracer.emailReport(traceStep, e);
        }
    }

    private void onIconClicked(View v) {
        double traceStep = 1;
        try {
            // Views without an index tag are ignored.
            if (v.getTag(R.id.tag_item_id) != null) {
                traceStep = 2;
                // The tag holds the loop index; it goes through toString and Integer.valueOf to
                // get the int back.
                int item_id = Integer.valueOf(v.getTag(R.id.tag_item_id).toString());

                traceStep = 3;
                // The key of the extra comes from the reporter's text lookup, so the caller must
                // read the result under that same key.
                String stringName = tracer.resolveText(33);
                traceStep = 4;
                Intent intent = new Intent();
                intent.putExtra(stringName, item_id);
                // Sets RESULT_OK with the intent and finishes the host; if mContext is not an
                // Activity the cast throws and the error is reported at step 5.
                traceStep = 5;
                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity) mContext).finish();
            }
        } catch (Exception e) {
            tracer.setMethodName(179);
            tracer.emailReport(traceStep, e);
        }
    }
}
