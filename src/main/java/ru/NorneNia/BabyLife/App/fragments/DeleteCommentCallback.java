/*
 * Handles the reply to the request sent when a removed comment's snackbar is dismissed. It puts
 * the comment back at its old index when the call fails or when handleActionResult reports an
 * error; an accepted reply leaves the row removed.
 */
package ru.NorneNia.BabyLife.App.fragments;

import java.util.List;

import ru.NorneNia.BabyLife.App.serverdto.DtoComments;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;

class DeleteCommentCallback implements retrofit2.Callback<DtoStringResult> {
    final DeleteCommentListener listener;

    DeleteCommentCallback(DeleteCommentListener listener){
        this.listener = listener;
    }

    @Override
    public void onResponse(retrofit2.Call<DtoStringResult> call, retrofit2.Response<DtoStringResult> response) {
        // A true result means the reply was accepted or could not be judged, so the row stays
        // removed.
        if (listener.fragment.handleActionResult(response, 2)){
            return;
        }

        List<DtoComments> adapterComments = listener.fragment.adapter.getComments();

        //Вставляем комментарий обратно в адаптер
        adapterComments.add(listener.position, listener.comment);
        listener.fragment.adapter.setComments(adapterComments);

        listener.fragment.adapter.notifyItemInserted(listener.position);
    }

    @Override
    public void onFailure(retrofit2.Call<DtoStringResult> call, Throwable t) {
        // The exception dialog opens first, then the row is restored exactly as after an error
        // reply.
        listener.fragment.showException(t);

        List<DtoComments> adapterComments = listener.fragment.adapter.getComments();

        //Вставляем комментарий обратно в адаптер
        adapterComments.add(listener.position, listener.comment);
        listener.fragment.adapter.setComments(adapterComments);

        listener.fragment.adapter.notifyItemInserted(listener.position);
    }
}
