/*
 * Shows widget rows inside an ordinary view: each entry of the MarkerListener list becomes a text
 * row holding a NamedTime name or a button row holding a ButtonItem label and icon. It mirrors the
 * rows that WidgetRemoteViewsFactory builds for the home-screen widget, using the same two layouts
 * and view ids.
 */
package ru.NorneNia.BabyLife.App.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.events.ButtonItem;
import ru.NorneNia.BabyLife.App.events.NamedTime;
import ru.NorneNia.BabyLife.App.l.MarkerListener;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class WidgetListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ErrorReporter logger;
    private List<MarkerListener> items;

    public WidgetListAdapter(Context context, List<MarkerListener> items) {
        this.logger = null;
        this.items = items;
        context.getResources();
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.logger = new ErrorReporter(context);
        this.logger.setClassName(222);
        this.logger.setMethodName(0);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if((this.items.get(position) instanceof NamedTime)) {
            view = this.inflater.inflate(R.layout.item_widget_text, parent, false);
            ((TextView)view.findViewById(R.id.widget_text_id)).setText(((NamedTime)this.items.get(position)).getName());
        }
        else if((this.items.get(position) instanceof ButtonItem)) {
            view = this.inflater.inflate(R.layout.item_widget_button, parent, false);
            ((TextView)view.findViewById(R.id.widget_text_id)).setText(((ButtonItem)this.items.get(position)).getLabel());
            ((ImageView)view.findViewById(R.id.widget_button_id)).setImageResource(((ButtonItem)this.items.get(position)).getIconResId());
        }
        else {
            view = null;
        }

        return view;
    }
}
