/*
 * Carries one removed comment, its id and its former list index between the snackbar and the
 * network layer. The snackbar action reinserts the row locally, and dismissal sends the request
 * whose outcome DeleteCommentCallback handles.
 */
package ru.NorneNia.BabyLife.App.fragments;

import java.util.List;

import ru.NorneNia.BabyLife.App.serverdto.DtoComments;
import ru.NorneNia.BabyLife.App.ui.SnackbarHelper;

class DeleteCommentListener implements SnackbarHelper.SnackbarCallback{
    final int position;
    final DtoComments comment;
    final ForumCommentsFragment fragment;

    final Long commentId;

    DeleteCommentListener(ForumCommentsFragment fragment, Long commentId, int position, DtoComments comment){
        this.position = position;
        this.comment = comment;
        this.fragment = fragment;
        this.commentId = commentId;
    }

    @Override
    public void onAction() {
        List<DtoComments> adapterComments = fragment.adapter.getComments();

        //Вставляем комментарий обратно в адаптер
        adapterComments.add(position, comment);
        fragment.adapter.setComments(adapterComments);

        fragment.adapter.notifyItemInserted(position);
    }

    @Override
    public void onDismiss() {
        // Without a session no request is sent, and the row stays removed from the list on screen.
        if (!fragment.canComment){
            return;
        }

       fragment.commentsApi.getComment(commentId, fragment.authToken).enqueue(new DeleteCommentCallback(this));
    }
}
