/*
 * Retrofit endpoint declarations for forum comments and comment rights. Retrofit builds the
 * implementation, and each method only returns a Call that does nothing until the caller executes
 * or enqueues it. Every path starts with a slash, so it resolves from the root of the configured
 * base URL rather than from any path inside it.
 */
package ru.NorneNia.BabyLife.App.forum;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.NorneNia.BabyLife.App.serverdto.DtoAddCommentRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoAddRightRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoCommentsRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoCommentsResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoLikeCommentResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;

public interface ForumApi {
    /**
     * Sends an HTTP DELETE with no body; the comment id and the token travel in the URL path.
     */
    @retrofit2.http.DELETE("/forum/comment/{id}/{token}")
    retrofit2.Call<DtoStringResult> getComment(@Path("id") Long id, @Path("token") String token);

    @POST("/forum/comment")
    retrofit2.Call<DtoStringResult> addComment(@Body DtoAddCommentRequestData data);

    @POST("/forum/comments")
    retrofit2.Call<DtoCommentsResult> getComments(@Body DtoCommentsRequestData data);

    @POST("/forum/like")
    retrofit2.Call<DtoLikeCommentResult> likeComment(@Body DtoRequestData data);

    @POST("/forum/right")
    retrofit2.Call<DtoStringResult> getRight(@Body DtoRequestData data);

    @POST("/forum/right_on_comment")
    retrofit2.Call<DtoStringResult> addRightOnComment(@Body DtoAddRightRequestData data);

}
