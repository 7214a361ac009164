/*
 * Shared do-nothing callback that RecyclerViewScrollListener installs as its default
 * actionOnScrollToLeft; invoke only returns Unit.
 */
package ru.NorneNia.BabyLife.App.ui.view;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ScrollLeftNoOp extends Lambda implements Function0 {
    public static final ScrollLeftNoOp INSTANCE = new ScrollLeftNoOp();

    public final void doNothing() {
    }

    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    ScrollLeftNoOp() {
        super(0);
    }
}
