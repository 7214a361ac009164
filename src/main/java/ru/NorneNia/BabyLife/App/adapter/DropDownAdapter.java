/*
 * Binds EventEntry objects to TextViews for an ArrayAdapter, using one layout for the closed view
 * and another for dropdown rows. Both getView and getDropDownView go through createItemView, which
 * reuses or inflates a view and sets the event name.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.EventEntry;

// вспомогательный класс для связи объекта EventEntry с TextView для элементов выпадающего списка
public class DropDownAdapter extends ArrayAdapter<EventEntry>
{
    private List<EventEntry> items;

    private int resource;
    private int dropDownResource;

    private Context context;

    public DropDownAdapter(Context context, int resource, List<EventEntry> items)
    {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.resource = resource;
    }

    @Override
    public void setDropDownViewResource(int resource)
    {
        super.setDropDownViewResource(resource);
        // The id is kept here because createItemView inflates the dropdown layout itself.
        this.dropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return createItemView(position, convertView, dropDownResource);
    }

    @Override
    public long getItemId(int position)
    {
        // Item ids are event ids rather than list positions.
        return items.get(position).getEventId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return createItemView(position, convertView, resource);
    }

    private View createItemView(int position, View convertView, int resource)
    {
        // A recycled view is reused as is, and inflation happens only when none is passed; the
        // layout's root must be a TextView for the cast that follows.
        View view = convertView;
        if (view == null)
            view = View.inflate(context, resource, null);

        ((TextView) view).setText(items.get(position).getEventName());

        return view;
    }

}
