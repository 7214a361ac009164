/*
 * Retrofit POST calls for listing topics, adding a topic and following. Listing and following
 * share the generic request DTO, and both write calls answer with a string result.
 */
package ru.NorneNia.BabyLife.App.forum;

import retrofit2.http.Body;
import retrofit2.http.POST;

import ru.NorneNia.BabyLife.App.serverdto.DtoAddTopicRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoTopicsResult;

public interface TopicApi {
    @POST("/forum/topics")
    retrofit2.Call<DtoTopicsResult> getTopics(@Body DtoRequestData data);

    @POST("/forum/topic")
    retrofit2.Call<DtoStringResult> addTopic(@Body DtoAddTopicRequestData data);

    @POST("/forum/follow")
    retrofit2.Call<DtoStringResult> follow(@Body DtoRequestData data);
}
