package ru.NorneNia.BabyLife.App.forum;

import http.annotations.a_2;
import http.annotations.m;
import http.annotations.q;

import ru.NorneNia.BabyLife.App.serverdto.DtoAddCommentRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoAddRightRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoCommentsRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoCommentsResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoLikeCommentResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;

/**
 * Forum comment and permission calls. Only getComment carries its arguments in the path; the other
 * calls take one request object each.
 */
public interface ForumApi {
    /**
     * id and token fill the two path segments in this order.
     */
    @f.q.b_2("/forum/comment/{id}/{token}")
    f.b_2<DtoStringResult> getComment(@q("id") Long id, @q("token") String token);

    @m("/forum/comment")
    f.b_2<DtoStringResult> addComment(@a_2 DtoAddCommentRequestData data);

    @m("/forum/comments")
    f.b_2<DtoCommentsResult> getComments(@a_2 DtoCommentsRequestData data);

    @m("/forum/like")
    f.b_2<DtoLikeCommentResult> likeComment(@a_2 DtoRequestData data);

    @m("/forum/right")
    f.b_2<DtoStringResult> getRight(@a_2 DtoRequestData data);

    /**
     * Takes the same request type as StatisticApi.addRightOnUser but a different path.
     */
    @m("/forum/right_on_comment")
    f.b_2<DtoStringResult> addRightOnComment(@a_2 DtoAddRightRequestData data);

}
