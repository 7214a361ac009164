/*
 * Shows users who appear in a forum statistic as StatisticUserViewHolder rows from
 * item_forum_statistic_user. bindUser casts each IdentifiableItem to DtoUsers, fills the name,
 * info and date, and loads the avatar in the background with a token check against recycled rows.
 * A tap on a row opens a popup menu whose choices go to the user menu listener with the user id.
 * Binding errors are caught and reported with a progress marker.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.l.IdentifiableItem;
import ru.NorneNia.BabyLife.App.l.MenuItemIdListener;
import ru.NorneNia.BabyLife.App.serverdto.DtoUsers;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.BitmapLoadTask;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.StatisticUserViewHolder;

public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Items are typed as IdentifiableItem, but bindUser reads each one as a DtoUsers.
     */
    private List<IdentifiableItem> users;
    private Context context;
    private ErrorReporter logger;

    private MenuItemIdListener userMenuListener = null;

    // конструктор
    public UsersAdapter(Context context, List<IdentifiableItem> items)
    {
        this.context = context;
        this.users = items;

        logger = new ErrorReporter(context);
        logger.setClassName(238);
        logger.setMethodName(0);
    }

    /**
     * Replaces the list without notifying the RecyclerView, so rows change only when they are next
     * bound or a notify call follows.
     */
    public void setUsers(List<IdentifiableItem> users)
    {
        this.users = users;
    }

    public void setUserMenuListener(MenuItemIdListener listener) {
        this.userMenuListener = listener;
    }

    // возвращаем список объектов
    public List<IdentifiableItem> getUsers()
    {
        // Returns the list itself rather than a copy.
        return users;
    }

    // возвращаем размер списка объектов
    @Override
    public int getItemCount()
    {
        return users.size();
    }

    // получаем тип объекта
    @Override
    public int getItemViewType(int position)
    {
        // The item's own type becomes the view type, which keeps holders of different types in
        // separate recycling pools; onCreateViewHolder builds the same holder for every type.
        return users.get(position).getItemType();
    }

    // заменяем контент в ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        bindUser((StatisticUserViewHolder) holder, position);
    }

    // создаем ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new StatisticUserViewHolder(inflater.inflate(R.layout.item_forum_statistic_user, parent, false));
    }

    //-----------------------------------------------------------------------------
    // Привязываем данные авторов статистики к ViewHolder
    //-----------------------------------------------------------------------------
    private void bindUser(final StatisticUserViewHolder holder, final int position)
    {
        // Progress marker: 2 after the cast, 4 before the avatar load, 6 before the menu setup.
        double location = 1;
        try
        {
            // получаем пользователя по текущей позиции
            final DtoUsers user = (DtoUsers) users.get(position);
            location++;

            // имя пользователя
            holder.getUserName().setText(user.getName());

            // информация пользователя
            holder.getInfo().setText(user.getUserInfo());

            // дата и время
            holder.getDate().setText(AppUtils.formatDate("dd.MM.yyyy HH:mm", user.getDate()));
            location = 4;

            // аватарка пользователя
            final Object avatarToken = new Object();
            // A fresh token object marks this bind; the callback compares by identity, so a bitmap
            // that arrives after the holder was rebound to another user is dropped instead of
            // showing the wrong avatar.
            holder.getUserIcon().setTag(avatarToken);
            // The placeholder is set first so a recycled row never shows the previous user's
            // picture while the new one loads.
            holder.getUserIcon().setImageResource(R.drawable.avatar_null);
            BitmapLoadTask getBitmap = new BitmapLoadTask(context, new BitmapLoadTask.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bmp) {
                    if (holder.getUserIcon().getTag() != avatarToken) {
                        return;
                    }
                    if (bmp != null) {
                        holder.getUserIcon().setImageBitmap(bmp);
                    } else {
                        // A null bitmap falls back to the placeholder.
                        holder.getUserIcon().setImageResource(R.drawable.avatar_null);
                    }
                }
            });
            getBitmap.execute(user.getPhotoUrl());
            location = 6;

            // всплывающее меню пользователя
            final Long id = user.getId();
            // Tapping anywhere on the row opens the menu; the user id is captured at bind time for
            // the menu callback.
            holder.getItem().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    PopupMenu popupMenu = new PopupMenu(context, view, Gravity.RIGHT);
                    popupMenu.inflate(R.menu.popup_menu_forum_statistic_user);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            if (userMenuListener != null)
                                userMenuListener.onMenuItemIdSelected(item, id);
                            // The item and user id are forwarded, and returning false leaves the
                            // menu event unconsumed.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
        }
        catch (Exception e)
        {
            // The method code is passed directly to reportError, since this method never calls
            // setMethodName.
            logger.reportError(10, location, e);
        }
    }

}
