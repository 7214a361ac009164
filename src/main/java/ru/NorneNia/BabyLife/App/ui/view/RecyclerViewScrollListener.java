package ru.NorneNia.BabyLife.App.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import j2.r_2;

import v2.a_2;

import w2.l_2;

/**
 * A RecyclerView that runs a callback for each scroll direction on every scroll event.
 */
public final class RecyclerViewScrollListener extends RecyclerView {
    private a_2<r_2> actionOnScrollToDown;
    private a_2<r_2> actionOnScrollToUp;
    private a_2<r_2> actionOnScrollToLeft;
    private a_2<r_2> actionOnScrollToRight;

    public final void setActionOnScrollToDown(a_2<r_2> event) {
        l_2.f(event, "event");
        actionOnScrollToDown = event;
    }

    public final void setActionScrollToUp(a_2<r_2> event) {
        l_2.f(event, "event");
        actionOnScrollToUp = event;
    }

    public final void setActionScrollToLeft(a_2<r_2> event) {
        l_2.f(event, "event");
        actionOnScrollToLeft = event;
    }

    public final void setActionScrollToRight(a_2<r_2> event) {
        l_2.f(event, "event");
        actionOnScrollToRight = event;
    }

    /**
     * The callbacks start as shared no-op instances, so onScrolled can call them before any setter
     * runs.
     */
    public RecyclerViewScrollListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        l_2.f(context, "context");
        actionOnScrollToDown = ScrollDownNoOp.INSTANCE;
        actionOnScrollToUp = ScrollUpNoOp.INSTANCE;
        actionOnScrollToLeft = ScrollLeftNoOp.INSTANCE;
        actionOnScrollToRight = ScrollRightNoOp.INSTANCE;
        this.addOnScrollListener(new RecyclerView.u_2() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                l_2.f(recyclerView, "recyclerView");
                // A negative dy runs the "down" action and a positive dy runs "up". A positive dx
                // runs "left" and a negative dx runs "right".
                if (dy < 0) {
                    actionOnScrollToDown.c();
                }

                if (dy > 0) {
                    actionOnScrollToUp.c();
                }

                if (dx > 0) {
                    actionOnScrollToLeft.c();
                }

                if (dx < 0) {
                    actionOnScrollToRight.c();
                }

            }
        });
    }

    public RecyclerViewScrollListener(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public static final a_2 getActionOnScrollToDown(RecyclerViewScrollListener listener) {
        return listener.actionOnScrollToDown;
    }

    public static final a_2 getActionOnScrollToUp(RecyclerViewScrollListener listener) {
        return listener.actionOnScrollToUp;
    }

    public static final a_2 getActionOnScrollToLeft(RecyclerViewScrollListener listener) {
        return listener.actionOnScrollToLeft;
    }

    public static final a_2 getActionOnScrollToRight(RecyclerViewScrollListener listener) {
        return listener.actionOnScrollToRight;
    }
}
