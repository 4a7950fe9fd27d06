/*
 * Builds a confirmation dialog for deleting one answer. Pressing okay checks connectivity, shows a
 * spinner and asks the server to remove the answer. On success it posts a PositionHolder with the
 * question id and list position to the event bus. On failure it hands the error type to the shared
 * REST error handler. Either way the spinner is dismissed when the callback arrives, and when
 * offline only a toast is shown and no request is sent.
 */
package com.taldaro.mingle.detail.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.ContentHolders;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;

/**
 * The constructor only configures the builder, so nothing is displayed until the caller creates or
 * shows the dialog.
 */
public class AnswerDeleteDialog extends AlertDialog.Builder {

    private Context context;

    /**
     * position is not sent to the server; it only travels back in the success event so a
     * subscriber knows which row the answer occupied.
     */
    public AnswerDeleteDialog(Context context, int questionId, int answerId, int position) {
        super(context);

        this.context = context;

        setCancelable(true);
        setTitle(context.getString(R.string.delete));
        setMessage(context.getString(R.string.ask_answer_delete));
        setPositiveButton(context.getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeAnswer(questionId, answerId, position);
            }
        });
        setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Because the dialog is cancelable, the back key closes it the same way as this
                // button.
                dialog.cancel();
            }
        });
    }

    /**
     * The spinner is created per call and captured by the callback, so each request dismisses its
     * own spinner.
     */
    private void removeAnswer(int questionId, int answerId, final int position) {
        boolean isConnected = NetworkUtils.isConnected(context);
        if (isConnected) {
            final ImmersiveSpinnerDialog progressDialog = new ImmersiveSpinnerDialog(context);
            progressDialog.show();

            UserApi.removeAnswer(context, questionId, answerId, UserPrefs.get(context), new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String contents) {
                    // The event is posted only on success, so subscribers hear of the deletion
                    // only after the server accepted it.
                    EventBus.post(new ContentHolders.PositionHolder(questionId, position));
                    progressDialog.dismiss();
                }

                @Override
                public void onError(int apiErrorType, String contents) {
                    ApiRequests.handleRESTError(context, apiErrorType);
                    progressDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

}
