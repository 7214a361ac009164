/*
 * Shared do-nothing callback that RecyclerViewScrollListener installs as its default
 * actionOnScrollToRight; invoke only returns Unit.
 */
package ru.NorneNia.BabyLife.App.ui.view;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ScrollRightNoOp extends Lambda implements Function0 {
    public static final ScrollRightNoOp INSTANCE = new ScrollRightNoOp();

    public final void doNothing() {
    }

    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    ScrollRightNoOp() {
        super(0);
    }
}
