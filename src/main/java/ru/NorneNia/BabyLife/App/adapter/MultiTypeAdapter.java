/*
 * Hosts a RecyclerView of mixed cards, each driven by an ItemBinder that chooses its view type and
 * fills its holder. CardViewHolderFactory builds a holder for each type. During bindViewHolder,
 * the binder calls back through this adapter as its ItemCallback for the context, two theme
 * colors, the position being bound, clipboard copying and child clicks. Child clicks pass through
 * bindView to an optional OnChildClickListener.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.holders.CardViewHolderFactory;
import ru.NorneNia.BabyLife.App.l.ItemBinder;
import ru.NorneNia.BabyLife.App.l.ItemCallback;
import ru.NorneNia.BabyLife.App.l.OnChildClickListener;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemCallback {

    private List<ItemBinder> binders;
    /**
     * Set just before each bindViewHolder call, so getPosition reflects the row only while a
     * binder is binding it.
     */
    private int position;
    private Context context;
    private int textTitleColor;
    private int standardTitleColor;
    private ErrorReporter errorReporter;
    private OnChildClickListener childClickListener;

    public MultiTypeAdapter(Context context, List<ItemBinder> items) {
        this.binders = items;
        this.context = context;
        errorReporter = new ErrorReporter(context);
        errorReporter.setClassName(185);
        errorReporter.setMethodName(0);
        // Both theme colors are resolved once here and handed to binders through getSpanCount and
        // getLayoutRes.
        textTitleColor = AppUtils.getThemeAttr(R.attr.color_textview_title);
        standardTitleColor = AppUtils.getThemeAttr(R.attr.color_standard_title);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getLayoutRes() {
        // Returns the color resolved from the color_standard_title theme attribute.
        return standardTitleColor;
    }

    @Override
    public int getSpanCount() {
        // Returns the color resolved from the color_textview_title theme attribute.
        return textTitleColor;
    }

    @Override
    public int getItemViewType(int position) {
        return binders.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return binders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CardViewHolderFactory.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.position = position;
        binders.get(position).bindViewHolder(holder, errorReporter, this);
    }

    @Override
    public void setTitle(String title) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", title);
        // If the clipboard service is unavailable, both the copy and the toast are skipped.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Скопировано", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void bindView(View view) {
        double eLine = 1;
        try {
            int position = 0;
            // The child view's tag holds its row. Without the tag, the listener receives 0.
            if (view.getTag(R.id.tag_value_position) != null) {
                position = Integer.valueOf(view.getTag(R.id.tag_value_position).toString());
            }
            eLine = 2;
            // With no listener set, child clicks are ignored.
            if(childClickListener != null){
                childClickListener.onChildClick(view, position);
            }
        }
        catch (Exception e){
            errorReporter.reportError(11, eLine, e);
        }
    }
    /**
     * Adopts the caller's list instance and redraws every row, since no per-item change is
     * computed.
     */
    public void setItems(List<ItemBinder> items){
        binders = new ArrayList<>();
        binders = items;
        notifyDataSetChanged();
    }

    public void setChildClickListener(OnChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }
}
