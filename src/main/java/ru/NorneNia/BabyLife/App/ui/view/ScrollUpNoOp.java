/*
 * Shared do-nothing callback that RecyclerViewScrollListener installs as its default
 * actionOnScrollToUp; invoke returns Unit.
 */
package ru.NorneNia.BabyLife.App.ui.view;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ScrollUpNoOp extends Lambda implements Function0 {
    public static final ScrollUpNoOp INSTANCE = new ScrollUpNoOp();

    public final void doNothing() {
    }

    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    ScrollUpNoOp() {
        super(0);
    }
}
