/*
 * Builds the debug text logged when MainActivity creates its scope, such as "|- create scope -
 * id:'X' q:Q", from the stored id and qualifier.
 */
package ru.NorneNia.BabyLife.App.ui.manactivity;

import f4.d_2;

import v2.a_2;

import w2.m_2;

final class ScopeCreatedMessage extends m_2<String> implements a_2<String> {
    final String appId;
    final d_2 scopeQualifier;

    public final String c() {
        return "|- create scope - id:'" + appId + "' q:" + String.valueOf(scopeQualifier);
    }

    ScopeCreatedMessage(String appId, d_2 scopeQualifier) {
        super(0);
        this.appId = appId;
        this.scopeQualifier = scopeQualifier;
    }
}
