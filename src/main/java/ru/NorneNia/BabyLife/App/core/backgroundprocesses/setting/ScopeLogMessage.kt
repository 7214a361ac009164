/*
 * Function object handed to ScopeFactory's debug log call; when invoked it returns a line naming
 * the scope id and qualifier.
 */
package ru.NorneNia.BabyLife.App.core.backgroundprocesses.setting

import f4.d_2

class ScopeLogMessage(
    private val id: String,
    private val qualifier: d_2
) : () -> String {
    override fun invoke(): String {
        return "|- create scope - id:'" + id + "' q:" + qualifier.toString()
    }
}
