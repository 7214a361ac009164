/*
 * Turns a left swipe on card rows of a RecyclerView into an inline menu with edit, close and
 * delete buttons, instead of a dismiss. ItemTouchHelper drives it. getMovementFlags allows only
 * left swipes on CardAnchors holders. onSelectedChanged records the menu anchor's width and pauses
 * pull-to-refresh. The draw callbacks fade the anchor in and use the drag distance to decide
 * whether the menu stays open, and onChildDraw holds an opened card at that width and wires the
 * buttons once the finger is up. Any later touch on the list, or any button tap, runs resetSwipe,
 * which closes the menu and redraws the card at rest.
 */
package ru.NorneNia.BabyLife.App.adapter;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.holders.CardViewHolderFactory;
import ru.NorneNia.BabyLife.App.l.OnChildClickListener;
import ru.NorneNia.BabyLife.App.ui.AppLog;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

public class SwipeActionCallback extends ItemTouchHelper.Callback {
    /**
     * swiping is true from a swipe-state selection until an idle one. actionActive is cleared on
     * every selection change and set only for a swipe. menuOpened is set in onChildDrawOver from
     * the drag distance and cleared only in resetSwipe.
     */
    private boolean swiping, menuOpened, actionActive;
    /**
     * Holder, canvas, parent list, dY and action state are cached by onChildDraw when the menu
     * settles open. resetSwipe runs from listeners that have no draw arguments, so it needs them
     * to redraw that card.
     */
    private RecyclerView.ViewHolder currentHolder;
    private float dY;
    private OnChildClickListener menuListener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * swipeWidth is the menu anchor's width in pixels, read when a swipe starts. It is both the
     * drag distance needed to open the menu and the offset an open card is held at.
     */
    private int actionState, swipeWidth;
    private Canvas canvas;
    /**
     * recyclerView is stored by getMovementFlags and is the list resetSwipe changes listeners and
     * clickability on; parentView is the list cached for the redraw.
     */
    private RecyclerView parentView, recyclerView;

    public SwipeActionCallback(OnChildClickListener listener, SwipeRefreshLayout swipeRefreshLayout) {
        menuListener = listener;
        refreshLayout = swipeRefreshLayout;
    }

    /**
     * Returns the text of the event_title TextView inside the view, or null when the view or that
     * child is missing or not a TextView; its result is only written to log lines.
     */
    private String readEventTitle(View viewElement) {
        if (viewElement == null) {
            return null;
        }
        View childView = viewElement.findViewById(R.id.event_title);
        if (childView != null && childView instanceof TextView)
            return ((TextView) childView).getText().toString();
        else
            return null;
    }

    /**
     * Wires the open menu found on currentHolder, so the caller must set that field first, as
     * onChildDraw does.
     */
    private void setupMenu(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                           float dX, final float dY, int actionState) {
        // Any touch on the list closes the menu; returning false lets the touch still reach the
        // list.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetSwipe();
                return false;
            }
        });
        // The adapter position is captured once here and used by all three buttons; it is -1 when
        // there is no holder.
        final int position = (viewHolder != null ?
                viewHolder.getAdapterPosition() : -1);
        View viewElement = getContentView(currentHolder);
        // Each button reports its own view to menuListener, so the listener can tell edit, close
        // and delete apart by id, and then the menu is closed.
        viewElement.findViewById(R.id.context_menu_edit).setTag(R.id.tag_value_position, position);
        viewElement.findViewById(R.id.context_menu_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onChildClick(v, position);
                resetSwipe();
            }
        });
        viewElement.findViewById(R.id.context_menu_close).setTag(R.id.tag_value_position, position);
        viewElement.findViewById(R.id.context_menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onChildClick(v, position);
                resetSwipe();
            }
        });
        viewElement.findViewById(R.id.context_menu_delete).setTag(R.id.tag_value_position, position);
        viewElement.findViewById(R.id.context_menu_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onChildClick(v, position);
                resetSwipe();
            }
        });
    }

    /**
     * Only children currently attached to the list are visited, so rows off screen keep their
     * state; holders that are not CardAnchors give no card view and are skipped.
     */
    private void setItemsClickable(RecyclerView recyclerView, boolean isClickable) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            View viewElement = getMenuView(viewHolder);
            AppLog.info("setItemsClickable viewElement = " + readEventTitle(viewElement)
                    + ", getAdapterPosition = " + getPosition(viewHolder));
            if (viewElement != null)
                viewElement.setClickable(isClickable);
        }
    }

    /**
     * Draws the card view over the list through the default UI helper. During a swipe it also sets
     * the menu anchor's alpha: 1 once the menu is open, otherwise the absolute value that
     * AppUtils.interpolate derives from dX, 0, swipeWidth, 0 and 1.
     */
    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                  int actionState, boolean isCurrentlyActive) {
        View viewElement = getMenuView(viewHolder);
        View viewMenu = getContentView(viewHolder);

        AppLog.info("onChildDrawOver viewElement = " + readEventTitle(viewElement)
                + ", getAdapterPosition = " + getPosition(viewHolder));
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewMenu != null && viewElement != null) {
            float translateX = (float)
                    AppUtils.interpolate(
                            dX,
                            0,
                            swipeWidth,
                            0,
                            1);
            viewMenu.setAlpha(Math.abs(menuOpened ?
                    1 :
                    translateX));
            // While the finger is down, the menu counts as open only when the drag passes the
            // anchor width. With swipeWidth 300, dX -350 gives true and dX -200 gives false; dX 0
            // leaves the state as it was.
            if (isCurrentlyActive && dX != 0)
                menuOpened = (-dX > swipeWidth);
        }

        if (viewElement != null)
            getDefaultUIUtil().onDrawOver(c, recyclerView, viewElement, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, float dX,
                  final float dY, int actionState, boolean isCurrentlyActive) {
        // These conditions hold once the menu is open, the swipe state has gone idle, the finger
        // is up and ItemTouchHelper draws the card back at dX 0. The draw arguments are then
        // cached, the buttons wired, and clicks on every card blocked, so a tap goes only to the
        // menu or to the list's touch listener.
        if (menuOpened && !swiping && !isCurrentlyActive && dX == 0) {
            this.canvas = c;
            parentView = recyclerView;
            currentHolder = viewHolder;
            this.dY = dY;
            this.actionState = actionState;

            setupMenu(c, recyclerView, viewHolder, dX, dY, actionState);
            setItemsClickable(recyclerView, false);
        }
        // Keep the item shifted so the opened menu stays visible
        if (menuOpened && !isCurrentlyActive)
            dX = Math.min(dX, -swipeWidth);

        // A released open card has dX at most -swipeWidth by here. With swipeWidth 300, 0 becomes
        // -300 while -400 stays; only the card view is translated.
        View viewElement = getMenuView(viewHolder);
        AppLog.info("onChildDraw viewElement = " + readEventTitle(viewElement)
                + ", getAdapterPosition = " + getPosition(viewHolder));
        if (viewElement != null)
            getDefaultUIUtil().onDraw(c, recyclerView, viewElement, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * actionActive is set for the whole swipe state by onSelectedChanged, so the 0 covers every
     * frame of a swipe.
     */
    @Override
    public int convertToAbsoluteDirection(int dragFlags, int swipeFlags) {
        // While swiping, no direction is reported so the item is not dismissed
        return actionActive ? 0 : super.convertToAbsoluteDirection(dragFlags, swipeFlags);
    }

    /**
     * Nothing happens on a completed swipe; the menu is handled in the draw callbacks.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {

    }

    /**
     * Returns false; getMovementFlags grants no drag directions.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Allows only a left swipe, and no drag, for CardAnchors holders; other rows get no movement
     * at all. It also stores the list that resetSwipe uses, so a card must have been touched
     * before the menu can be reset.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder color) {
        this.recyclerView = recyclerView;
        int horizontal = (color instanceof CardViewHolderFactory.CardAnchors) ?
                ItemTouchHelper.LEFT : 0;

        return makeMovementFlags(0, horizontal);
    }

    /**
     * Closes the menu. It swaps in a touch listener that does nothing and makes all cards
     * clickable again. menuOpened is cleared before the redraw, so later onChildDraw calls no
     * longer hold the card shifted. Finally it sets the card height back to WRAP_CONTENT and
     * redraws it at dX 0 with the cached canvas, list, dY and action state.
     */
    private void resetSwipe() {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        setItemsClickable(recyclerView, true);
        menuOpened = false;
        View viewElement = getMenuView(currentHolder);
        AppLog.info("setDefaultOnDraw viewElement = " + readEventTitle(viewElement)
                + ", getAdapterPosition = " + getPosition(currentHolder));
        if (viewElement != null) {
            ViewGroup.LayoutParams params = viewElement.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewElement.setLayoutParams(params);

            getDefaultUIUtil().onDraw(canvas, parentView, viewElement, 0, dY, actionState, false);
        }
    }

    /**
     * Resets only the card view through the default UI helper, the same view the draw callbacks
     * move.
     */
    @Override
    public void clearView(final RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        View viewElement = getMenuView(viewHolder);
        AppLog.info("clearView viewElement = " + readEventTitle(viewElement)
                + ", getAdapterPosition = " + getPosition(viewHolder));

        if (viewElement != null) {
            getDefaultUIUtil().clearView(viewElement);
        }
    }

    /**
     * actionActive is cleared first, so only a swipe state sets it again. Idle re-enables
     * pull-to-refresh and ends swiping. Swipe disables pull-to-refresh and reads the anchor width;
     * drag states change nothing else.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        View viewElement = getMenuView(viewHolder);
        View viewMenu = getContentView(viewHolder);
        AppLog.info("onSelectedChanged viewElement = "
                + readEventTitle(viewElement) + ", getAdapterPosition = " + getPosition(viewHolder)
                + ", actionState = " + actionState);
        actionActive = false;
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            swiping = false;
            refreshLayout.setEnabled(true);
        } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            swiping = true;
            actionActive = true;

            refreshLayout.setEnabled(false);
            if (viewMenu != null) {
                // Width is read at selection time, so it is 0 if the anchor has not been laid out,
                // and then any left drag opens the menu.
                swipeWidth = viewMenu.getWidth();
                int contentHeight = viewMenu.getHeight();
                int menuHeight = viewElement.getHeight();
            }
        }
        if (viewElement != null) {
            getDefaultUIUtil().onSelected(viewElement);
        }
    }

    /**
     * Returns the card view of a CardAnchors holder, or null for any other holder or null.
     */
    private View getMenuView(RecyclerView.ViewHolder viewHolder) {
        View viewElement = null;
        if (viewHolder instanceof CardViewHolderFactory.CardAnchors)
            viewElement = ((CardViewHolderFactory.CardAnchors) viewHolder).getCardView();

        return viewElement;
    }

    /**
     * Returns the menu anchor of a CardAnchors holder, or null for any other holder or null.
     */
    private View getContentView(RecyclerView.ViewHolder viewHolder) {
        View viewMenu = null;
        if (viewHolder instanceof CardViewHolderFactory.CardAnchors)
            viewMenu = ((CardViewHolderFactory.CardAnchors) viewHolder).getMenuAnchor();

        return viewMenu;
    }

    /**
     * Boxed, so a missing holder logs as null instead of as a position.
     */
    private Integer getPosition(RecyclerView.ViewHolder viewHolder) {
        Integer position = null;
        if (viewHolder != null)
            position = viewHolder.getAdapterPosition();

        return position;
    }
}
