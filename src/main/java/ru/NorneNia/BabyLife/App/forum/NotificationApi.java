/*
 * One Retrofit POST call that fetches notifications, reusing the comments request DTO as its body.
 */
package ru.NorneNia.BabyLife.App.forum;

import retrofit2.http.Body;
import retrofit2.http.POST;

import ru.NorneNia.BabyLife.App.serverdto.DtoCommentsRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoNotificationResult;

public interface NotificationApi {
    @POST("/forum/notifications")
    retrofit2.Call<DtoNotificationResult> getNotifications(@Body DtoCommentsRequestData data);
}
