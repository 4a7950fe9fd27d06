/*
 * Base fragment for mingle card lists that loads two feeds, editor-featured questions and a paged
 * question list, and passes each result to an abstract callback. One progress dialog is shown by
 * loadEditorQuestions. hideProgressIfDone dismisses it only after both the editors flag and the
 * questions flag are set, so it stays up until each request has answered once. Pull-to-refresh
 * reloads questions from offset 0 with reset true. The context, dialog and refresh layout are
 * assigned in onViewCreated, so the loaders need that to have run first.
 */
package com.taldaro.mingle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldaro.BaseFragment;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ResultParser;
import com.taldaro.api.UserApi;
import com.taldaro.media.LoadingDialogs;
import com.taldaro.media.Navigator;
import com.taldaro.media.ToastHelper;
import com.taldaro.model.MingleCard;
import com.taldaro.device.NetworkUtils;
import com.taldaro.mingle.search.MingleSearchActivity;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

import java.util.ArrayList;

public abstract class MingleListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set when a response arrives and never cleared. After both are set, any later response
     * dismisses the dialog as soon as it comes back.
     */
    private boolean editorsLoaded = false;
    private boolean questionsLoaded = false;

    /**
     * Receives the parsed cards, an empty list for status 1011, or null when offline or on 408.
     * Other error statuses give no call.
     */
    protected abstract void onEditorsLoaded(ArrayList<MingleCard> data);

    /**
     * By default, any positive total counts as more to load.
     */
    protected boolean hasMore(int totalCount) {
        return totalCount > 0;
    }
    /**
     * mingles is null when offline, on 408 or on any other error, and empty on 1011. reset is
     * passed through unchanged from the caller.
     */
    protected abstract void onQuestionsLoaded(ArrayList<MingleCard> mingles, boolean reset);

    protected void loadEditorQuestions() {
        // When offline, the subclass gets null plus a toast, and the dialog is never shown.
        if (!NetworkUtils.isConnected(context)) {
            onEditorsLoaded(null);
            ToastHelper.networkError(context);
            return;
        }

        showProgress();

        UserApi.requestEditorFeaturedQuestions(context, UserPrefs.get(context), new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The flag is set before the callback so the following hideProgressIfDone sees it.
                editorsLoaded = true;
                ArrayList<MingleCard> editors = ResultParser.parseEditors(result);
                onEditorsLoaded(editors);
                hideProgressIfDone();

            }

            @Override
            public void onError(int status, String error) {
                editorsLoaded = true;
                // 1011 becomes an empty list rather than an error, while 408 yields null.
                if (status == 1011) {
                    onEditorsLoaded(new ArrayList<MingleCard>());
                } else if (status == 408) {
                    onEditorsLoaded(null);
                } else {
                    ApiRequests.handleRESTError(context, status);
                }

                hideProgressIfDone();
            }
        });
    }

    protected void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void openSearch() {
        Intent i = new Intent(context, MingleSearchActivity.class);
        // The search screen's result returns under request code
        // MingleConstants.REQ_SEARCH_QUESTION.
        startActivityForResult(i, MingleConstants.REQ_SEARCH_QUESTION);
    }

    protected void refreshQuestions(final boolean reset) {
        if (!NetworkUtils.isConnected(context)) {
            onQuestionsLoaded(null, reset);
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            return;
        }

        // A refresh always restarts from offset 0.
        loadQuestions(0, reset);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissed here so the dialog does not stay on screen after the fragment's view is gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        refreshQuestions(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        // LoadingDialogs.show creates the dialog and it is dismissed at once, so it exists hidden
        // and ready for showProgress.
        progressDialog = LoadingDialogs.show(context, R.string.mingle_home_progress, true);
        progressDialog.dismiss();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mingle_card_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.primary);
        refreshLayout.setOnRefreshListener(this);
    }

    protected SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    protected void hideProgressIfDone() {
        // If editors answer first, the dialog stays until the questions response sets its flag,
        // and the same holds the other way round.
        if (editorsLoaded && questionsLoaded) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    protected void registerMingle(String questionId, String questionErrorMsg){
        // 5001 is the request code under which the register screen's result comes back to this
        // fragment.
        Navigator.mingleRegister(this, questionId, questionErrorMsg, 5001);
    }

    protected void loadQuestions(int offset, final boolean reset) {
        if (!NetworkUtils.isConnected(context)) {
            onQuestionsLoaded(null, reset);
            ToastHelper.networkError(context);
            return;
        }

        // Unlike loadEditorQuestions, this does not show the progress dialog itself.
        UserApi.requestQuestions(context, UserPrefs.get(context), offset, new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                questionsLoaded = true;
                ArrayList<MingleCard> questions = ResultParser.parseMinglings(result);
                onQuestionsLoaded(questions, reset);
                hideProgressIfDone();
            }

            @Override
            public void onError(int status, String error) {
                questionsLoaded = true;
                // Every error branch calls onQuestionsLoaded: 1011 gives an empty list and any
                // other status gives null.
                if (status == 1011) {
                    onQuestionsLoaded(new ArrayList<MingleCard>(), reset);
                } else if (status == 408) {
                    onQuestionsLoaded(null, reset);
                } else {
                    ApiRequests.handleRESTError(context, status);
                    onQuestionsLoaded(null, reset);
                }
                hideProgressIfDone();
            }
        });
    }
}
