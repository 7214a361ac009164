/*
 * Background WorkManager task that sends one email, taking its title from the input key pTitle and
 * its body from pMessage.
 */
package ru.NorneNia.BabyLife.App.core.backgroundprocesses.email

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import helpers.EmailSender
import kotlinx.coroutines.runBlocking

class AppEmailWorkManager(
   context: Context,
   params: WorkerParameters
) : Worker(
   context,
   params
) {
   private val appContext: Context = context

   override fun doWork(): Result {
      return try {
         // runBlocking holds the worker thread until the send finishes, because doWork has to
         // return its Result synchronously.
         runBlocking {
            val title = inputData.getString("pTitle")
            val message = inputData.getString("pMessage")
            // If either key is missing, nothing is sent and the work still ends as success, the
            // same result that the catch branch returns on an exception.
            if (title != null &&
               message != null
            ) {
               EmailSender(appContext)
                  .send(
                     title,
                     message
                  )
            }
         }
         Result.success()
      } catch (e: Exception) {
         Result.success()
      }
   }
}
