/*
 * Supplies the scope used by CheckUpdateWorkManager. It takes a new id, qualifies the scope with
 * BabyLifeApp, and logs its creation at DEBUG.
 */
package ru.NorneNia.BabyLife.App.core.backgroundprocesses.sync;

import c4.b_2;

import f4.d_2;

import h4.a_2;

import ru.NorneNia.BabyLife.App.BabyLifeApp;

import w2.m_2;
import w2.w_2;

final class ScopeInitializer extends m_2<a_2> implements v2.a_2<a_2> {

    /**
     * Shared instance passed to CheckUpdateWorkManager's scopeLazy.
     */
    public static final ScopeInitializer INSTANCE = new ScopeInitializer();

    ScopeInitializer() {
        super(0);
    }

    @Override
    public final a_2 c() {
        x3.a_2 koinInstance = l4.a_2.a();
        String id = m4.a_2.a.b();
        d_2 qualifier = new d_2(w_2.b(BabyLifeApp.class));
        // Logged with ScopeCreationLog, built from the same id and qualifier that the scope is
        // then created with.
        koinInstance.c().h(b_2.DEBUG, new ScopeCreationLog(id, qualifier));
        return koinInstance.d().b(id, qualifier, null);
    }
}
