/*
 * One Retrofit POST to the forum root that sends the Android user DTO and returns the section
 * list.
 */
package ru.NorneNia.BabyLife.App.forum;

import retrofit2.http.Body;
import retrofit2.http.POST;

import ru.NorneNia.BabyLife.App.serverdto.DtoAndroidUser;
import ru.NorneNia.BabyLife.App.serverdto.DtoSectionsResult;

public interface SectionsApi {
    @POST("/forum")
    retrofit2.Call<DtoSectionsResult> getSections(@Body DtoAndroidUser data);
}
