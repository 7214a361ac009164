/*
 * A RecyclerView that turns scroll deltas into four replaceable callbacks. The constructor
 * installs shared no-op callbacks, then adds a scroll listener. On each scroll it checks the signs
 * of dy and dx and may run up to two callbacks, one per axis. Setters swap in new callbacks at any
 * time, and static getters expose the current ones.
 */
package ru.NorneNia.BabyLife.App.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class RecyclerViewScrollListener extends RecyclerView {
    /**
     * Each field defaults to a do-nothing singleton, so an unset callback does nothing on scroll.
     */
    private Function0<Unit> actionOnScrollToDown;
    private Function0<Unit> actionOnScrollToUp;
    private Function0<Unit> actionOnScrollToLeft;
    private Function0<Unit> actionOnScrollToRight;

    /**
     * Every setter rejects null through Intrinsics.checkNotNullParameter, which keeps each field
     * non-null for onScrolled.
     */
    public final void setActionOnScrollToDown(Function0<Unit> event) {
        Intrinsics.checkNotNullParameter(event, "event");
        actionOnScrollToDown = event;
    }

    public final void setActionScrollToUp(Function0<Unit> event) {
        Intrinsics.checkNotNullParameter(event, "event");
        actionOnScrollToUp = event;
    }

    public final void setActionScrollToLeft(Function0<Unit> event) {
        Intrinsics.checkNotNullParameter(event, "event");
        actionOnScrollToLeft = event;
    }

    public final void setActionScrollToRight(Function0<Unit> event) {
        Intrinsics.checkNotNullParameter(event, "event");
        actionOnScrollToRight = event;
    }

    public RecyclerViewScrollListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intrinsics.checkNotNullParameter(context, "context");
        actionOnScrollToDown = ScrollDownNoOp.INSTANCE;
        actionOnScrollToUp = ScrollUpNoOp.INSTANCE;
        actionOnScrollToLeft = ScrollLeftNoOp.INSTANCE;
        actionOnScrollToRight = ScrollRightNoOp.INSTANCE;
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
                if (dy < 0) {
                    actionOnScrollToDown.invoke();
                }

                if (dy > 0) {
                    actionOnScrollToUp.invoke();
                }

                if (dx > 0) {
                    actionOnScrollToLeft.invoke();
                }

                if (dx < 0) {
                    actionOnScrollToRight.invoke();
                }

            }
        });
    }

    /**
     * Matches the two-argument constructor Android calls when inflating a view from XML, passing 0
     * as defStyle.
     */
    public RecyclerViewScrollListener(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * These static accessors return whichever callback is stored, which is the no-op default until
     * a setter runs.
     */
    public static final Function0 getActionOnScrollToDown(RecyclerViewScrollListener listener) {
        return listener.actionOnScrollToDown;
    }

    public static final Function0 getActionOnScrollToUp(RecyclerViewScrollListener listener) {
        return listener.actionOnScrollToUp;
    }

    public static final Function0 getActionOnScrollToLeft(RecyclerViewScrollListener listener) {
        return listener.actionOnScrollToLeft;
    }

    public static final Function0 getActionOnScrollToRight(RecyclerViewScrollListener listener) {
        return listener.actionOnScrollToRight;
    }
}
