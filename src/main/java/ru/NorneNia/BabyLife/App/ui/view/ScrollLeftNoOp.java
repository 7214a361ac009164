package ru.NorneNia.BabyLife.App.ui.view;

import j2.r_2;

import v2.a_2;

import w2.m_2;

/**
 * The default leftward scroll callback. It does nothing, and all views share one instance.
 */
final class ScrollLeftNoOp extends m_2 implements a_2 {
    public static final ScrollLeftNoOp INSTANCE = new ScrollLeftNoOp();

    public final void doNothing() {
    }

    public Object c() {
        this.doNothing();
        return r_2.a;
    }

    ScrollLeftNoOp() {
        super(0);
    }
}
