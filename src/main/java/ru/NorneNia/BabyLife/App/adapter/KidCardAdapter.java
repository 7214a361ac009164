/*
 * Shows one card per child Record with a name and, when enabled, a sex icon, a formatted birthday
 * line and extra text. bindKid fills the KidViewHolder and tags the card with its position.
 * Clicking the card calls showMenu, which reads that tag back and opens the shared value popup
 * without its close entry. The selected item and position are then handed to the MenuItemListener.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.events.Record;
import ru.NorneNia.BabyLife.App.l.MenuItemListener;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.KidViewHolder;

public class KidCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Record> records;
    private Context context;
    private MenuItemListener menuListener;
    private ErrorReporter errorReporter;

    public KidCardAdapter(Context context, List<Record> records, MenuItemListener menuListener) {
        this.records = records;
        this.menuListener = menuListener;
        this.context = context;
        errorReporter = new ErrorReporter(this.context);
        errorReporter.setClassName(9);
        errorReporter.setMethodName(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_data_kid_with_prop, parent, false);
        return new KidViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KidViewHolder viewHolder = (KidViewHolder) holder;
        bindKid(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    private void showMenu(View view){
        // eLine marks the step reached and is sent with any exception to emailReport, pinpointing
        // the failing step.
        double eLine = 1;
        errorReporter.setMethodName(11);
        try {
            // Without a position tag, the menu acts on row 0.
            int pos = 0;
            if (view.getTag(R.id.tag_value_position) != null) {
                pos = Integer.valueOf(view.getTag(R.id.tag_value_position).toString());
            }
            eLine = 2;
            PopupMenu popupMenu = new PopupMenu(context, view, Gravity.RIGHT);
            popupMenu.inflate(R.menu.popup_menu_value);
            Menu menu = popupMenu.getMenu();
            eLine = 2.1;
            menu.removeItem(R.id.menu_value_close);
            // Copied into a final local so the anonymous listener can capture it.
            final int position = pos;
            eLine = 3;
            //noinspection AnonymousHasLambdaAlternative
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    menuListener.onMenuItemSelected(item, position);
                    return false;
                }
            });
            eLine = 4;
            popupMenu.show();
        }
        catch (Exception e){
            errorReporter.emailReport(eLine, e);
        }
    }

    private void bindKid(KidViewHolder aViewHolder, int position){
        errorReporter.setMethodName(10);
        double eLine = 1;
        try {
            Record kid = records.get(position);
            String title = kid.getName();
            String birthdayS = kid.getLabel();
            long birthdayL = kid.getTime();
            // The record's generic fields are read in this card's terms. count decides whether
            // details show, size selects the icon, time is the birthday in milliseconds, and label
            // is the extra text.
            int showMenu = kid.getCount();
            int sex = kid.getSize();
            eLine = 2;
            aViewHolder.getName().setText(title);
            // A count of 0 shows the name alone. Every branch sets each view's visibility
            // explicitly, because holders are recycled and would otherwise keep the previous
            // card's state.
            if(showMenu == 0){
                eLine = 3;
                aViewHolder.getIcon().setVisibility(View.GONE);
                aViewHolder.getBirthday().setVisibility(View.GONE);
                aViewHolder.getProperties().setVisibility(View.GONE);
            }
            else {
                eLine = 4;
                // A size of 1 picks the man drawable. Every other value, including 0, picks woman.
                if (sex == 1) {
                    aViewHolder.getIcon().setImageResource(R.drawable.man);
                } else {
                    aViewHolder.getIcon().setImageResource(R.drawable.woman);
                }
                aViewHolder.getIcon().setVisibility(View.VISIBLE);
                eLine = 5;
                // A time of 0 means no birthday is stored, so the line is hidden.
                if(birthdayL == 0){
                    aViewHolder.getBirthday().setVisibility(View.GONE);
                }
                else {
                    eLine = 6;
                    // The timestamp is formatted as day.month.year hours:minutes and substituted
                    // into the placeholder of kid_birthday_title.
                    String dateFormatted = AppUtils.formatDate("dd.MM.yyyy HH:mm", birthdayL);
                    String birthdayFull = String.format(context.getResources().getString(R.string.kid_birthday_title), dateFormatted);
                    eLine = 7;
                    aViewHolder.getBirthday().setText(birthdayFull);
                    aViewHolder.getBirthday().setVisibility(View.VISIBLE);
                }
                eLine = 8;
                // When AppUtils.hasText rejects the label, the properties line is hidden instead.
                if(AppUtils.hasText(birthdayS)){
                    aViewHolder.getProperties().setText(birthdayS);
                    aViewHolder.getProperties().setVisibility(View.VISIBLE);
                }
                else {
                    eLine = 9;
                    aViewHolder.getProperties().setVisibility(View.GONE);
                }
            }
            eLine = 10;
            // The tag is rewritten on every bind, so a recycled card reports its current position
            // to showMenu.
            aViewHolder.getCard().setTag(R.id.tag_value_position, position);
            eLine = 11;
            // The card stays clickable even when its details are hidden, so every record can open
            // the menu.
            aViewHolder.getCard().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu(view);
                }
            });
        }
        catch (Exception e){
            errorReporter.emailReport(eLine, e);
        }
    }
}
