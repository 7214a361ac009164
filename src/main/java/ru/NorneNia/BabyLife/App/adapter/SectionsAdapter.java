/*
 * Shows forum sections (DtoSections) in a RecyclerView using ForumSectionViewHolder rows from
 * item_forum_section. bindSection fills the title, optional description, optional icon and a
 * fixed-marker icon, then stores the section id and name as tags on the row. A tap is forwarded to
 * the single click listener set through setItemClickListener, which receives the row view and can
 * read those tags. Binding errors are caught and reported with a progress marker.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.serverdto.DtoSections;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.viewholder.ForumSectionViewHolder;

public class SectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<DtoSections> sections;
    /**
     * Kept for resolving icon resource ids during binding.
     */
    private Context context;
    private ErrorReporter logger;

    /**
     * Read at click time, so a listener set after binding still receives taps.
     */
    private View.OnClickListener listener = null;

    // конструктор
    public SectionsAdapter(Context context, List<DtoSections> items)
    {
        this.context = context;
        this.sections = items;

        logger = new ErrorReporter(context);
        logger.setClassName(205);
        logger.setMethodName(0);
    }

    public void setItemClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    // создаем ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // инфлейтим layout в пока что пустую карточку
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_section, parent, false);

        // создаем ViewHolder
        return new ForumSectionViewHolder(itemView);
    }

    // заменяем контент в ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates ForumSectionViewHolder.
        bindSection((ForumSectionViewHolder) holder, position);
    }

    // возвращаем размер списка объектов
    @Override
    public int getItemCount()
    {
        return sections.size();
    }

    //-----------------------------------------------------------------------------
    // Привязываем данные подраздела к ViewHolder
    //-----------------------------------------------------------------------------
    private void bindSection(final ForumSectionViewHolder holder, final int position)
    {
        logger.setMethodName(10);

        // Progress marker: 2 after reading the section, 3 after the description, 4 before the icon
        // lookup, 5 before setting the image, then 6 and 7; an error inside getForumIconId is
        // therefore reported with 4.
        double location = 1;
        try
        {
            // получаем подраздел по текущей позиции
            final DtoSections section = sections.get(position);
            final String desc = section.getDescription();
            location++;

            // заголовок
            holder.getTitle().setText(section.getName());

            // описание
            if (AppUtils.hasText(desc))
            {
                // Visibility is set in both branches because a recycled holder keeps whatever the
                // previous section left.
                holder.getDescription().setText(desc);
                holder.getDescription().setVisibility(View.VISIBLE);
            }
            else
                holder.getDescription().setVisibility(View.GONE);
            location++;

            // иконка
            if (section.getIconId() != null)
            {
                location++;
                // The icon id from the section is turned into a drawable resource id through the
                // context.
                int resId = AppUtils.getForumIconId(context, section.getIconId());

                location++;
                holder.getIcon().setImageResource(resId);

                holder.getIcon().setVisibility(View.VISIBLE);
            }
            else
                holder.getIcon().setVisibility(View.GONE);

            location = 6;
            holder.getFixedIcon().setVisibility(section.isFixed() ? View.VISIBLE : View.GONE);

            location++;
            // The tags let the shared listener tell which section was tapped without a position
            // lookup.
            holder.getItem().setTag(R.id.tag_item_id, section.getId());
            holder.getItem().setTag(R.id.tag_item_value, section.getName());
            holder.getItem().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (listener != null)
                        listener.onClick(view);
                }
            });
        }
        catch (Exception e)
        {
            logger.emailReport(location, e);
        }
    }

}
