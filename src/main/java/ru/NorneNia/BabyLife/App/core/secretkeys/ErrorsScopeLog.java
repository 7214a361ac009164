/*
 * Builds the debug text logged when saveDbErrorsToFile creates its scope, from the scope id and
 * qualifier.
 */
package ru.NorneNia.BabyLife.App.core.secretkeys;

import f4.d_2;

import v2.a_2;

import w2.m_2;

public final class ErrorsScopeLog extends m_2<String> implements a_2<String> {
    final String scopeId;
    final d_2 qualifier;

    public ErrorsScopeLog(String scopeId, d_2 qualifier) {
        super(0);
        this.scopeId = scopeId;
        this.qualifier = qualifier;
    }

    @Override
    public final String c() {
        // For id x this yields |- create scope - id:'x' q: followed by the qualifier.
        return "|- create scope - id:'" + this.scopeId + "' q:" + this.qualifier;
    }
}
