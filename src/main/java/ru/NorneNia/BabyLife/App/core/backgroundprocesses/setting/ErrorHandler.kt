/*
 * Coroutine context element registered under the CoroutineExceptionHandler key. It passes each
 * uncaught exception from the scopes built in runSettingType to the owning worker's logError.
 */
package ru.NorneNia.BabyLife.App.core.backgroundprocesses.setting

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class ErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val manager: AppEventWorkManager
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        manager.logError(exception)
    }
}
