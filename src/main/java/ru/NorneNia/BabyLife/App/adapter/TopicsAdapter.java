/*
 * Shows forum topics (DtoTopics) as TopicViewHolder rows from item_forum_topic. bindTopic fills
 * the name, a description cut to 200 characters, icons, comment count and last comment time, then
 * tags the row and its follow icon so one shared click listener can handle both. setFollow2
 * changes a topic's follow flag in place and rebinds only that row, so the follow icon switches
 * without reloading the list. Users holding right 4 also get a long-press popup menu whose choices
 * go to the topic menu listener along with the topic id.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.l.MenuItemIdListener;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.serverdto.DtoTopics;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.TopicViewHolder;

public class TopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<DtoTopics> topics;
    /**
     * Needed for the icon resource lookup and for building the popup menu.
     */
    private Context context;
    private ErrorReporter logger;

    /**
     * Receives taps on both the row and the follow icon; it is given the clicked view and can tell
     * the two apart by it.
     */
    private View.OnClickListener clickListener = null;
    private MenuItemIdListener topicMenuListener = null;

    // конструктор
    public TopicsAdapter(Context context, List<DtoTopics> items)
    {
        this.context = context;
        this.topics = items;

        logger = new ErrorReporter(context);
        logger.setClassName(207);
        logger.setMethodName(0);
    }

    public void setItemClickListener(View.OnClickListener listener)
    {
        this.clickListener = listener;
    }

    public void setFollow2(Long id, boolean state)
    {
        // A null id is ignored; ids are compared with equals because they are boxed Longs, and
        // only the first match is changed.
        if (id != null)
        {
            for(int i = 0; i < topics.size(); i++)
                if (topics.get(i).getId().equals(id))
                {
                    topics.get(i).setFollow(state);
                    // Rebinding just this position redraws its follow icon from the new flag.
                    notifyItemChanged(i);
                    break;
                }
        }
    }
    public void setTopicMenuListener(MenuItemIdListener listener) {
        this.topicMenuListener = listener;
    }

    // возвращаем список объектов
    public List<DtoTopics> getTopics() {
        // Returns the list the adapter binds from, not a copy.
        return topics;
    }

    // возвращаем размер списка объектов
    @Override
    public int getItemCount()
    {
        return topics.size();
    }

    // заменяем контент в ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // The cast holds because onCreateViewHolder only creates TopicViewHolder.
        bindTopic((TopicViewHolder) holder, position);
    }

    // создаем ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new TopicViewHolder(inflater.inflate(R.layout.item_forum_topic, parent, false));
    }

    //-----------------------------------------------------------------------------
    // Привязываем данные темы к ViewHolder
    //-----------------------------------------------------------------------------
    private void bindTopic(TopicViewHolder holder, final int position)
    {
        logger.setMethodName(10);

        // Progress marker: 2 after reading the topic, 3 after the description, 4 and 5 around the
        // icon lookup and image, 6 before the fixed icon, 7 before the counters, 8 before the row
        // tags, 9 before the follow icon and 10 before the menu.
        double location = 1;
        try
        {
            // получаем тему по текущей позиции
            final DtoTopics topic = topics.get(position);
            final String desc = topic.getDescription();
            location++;

            // заголовок
            holder.getTitle().setText(topic.getName());

            // описание
            if (AppUtils.hasText(desc))
            {
                // Only the displayed text is truncated to 200 characters; the full description
                // still goes into the description tag below.
                holder.getDescription().setText(AppUtils.truncate(desc, 200));
                holder.getDescription().setVisibility(View.VISIBLE);
            }
            else
                holder.getDescription().setVisibility(View.GONE);
            location++;

            // иконка
            if (topic.getIconId() != null)
            {
                location++;
                int resId = AppUtils.getForumIconId(context, topic.getIconId());

                location++;
                holder.getIcon().setImageResource(resId);

                holder.getIcon().setVisibility(View.VISIBLE);
            }
            else
                holder.getIcon().setVisibility(View.GONE);
            location = 6;

            holder.getFixedIcon().setVisibility(topic.isFixed() ? View.VISIBLE : View.GONE);
            location++;

            // количество комментариев
            holder.getCommentCount().setText(String.valueOf(topic.getCountComments()));

            // дата и время последнего комментария
            holder.getLastComment().setText(AppUtils.formatDate("dd.MM.yyyy HH:mm", topic.getLastDateComment()));
            location++;

            // These four tags give the click listener the topic id, name, full description and
            // whether comments are enabled.
            holder.getItem().setTag(R.id.tag_item_id, topic.getId());
            holder.getItem().setTag(R.id.tag_item_value, topic.getName());
            holder.getItem().setTag(R.id.tag_item_description, desc);
            holder.getItem().setTag(R.id.tag_item_comment_enable, topic.isComments());
            holder.getItem().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (clickListener != null)
                        clickListener.onClick(view);
                }
            });
            location++;

            // The follow flag picks one of two drawables; setFollow2 flips the flag and triggers
            // this code again for the row.
            int iconId = topic.isFollow() ? R.drawable.forum_follow_on : R.drawable.forum_follow_off;
            holder.getNotificationIcon().setImageResource(iconId);
            // The follow icon carries only the id tag, which is enough for the listener to find
            // the topic.
            holder.getNotificationIcon().setTag(R.id.tag_item_id, topic.getId());
            holder.getNotificationIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onClick(view);
                }
            });
            location++;

            // меню темы доступно только при наличии права 4
            if (UserSession.hasRight(4L)) {
                // The id is unboxed into a final local at bind time so the menu callback can use
                // it later.
                final long topicId = topic.getId();
                holder.getItem().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View view) {
                        PopupMenu popup = new PopupMenu(context, view, Gravity.RIGHT);
                        popup.inflate(R.menu.popup_menu_forum_topic);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The listener gets the chosen item and the topic id; returning
                                // false leaves the menu event unconsumed.
                                if (topicMenuListener != null)
                                    topicMenuListener.onMenuItemIdSelected(item, topicId);
                                return false;
                            }
                        });
                        popup.show();
                        // Returning true consumes the long press, so the normal click does not
                        // fire on release.
                        return true;
                    }
                });
            }
        }
        catch (Exception e)
        {
            // An error ends this row's binding early and is reported rather than thrown.
            logger.emailReport(location, e);
        }
    }

}
