/*
 * Drives a RecyclerView of entries that can be marked as favorites, and acts as the
 * ViewActionListener those entries call back into. Each TitledItemBinder supplies its own view
 * type, and PropListViewHolderFactory builds the holder for it. bindHeader fills that holder with
 * this adapter passed in, so the binder can wire click handlers and read getPosition. A plain
 * click opens a popup menu whose choice goes to the MenuItemListener. A long click toggles the
 * entry's favorite flag in the database under a per-type limit, then refreshes the list and sends
 * a local broadcast.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dao.PropertyTypeAttrDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.PropertyTypeAttr;
import ru.NorneNia.BabyLife.App.events.FavoriteItem;
import ru.NorneNia.BabyLife.App.holders.PropListViewHolderFactory;
import ru.NorneNia.BabyLife.App.l.MenuItemListener;
import ru.NorneNia.BabyLife.App.l.TitledItemBinder;
import ru.NorneNia.BabyLife.App.l.ViewActionListener;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.SnackbarHelper;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewActionListener {

    private List<TitledItemBinder> items;
    private Context context;
    /**
     * Last position passed to onBindViewHolder. It is set just before bindHeader runs, so
     * getPosition only reflects the row being bound during that call.
     */
    private int position;
    private MenuItemListener menuListener;
    private ErrorReporter errorReporter;

    public FavoriteAdapter(Context context, List<TitledItemBinder> items, MenuItemListener menuListener) {
        this.items = items;
        this.menuListener = menuListener;
        this.context = context;
        errorReporter = new ErrorReporter(context);
        errorReporter.setClassName(16);
        errorReporter.setMethodName(0);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return PropListViewHolderFactory.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.position = position;
        items.get(position).bindHeader(holder, errorReporter, this);
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void onItemClick(View view) {
         // eLine records the step reached and is passed with any exception to the error reporter,
         // so a report shows where the failure happened.
         double eLine = 1;
        try {
            int pos = 0;
            // The clicked view carries its row index in a tag. Without the tag, the menu acts on
            // row 0.
            if (view.getTag(R.id.tag_value_position) != null) {
                pos = Integer.valueOf(view.getTag(R.id.tag_value_position).toString());
            }
            eLine = 2;
            PopupMenu popupMenu = new PopupMenu(context, view, Gravity.RIGHT);
            popupMenu.inflate(R.menu.popup_menu_value);
            Menu menu = popupMenu.getMenu();
            eLine = 2.1;
            menu.removeItem(R.id.menu_value_close);
            eLine = 2.2;
            // Entries whose header resource is -100 get no delete option.
            if (items.get(pos).getHeaderRes() == -100) {
                menu.removeItem(R.id.menu_value_delete);
            }
            eLine = 4;
            // The index is copied into a final local so the anonymous listener can capture it.
            final int position = pos;
            //noinspection AnonymousHasLambdaAlternative

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    FavoriteAdapter.this.menuListener.onMenuItemSelected(item, position);
                    // Returning false tells PopupMenu the click was not consumed by this listener.
                    return false;
                }
            });
            eLine = 5;
            popupMenu.show();
        }
        catch (Exception e){
            errorReporter.reportError(11, eLine, e);
        }
    }

    @Override
    public void onItemLongClick(View view) {
        errorReporter.setMethodName(159);
        double eLine = 1;
        try {
            // Here a missing tag leaves pos at -1, and the long click then does nothing.
            int pos = -1;
            if (view.getTag(R.id.tag_value_position) != null) {
                pos = Integer.valueOf(view.getTag(R.id.tag_value_position).toString());
            }
            eLine = 2;
            if(pos >= 0){
                // The cast assumes the row holds a FavoriteItem. Any other binder type throws, and
                // the exception goes to emailReport.
                FavoriteItem item = (FavoriteItem) items.get(pos);
                boolean favorite = item.isFavorite();
                int typeId = item.getType();
                int propId = item.getHeaderRes();
                boolean addNew = true;
                eLine = 3;
                AppDatabase db = BabyLifeApp.getInstance().getDatabase();
                eLine = 4;
                PropertyTypeAttrDao alarmDao = db.getAlarmDao();
                if(favorite){
                    eLine = 5;
                    // Un-favoriting removes attribute-type 2 rows keyed by the property id, while
                    // the limit check below counts rows by the type id.
                    alarmDao.deleteAttrsByPropAndType(propId, 2);
                    ((FavoriteItem) items.get(pos)).setFavorite(false);
                }
                else {
                    eLine = 6;
                    List<PropertyTypeAttr> favorites =  alarmDao.getAttrsByPropType(typeId, 2);
                    // at most three favorites per property type
                    if(favorites.size() >= 3){
                        // When three favorites are already stored for this type, a fourth is
                        // refused: nothing is inserted, a snackbar shows the limit message, and
                        // addNew skips the refresh and broadcast.
                        addNew = false;
                        String message = context.getString(R.string.event_favorite_limit);
                        SnackbarHelper snackbarHelper = SnackbarHelper.make(context, message);
                        snackbarHelper.setRestoreOnDismiss(true);
                        snackbarHelper.show();
                    }
                    else {
                        eLine = 8;
                        // Stores the favorite marker as attribute type 2 with value 1 for this
                        // property, then mirrors the new state in the in-memory item.
                        alarmDao.insertAttr(new PropertyTypeAttr(propId, 2, 1));
                        ((FavoriteItem) items.get(pos)).setFavorite(true);
                    }
                }
                eLine = 9;
                if(addNew){
                    // The whole list is redrawn to show the toggled flag. The local broadcast then
                    // lets any receiver registered for the UpdateMainApp action reload.
                    notifyDataSetChanged();
                    eLine = 10;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ru.NorneNia.BabyLife.UpdateMainApp"));
                }
            }
        }
        catch (Exception e){
            errorReporter.emailReport(eLine, e);
        }
    }
}
