/*
 * Base class for event workers that adds a shared step to refresh the signed-in user's profile
 * from the server into local storage. A subclass calls getUserInfoOnServer from inside its own
 * work. The method opens a Koin scope to get the repository, then fetches the profile, converts it
 * and saves it.
 */
package ru.NorneNia.BabyLife.App.core.backgroundprocesses.setting

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import constants.ErrorTexts
import converters.ResponseConverter
import data.UserRepository
import exceptions.AppException
import extensions.isInternetConnect
import network.ApiClient
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.java.KoinJavaComponent
import ru.NorneNia.BabyLife.App.BabyLifeApp
import ru.NorneNia.BabyLife.App.serverdto.v1.DtoUserInfo

abstract class BaseAppEventWorkManager(
   context: Context,
   params: WorkerParameters
) : Worker(
   context,
   params
) {
   private val logTag = "BaseAppEventWorkManager"
   private val appContext: Context = context

   /**
    * Получает информации о пользователе с сервера
    */
   suspend fun getUserInfoOnServer() {
      // errorCatch records the last step reached: 1.0 for scope setup, 3.0 for the client, 4.0 for
      // the request, 5.0 for conversion and 7.0 for saving. It goes into the AppException so that
      // a failure can be located.
      var errorCatch = 1.0
      var scope: Scope? = null
      try {
         scope = KoinJavaComponent.getKoin().createScope<BabyLifeApp>()
         val dbUser: UserRepository = scope
            .get(named("serverUserData"))
         // Being offline or signed out ends the method quietly, before any network call, with no
         // exception.
         if (!appContext.isInternetConnect() || !dbUser.iAuthUser()) {
            return
         }
         errorCatch = 3.0
         val userApi = ApiClient.getInstance().getUserApi()
         errorCatch = 4.0
         val response = userApi.getUserInfo()
         errorCatch = 5.0
         val user = ResponseConverter(DtoUserInfo::class.java)
            .convert(response)
         errorCatch = 7.0
         dbUser.saveUserInfo(user)
      } catch (e: Exception) {
         throw AppException(logTag, ErrorTexts.getUserInfoText(), e, errorCatch)
      } finally {
         // The scope is closed on the early return, on success and on failure alike.
         scope?.close()
      }
   }
}
