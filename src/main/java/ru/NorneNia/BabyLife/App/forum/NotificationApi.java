package ru.NorneNia.BabyLife.App.forum;

import http.annotations.a_2;
import http.annotations.m;

import ru.NorneNia.BabyLife.App.serverdto.DtoCommentsRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoNotificationResult;

/**
 * Notification list call.
 */
public interface NotificationApi {
    /**
     * Reuses DtoCommentsRequestData, the same request type as ForumApi.getComments.
     */
    @m("/forum/notifications")
    f.b_2<DtoNotificationResult> getNotifications(@a_2 DtoCommentsRequestData data);
}
