/*
 * Lays out a row of histogram columns, one per PanelItem, each with a date title above a column
 * body. The column width comes from setWidth and must be set before binding, because both the
 * title-size fit and the column layout use it. Each item owns a prebuilt layout that bindHistogram
 * moves into the holder's day container. setSuppressed(true) turns binding into a no-op.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.events.PanelItem;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.HistogramViewHolder;

public class HistogramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PanelItem> items;
    private ErrorReporter errorReporter;
    /**
     * Column width in pixels. It stays 0 until setWidth is called.
     */
    private int width;
    /**
     * Screen density, used to turn the pixel width into dp for the text-fit check.
     */
    private float density;
    /**
     * When true, onBindViewHolder leaves holders untouched, so they keep whatever they last
     * showed.
     */
    private boolean suppressed;
    private Context context;

    public HistogramAdapter(Context context, List<PanelItem> items) {
        this.items = items;
        this.suppressed = false;
        this.errorReporter = new ErrorReporter(context);
        this.errorReporter.setClassName(13);
        this.errorReporter.setMethodName(0);
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_histogram, parent, false);
        return new HistogramViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(!suppressed) {
            HistogramViewHolder viewHolder = (HistogramViewHolder) holder;
            bindHistogram(viewHolder, position);
        }
    }

    private void bindHistogram(HistogramViewHolder aViewHolder, int position){
        errorReporter.setMethodName(10);
        double eLine = 1.0;
        try {
            PanelItem item = items.get(position);
            String dateShort = item.getTitle();
            // hisIndex stays 0, so the fit check reduces to (2*size)/3 in integer math per
            // character, compared with (width - 2*size) / density.
            int hisIndex = 0;
            eLine = 2.0;
            aViewHolder.getTitle().setText(dateShort);
            eLine = 2.1;
            // The starting size is the histogram_text_size dimension converted from pixels back to
            // sp.
            int size = Math.round(context.getResources().getDimension(R.dimen.histogram_text_size)
                    / context.getResources().getDisplayMetrics().scaledDensity);
            // shrink the title text until it fits into the column width
            while (((hisIndex * 2) + (size * 2)) / 3 * dateShort.length() > (width - ((hisIndex * 2) + (size * 2))) / density) {
                eLine = 2.2;
                size--;
            }
            eLine = 2.3;
            aViewHolder.getTitle().setTextSize(size);
            eLine = 3.0;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each column body is sized to exactly the configured width and fills the row's
            // height.
            aViewHolder.getHistogram().setLayoutParams(params);
            eLine = 4.0;
            // While a view has transient state, RecyclerView will not recycle it, which protects
            // the day container while its children are swapped. The flag is cleared again after
            // the swap.
            aViewHolder.getDay().setHasTransientState(true);
            eLine = 4.1;
            aViewHolder.getDay().removeAllViews();
            eLine = 4.2;
            // An item without a layout leaves the day container empty after removeAllViews.
            if((item.getLayout() != null) && (!suppressed)){
                // A View can have only one parent, so detach this layout from any holder that
                // still hosts it before adding it here.
                if (item.getLayout().getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.getLayout().getParent()).removeView(item.getLayout());
                }
                aViewHolder.getDay().addView(item.getLayout());
            }
            eLine = 4.3;
            aViewHolder.getDay().setHasTransientState(false);
        }
        catch (Exception e){
            // A failure while the column is rebuilt must not leave the holder unrecyclable.
            if (aViewHolder.getDay().hasTransientState()) aViewHolder.getDay().setHasTransientState(false);
            errorReporter.emailReport(eLine, e);
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
