/*
 * Shared do-nothing callback that RecyclerViewScrollListener installs as its default
 * actionOnScrollToDown; invoke only returns Unit.
 */
package ru.NorneNia.BabyLife.App.ui.view;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ScrollDownNoOp extends Lambda implements Function0 {
    public static final ScrollDownNoOp INSTANCE = new ScrollDownNoOp();

    public final void doNothing() {
    }

    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    ScrollDownNoOp() {
        super(0);
    }
}
