/*
 * Retrofit calls to read a user profile with a plain POST body and to edit it with a multipart
 * upload.
 */
package ru.NorneNia.BabyLife.App.forum;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoUserProfileResult;

public interface ProfileApi {
    @POST("/forum/profile")
    retrofit2.Call<DtoUserProfileResult> getProfile(@Body DtoRequestData data);

    @Multipart
    @POST("/forum/profile_edit")
    retrofit2.Call<DtoStringResult> editProfile(@Part("token") RequestBody token,
                                       @Part("name") RequestBody name,
                                       @Part MultipartBody.Part image);
}
