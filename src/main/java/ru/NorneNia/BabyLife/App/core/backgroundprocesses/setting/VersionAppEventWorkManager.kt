/*
 * Adds to the base event worker a step that uploads locally stored error records and then deletes
 * them. sendErrors reads every row from the error table and maps each one into a request DTO. It
 * serializes the list to JSON with Gson, wraps that as a UTF-8 request body and posts it through
 * the given ErrorApi. Only then are the uploaded rows removed.
 */
package ru.NorneNia.BabyLife.App.core.backgroundprocesses.setting

import android.content.Context
import androidx.work.WorkerParameters
import api.ErrorApi
import constants.ErrorTexts
import data.RequestBodyFactory
import exceptions.AppException
import helpers.JsonHelper
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase
import ru.NorneNia.BabyLife.App.serverdto.v1.error.DtoError
import ru.NorneNia.BabyLife.App.serverdto.v1.error.DtoErrorDetail
import ru.NorneNia.BabyLife.App.serverdto.v1.error.DtoErrorRequest
import ru.NorneNia.BabyLife.App.serverdto.v1.error.DtoErrorsRequest

abstract class VersionAppEventWorkManager(
   context: Context,
   params: WorkerParameters
) : BaseAppEventWorkManager(
   context,
   params
) {
   private val appContext: Context = context

   suspend fun sendErrors(
      db: AppDatabase,
      errorApi: ErrorApi
   ) {
      var errorCatch = 2.0
      try {
         // When the table is empty, an empty list is still serialized and posted.
         val db_errors = db.errorDao().getAll()
         errorCatch = 2.1
         val errors_request = db_errors
            .map {
               DtoErrorRequest(
                  dtoError = DtoError(
                     it.rowId,
                     it.number,
                     it.date,
                     it.time,
                  ),
                  dtoErrorDetail = DtoErrorDetail(
                     iMethod = it.method,
                     iActivity = it.activity,
                     iFragment = it.fragment,
                     iNoteError = it.noteError,
                     iVersion = it.version,
                     iOSAndroid = it.osAndroid,
                  )
               )
            }
            .toList()
         errorCatch = 3.0
         val dtoErrorsRequest = DtoErrorsRequest(errors_request)
         val errors_requestString = JsonHelper
            .getGson()
            .toJson(dtoErrorsRequest)
         errorCatch = 4.0
         val request = RequestBodyFactory()
            .create(errors_requestString.toByteArray(
               Charsets.UTF_8
            ))
         errorCatch = 5.0
         errorApi.postErrors(request)
         errorCatch = 5.0
         // Загрузили на сервер, удаляем ошибки
         for (item_requesr in errors_request) {
            db.errorDao()
               .deleteByRowId(item_requesr.dtoError.rowId)
         }
      } catch (e: Exception) {
         // Any failure is rethrown as an AppException carrying the last errorCatch step, for
         // example 4.0 when building the request body failed.
         throw AppException(
            ErrorTexts.getSendErrorsTag(),
            ErrorTexts.getSendErrorsText(),
            errorCatch,
            e
         )
      }
   }
}
