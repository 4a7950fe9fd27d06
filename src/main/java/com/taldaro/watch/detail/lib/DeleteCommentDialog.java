/*
 * Builds a confirmation dialog for deleting one comment, which the caller then shows. Confirming
 * sends a removal request for the comment's video and id. On success it broadcasts the removed
 * list position on the event bus so listeners can drop that row. Cancelling just closes the
 * dialog.
 */
package com.taldaro.watch.detail.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.device.NetworkUtils;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.CountHolders;
import com.taldaro.model.Comment;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ImmersiveSpinnerDialog;

public class DeleteCommentDialog extends AlertDialog.Builder {
    private Context context;

    public DeleteCommentDialog(Context context, final Comment comment, final int position) {
        super(context);
        this.context = context;
        setCancelable(true);
        setTitle(context.getString(R.string.delete));
        setMessage(context.getString(R.string.watch_detail_comment_delete_message));
        setPositiveButton(context.getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteComment(comment.video_id, comment.id, position);
            }
        });
        setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    /**
     * Checks connectivity first; when offline, only a toast is shown and no request is made.
     */
    private void deleteComment(int videoId, int id, final int position) {
        if (NetworkUtils.isConnected(context)) {
            // A spinner covers the request and is dismissed in both the success and the error
            // callback.
            final ImmersiveSpinnerDialog spinner = new ImmersiveSpinnerDialog(context);
            spinner.show();
            UserApi.removeVideoComment(context, videoId, id, UserPrefs.get(context), new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String json) {
                    EventBus.post(new CountHolders.RemovedCommentPosition(position));
                    spinner.dismiss();
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    // On failure the status code goes to the shared REST error handler and no
                    // event is posted, so the list keeps the comment.
                    ApiRequests.handleRESTError(context, statusCode);
                    spinner.dismiss();
                }
            });
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
