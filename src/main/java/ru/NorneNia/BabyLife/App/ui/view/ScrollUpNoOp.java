package ru.NorneNia.BabyLife.App.ui.view;

import j2.r_2;

import v2.a_2;

import w2.m_2;

/**
 * The default upward scroll callback. It does nothing, and all views share one instance.
 */
final class ScrollUpNoOp extends m_2 implements a_2 {
    public static final ScrollUpNoOp INSTANCE = new ScrollUpNoOp();

    public final void doNothing() {
    }

    public Object c() {
        this.doNothing();
        return r_2.a;
    }

    ScrollUpNoOp() {
        super(0);
    }
}
