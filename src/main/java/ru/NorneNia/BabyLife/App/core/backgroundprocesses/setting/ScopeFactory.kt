/*
 * Supplies the worker's lazy scope. It logs a debug message built by ScopeLogMessage from a
 * generated id and a qualifier made from BabyLifeApp's class, then returns the result of the final
 * call.
 */
package ru.NorneNia.BabyLife.App.core.backgroundprocesses.setting

import c4.b_2

import f4.d_2

import h4.a_2

import ru.NorneNia.BabyLife.App.BabyLifeApp

internal object ScopeFactory : () -> a_2 {
    override fun invoke(): a_2 {
        val koin = l4.a_2.a()

        val id = m4.a_2.b()
        val scopeQualifier = d_2(BabyLifeApp::class)
        koin.c().h(b_2.DEBUG, ScopeLogMessage(id, scopeQualifier))

        return koin.d().b(id, scopeQualifier, null)
    }
}
