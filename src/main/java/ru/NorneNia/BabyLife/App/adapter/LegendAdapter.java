/*
 * Renders a legend from a JSONArray, one row per element, each with a colored swatch and a text
 * label. The two JSON key names come from string resources read once in the constructor.
 * bindLegend reads both fields from the element at the row's position and falls back to defaults
 * when a key is absent.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.LegendViewHolder;

public class LegendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, and getItemCount reads its length on every call.
     */
    private JSONArray jsonArray;
    private ErrorReporter errorReporter;
    private String textKey;
    private String colorKey;

    public LegendAdapter(Context context, JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        this.errorReporter = new ErrorReporter(context);
        this.errorReporter.setClassName(15);
        this.errorReporter.setMethodName(0);
        textKey = context.getResources().getString(R.string.json_v);
        colorKey = context.getResources().getString(R.string.json_v2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_legend, parent, false);
        return new LegendViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LegendViewHolder viewHolder = (LegendViewHolder) holder;
        bindLegend(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    private void bindLegend(LegendViewHolder aViewHolder, int position){
        errorReporter.setMethodName(10);
        double eLine = 1.0;
        try {
            // getJSONObject throws for an element that is not an object. The catch then reports
            // it, and the recycled holder keeps what it showed before.
            JSONObject json = jsonArray.getJSONObject(position);
            String text = "";
            eLine = 2.0;
            if(json.has(textKey)){
                eLine = 3.0;
                text = json.getString(textKey);
            }
            // A missing color key leaves 0, which as an ARGB int is fully transparent, so the
            // swatch shows nothing. A missing text key gives an empty label.
            int color = 0;
            eLine = 4.0;
            if(json.has(colorKey)){
                color = json.getInt(colorKey);
            }
            eLine = 5.0;
            aViewHolder.getColorView().setBackgroundColor(color);
            eLine = 6.0;
            aViewHolder.getValue().setText(text);
        }
        catch (Exception e){
            errorReporter.emailReport(eLine, e);
        }
    }
}
