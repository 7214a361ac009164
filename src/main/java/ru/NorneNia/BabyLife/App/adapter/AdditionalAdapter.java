/*
 * Supplies rows for a list widget from a list of AdditionalItem entries, each row showing a title
 * and an icon. getCount, getItem and getItemId read straight from the shared list. getView
 * inflates item_additionally on each call and fills it from the item at that position. On Android
 * 6 or later it also tints the icon with one of seven palette colors chosen by position.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.events.AdditionalItem;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class AdditionalAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear once the host view
     * refreshes.
     */
    private List<AdditionalItem> items;
    private LayoutInflater inflater;
    private ErrorReporter errorReporter;

    public AdditionalAdapter(Context context, List<AdditionalItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        errorReporter = new ErrorReporter(context);
        errorReporter.setClassName(234);
        errorReporter.setMethodName(0);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each item's own id rather than its position, so an id stays tied to
        // its entry if the list order changes.
        return items.get(position).getId();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_additionally, parent, false);
        TextView title = view.findViewById(R.id.item_title);
        title.setText(items.get(position).getTitle());
        AppCompatImageView iconId = view.findViewById(R.id.item_icon_id);
        iconId.setImageResource(items.get(position).getIconRes());
        // context.getColor(int) needs API 23, hence the version check. The entry whose id is 8
        // keeps its icon untinted.
        if ((AppUtils.isAndroid6OrLater()) && (items.get(position).getId() != 8)) {
            int color;
            // Colors cycle every seven rows. Position 9 gives 9 % 7 = 2 and so icon_color_2, while
            // positions 0, 7 and 14 fall through to the default icon_color_0.
            switch (position % 7) {
                case 1:
                    color = R.color.icon_color_1;
                    break;
                case 2:
                    color = R.color.icon_color_2;
                    break;
                case 3:
                    color = R.color.icon_color_3;
                    break;
                case 4:
                    color = R.color.icon_color_4;
                    break;
                case 5:
                    color = R.color.icon_color_5;
                    break;
                case 6:
                    color = R.color.icon_color_6;
                    break;
                default:
                    color = R.color.icon_color_0;
                    break;
            }
            iconId.setColorFilter(context.getColor(color));
        }
        return view;
    }
}
