/*
 * Runs a tag autocomplete search against the server and hands the result to a subclass through
 * onTagsLoaded. The subclass calls suggestTags with the typed text. A progress dialog stays up
 * while the request runs. The callback turns each server outcome into a list, an empty list, null,
 * or an error report. The validation helpers pass through to InputValidator with the host
 * activity.
 */
package com.taldaro.mingle.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ResultParser;
import com.taldaro.api.UserApi;
import com.taldaro.media.InputValidator;
import com.taldaro.media.LoadingDialogs;
import com.taldaro.media.ToastHelper;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;

import java.util.ArrayList;

public abstract class AbsMingleTagFragment extends Fragment {
    /**
     * Set in onCreate from the host activity, so it is null until then; the dialog and network
     * calls all depend on it.
     */
    private Context hostContext;
    private ProgressDialog progressDialog;
    private String pendingTag;

    protected boolean isValidTagLength(String tag) {
        return InputValidator.isValidTagTextLength(getActivity(), tag);
    }

    protected boolean isTagCountAllowed(int count) {
        // The validator reports whether the count is over the limit, so the result is negated to
        // mean "still allowed".
        return !InputValidator.isTagOverCoount(getActivity(), count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = getActivity();
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress() {
        // A new dialog is created only when none is showing, so repeated calls while a request is
        // pending don't stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = LoadingDialogs.show(hostContext, R.string.mingle_register_collecting_tags);
        }
    }

    /**
     * Tag 텍스트 자동 완성 검색
     */
    protected void suggestTags(final String tag) {
        // When offline, a toast is shown and no dialog or request is started, so onTagsLoaded is
        // not called.
        if (NetworkUtils.isConnected(hostContext)) {
            showProgress();
            UserApi.requestSuggestTags(hostContext, tag, new ApiRequests.ResponseCallback() {

                @Override
                public void onError(int statusCode, String response) {
                    // Status 1011 is reported as an empty list and 408 as null, so subclasses
                    // receive two distinct values for these cases.
                    if (statusCode == 1011) {
                        onTagsLoaded(new ArrayList<String>());
                    } else if (statusCode == 408) {
                        onTagsLoaded(null);
                    } else {
                        // For any other status, onTagsLoaded is not called at all.
                        ApiRequests.handleRESTError(hostContext, statusCode);
                    }
                    // The dialog is dismissed after the callback in every branch, so a subclass
                    // that opens UI in onTagsLoaded runs while the dialog is still up.
                    dismissProgress();
                }

                @Override
                public void onSuccess(String requestUrl) {
                    onTagsLoaded(ResultParser.parseSuggestTags(requestUrl));
                    dismissProgress();
                }
            });

        } else {
            ToastHelper.networkError(hostContext);
        }
    }

    /**
     * The argument may be null (status 408), empty (status 1011), or the parsed suggestions.
     */
    protected abstract void onTagsLoaded(ArrayList<String> tags);

    protected boolean isPositiveCount(int count) {
        return count > 0;
    }
}
