/*
 * Caches the views of one comment row for a RecyclerView: a parent block with its author name and
 * text, the commenter's rounded icon, name and text, and a like icon, like count and date. Each
 * view is looked up once by id in the constructor. The getters hand those same views out
 * unchanged, so an adapter fills them and shows or hides them for each comment it binds.
 */
package ru.NorneNia.BabyLife.App.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.view.RoundedImageView;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    /**
     * Container for the parent comment's name and text. The holder never changes its visibility,
     * so whoever binds the row decides whether it shows.
     */
    private RelativeLayout parentBlock;
    private TextView parentUserName, parentText;

    private LinearLayout itemLayout;
    private RoundedImageView userIcon;
    private TextView userName;
    private TextView text;

    private ImageView likeCountIcon;
    private TextView likeCount, date;

    /**
     * Every lookup is by id inside itemView, and an id absent from the inflated layout leaves its
     * field null.
     */
    public CommentViewHolder(View itemView) {
        super(itemView);

        parentBlock = itemView.findViewById(R.id.comment_parent_block_id);
        parentUserName = itemView.findViewById(R.id.comment_parent_user_name_id);
        parentText = itemView.findViewById(R.id.comment_parent_text_id);

        itemLayout = itemView.findViewById(R.id.comment_item_id);
        userIcon = itemView.findViewById(R.id.comment_user_icon_id);
        userName = itemView.findViewById(R.id.comment_user_name_id);
        text = itemView.findViewById(R.id.comment_text_id);

        likeCountIcon = itemView.findViewById(R.id.comment_like_count_icon_id);
        likeCount = itemView.findViewById(R.id.comment_like_count_id);
        date = itemView.findViewById(R.id.comment_date_id);
    }

    public TextView getDate() {
        return date;
    }

    public ImageView getLikeCountIcon() {
        return likeCountIcon;
    }

    public RoundedImageView getUserIcon() {
        return userIcon;
    }

    public LinearLayout getItemLayout() {
        return itemLayout;
    }

    public TextView getLikeCount() {
        return likeCount;
    }

    public RelativeLayout getParentBlock() {
        return parentBlock;
    }

    public TextView getParentText() {
        return parentText;
    }

    public TextView getParentUserName() {
        return parentUserName;
    }

    public TextView getText() {
        return text;
    }

    public TextView getUserName() {
        return userName;
    }
}
