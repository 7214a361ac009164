/*
 * Retrofit calls for forum statistics: a summary fetch, granting a right on a user, and a detailed
 * users list for a statistic request. Every call is a POST with a body and returns a Call that
 * runs only when executed or enqueued.
 */
package ru.NorneNia.BabyLife.App.forum;

import retrofit2.http.Body;
import retrofit2.http.POST;

import ru.NorneNia.BabyLife.App.serverdto.DtoAddRightRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStatisticRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStatisticResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoUsersResult;

public interface StatisticApi {
    @POST("/forum/statistic")
    retrofit2.Call<DtoStatisticResult> getStatistic(@Body DtoRequestData data);

    @POST("/forum/right_on_user")
    retrofit2.Call<DtoStringResult> addRightOnUser(@Body DtoAddRightRequestData data);

    @POST("/forum/statistic_info")
    retrofit2.Call<DtoUsersResult> getStatisticInfo(@Body DtoStatisticRequestData dtoRequestData);
}
