/*
 * Caches the views of one topic row: the item container, three icons (topic, fixed and
 * notification), and texts for the title, description, comment count and last comment. Each view
 * is looked up once by id in the constructor, and the getters return those references. Content and
 * visibility are left to the adapter that binds each topic.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

public class TopicViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout item;
    private ImageView icon, fixedIcon, notificationIcon;
    private TextView title, description, commentCount, lastComment;

    public TopicViewHolder(View itemView) {
        super(itemView);

        item = itemView.findViewById(R.id.topic_item_id);
        icon = itemView.findViewById(R.id.topic_icon_id);
        title = itemView.findViewById(R.id.topic_title_id);
        description = itemView.findViewById(R.id.topic_description_id);
        commentCount = itemView.findViewById(R.id.topic_count_comment_id);
        lastComment = itemView.findViewById(R.id.topic_last_comment_id);
        fixedIcon = itemView.findViewById(R.id.topic_fixed_icon_id);
        // This lookup uses notification_icon_id, the same id NotificationViewHolder uses, rather
        // than a topic_ prefixed id. The topic layout must define that id, or the field stays
        // null.
        notificationIcon = itemView.findViewById(R.id.notification_icon_id);
    }

    public TextView getCommentCount() {
        return commentCount;
    }

    public TextView getDescription() {
        return description;
    }

    public ImageView getIcon() {
        return icon;
    }

    public ImageView getFixedIcon() {
        return fixedIcon;
    }

    public ImageView getNotificationIcon() {
        return notificationIcon;
    }

    public LinearLayout getItem() {
        return item;
    }

    public TextView getLastComment() {
        return lastComment;
    }

    public TextView getTitle() {
        return title;
    }
}
