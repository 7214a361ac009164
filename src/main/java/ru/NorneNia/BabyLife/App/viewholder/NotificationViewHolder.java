/*
 * Caches the views of one notification row: the item container, the user's rounded icon and name,
 * the text, a second plain icon and the date. Each view is looked up by id once in the
 * constructor. The getters return those references, so an adapter fills them for each notification
 * it binds.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.view.RoundedImageView;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout item;

    /**
     * userIcon is the project's RoundedImageView, while icon is a plain ImageView; they are
     * separate views and are bound independently.
     */
    private RoundedImageView userIcon;
    private TextView userName, text, date;
    private ImageView icon;

    public NotificationViewHolder(View itemView) {
        super(itemView);

        item = itemView.findViewById(R.id.notification_item_id);
        userIcon = itemView.findViewById(R.id.notification_user_icon_id);
        userName = itemView.findViewById(R.id.notification_user_name_id);
        text = itemView.findViewById(R.id.notification_text_id);
        icon = itemView.findViewById(R.id.notification_icon_id);
        date = itemView.findViewById(R.id.notification_date_id);
    }

    public ImageView getIcon() {
        return icon;
    }

    public RoundedImageView getUserIcon() {
        return userIcon;
    }

    public LinearLayout getItem() {
        return item;
    }

    public TextView getDate() {
        return date;
    }

    public TextView getText() {
        return text;
    }

    public TextView getUserName() {
        return userName;
    }
}
