package ru.NorneNia.BabyLife.App.adapter;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.NorneNia.BabyLife.App.R;

/**
 * Draws the header for the top item over the list. A new header view is inflated, bound and
 * measured on every draw pass.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration
{
    // Header position associated with anchored view.
    private int headerPosition;

    private final HeaderCallback callback;

    public StickyHeaderDecoration(HeaderCallback callback)
    {
        this.callback = callback;
        headerPosition = RecyclerView.NO_POSITION;
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        super.onDrawOver(canvas, parent, state);

        // Get the position of the first visible view within RecyclerView.
        View topChild = parent.getChildAt(0);
        // With no attached child there is nothing to anchor the header to.
        if (topChild == null)
        {
            // There are no attached views to RecyclerView. Seems safest to just abort drawing
            // Views and wait until a view gets attached.
            return;
        }
        int topChildAdapterPosition = parent.getChildAdapterPosition(topChild);
        if (topChildAdapterPosition == RecyclerView.NO_POSITION)
            // Sometimes topChildAdapterPos will be retrieved as RecyclerView.NO_POSITION;
            // there is nothing to do here.
            return;

        // Header view for the top child's position.
        View headView = createHeaderView(topChildAdapterPosition, parent);
        measureHeader(headView, parent);

        View childInContact = findHeaderChild(parent, headView.getBottom());
        // headerPosition keeps its last value while no child touches the header bottom and stays
        // NO_POSITION until the first contact. The header is pinned only when a touching child is
        // itself a header; otherwise it is drawn at the top.
        if (childInContact != null)
            // If an item decoration view get "contact" with the top of a sticky header view,
            // get its position.
            headerPosition = parent.getChildAdapterPosition(childInContact);
        else if (headerPosition == RecyclerView.NO_POSITION)
            // Sometimes there won't be any child to get "contacted" with; in that case,
            // there must be children views attached to the RecyclerView.
            // Once there are children views, the logic above can successfully run.
            return;

        //...otherwise, just keep headerPosition value the same.
        if (childInContact != null && callback.isHeader(headerPosition))
            drawPinnedHeader(canvas, headView, childInContact);
        else
            drawHeader(canvas, headView);
    }

    // Create a view to use as a sticky header from a given header position.
    private View createHeaderView(int relatedPosition, RecyclerView parent)
    {
        // This local shadows the field; it is the header for the given item, as the callback
        // reports it.
        int headerPosition = callback.getHeaderPosition(relatedPosition);

        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_main_title, parent, false);
        callback.bindHeader(header, headerPosition);

        return header;
    }

    // Measure header size (for width), because it is a new view
    // (not attached to a view hierarchy and does not have access to the parent's sizes).
    private void measureHeader(View header, ViewGroup parent)
    {
        // Width is exact to the list and height is unspecified, so the header takes its own wrap
        // height; the list padding is removed from both.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidth, childHeight);
        // It is laid out at 0,0 so drawing starts at the canvas origin before any translate.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    // Find a child that overlaps the given Y position of the header's bottom edge.
    private View findHeaderChild(RecyclerView parent, int headerBottom)
    {
        // A child matches when top <= headerBottom < bottom, and the first one in child order
        // wins. With headerBottom 120, a child spanning 100..180 or 120..180 matches, but one
        // starting at 121 does not.
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);

            // if (child under the Y-axis location of the header view's bottom location)
            // && (child under the top edge)
            // then return this child
            if ((child.getBottom() > headerBottom) && (child.getTop() <= headerBottom))
                // This child overlaps the sticky header.
                return child;
        }

        return null;
    }

    // render the header normally
    private void drawHeader(Canvas canvas, View header)
    {
        float startX = 0;
        // A zero offset places the header at the very top of the list.
        float startY = 0;    // canvas start location; native coordinates
        canvas.save();
        canvas.translate(startX, startY);
        // native coordinate system
        header.draw(canvas);
        canvas.restore();
    }

    // render the header compensating for the "pushing up" motion from the RecyclerView
    private void drawPinnedHeader(Canvas canvas, View header, View nextHeader)
    {
        canvas.save();
        // Shifts the header so its bottom meets the next header's top. For example, a next top of
        // 80 and a header height of 120 give a translate of -40, so 40 px slide out of view.
        canvas.translate(0, nextHeader.getTop() - header.getHeight());
        header.draw(canvas);
        canvas.restore();
    }

    //---------------------------------------------------------------------------------------------

    public interface HeaderCallback
    {
        // Return the position of its header by any position for which you need a sticky header.
        int getHeaderPosition(int itemPosition);

        // Populate the given header view with the data corresponding to the given position.
        void bindHeader(View header, int position);

        // Check if the given position is a header.
        boolean isHeader(int itemPosition);
    }

}
