/*
 * Base popup that fetches users who liked a story, a question or an answer and hands each page to
 * the subclass through onUsersLoaded. Each kind has a FirstPage entry that checks connectivity,
 * shows a spinner dialog and requests page 0. The paged method sends the request and turns every
 * outcome into either a delivery or none. The spinner is created once and hidden on every request
 * callback.
 */
package com.taldaro.m.likes;

import android.content.Context;
import android.text.TextUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.ResultParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.UserProfile;
import com.taldaro.media.ToastHelper;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.view.SensitiveRecyclerView;

import java.util.ArrayList;

abstract public class LikeUsersPopup extends PopupWindow implements SensitiveRecyclerView.SeeMoreListener{

    private Context context;
    /**
     * show and hide both check isShowing first, so repeated or unmatched calls do nothing rather
     * than stacking or dismissing twice.
     */
    private ImmersiveSpinnerDialog progressDialog;

    public LikeUsersPopup(Context context){
        super(context);
        setFocusable(true);
        setOutsideTouchable(true);
        this.context = context;
        progressDialog = new ImmersiveSpinnerDialog(context);
    }

    protected void showProgress(){
        if(progressDialog != null &&!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    protected void hideProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * When offline, the first page only shows a toast and never calls onUsersLoaded. The paged
     * method, by contrast, delivers null when offline.
     */
    protected void loadLikeUsersFirstPage(int storyId){
        if(NetworkUtils.isConnected(context)){
            showProgress();
            loadLikeUsers(storyId, 0);
        }else{
            ToastHelper.networkError(context);
        }
    }

    /**
     * Outcomes are as follows. A non-empty success body is parsed and delivered. An empty body
     * delivers nothing. Error 1011 delivers an empty list. Any other error delivers nothing on
     * page 0 and null on later pages. Offline delivers null and shows a toast. For example, page 2
     * failing with code 500 calls onUsersLoaded(null), while page 0 with the same code calls
     * nothing.
     */
    protected void loadLikeUsers(int storyId, int page){
        if(NetworkUtils.isConnected(context)){
            UserApi.request(context, ApiUrls.Endpoints.VideoEndpoints.likes(storyId, page),
                    new ApiRequests.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            // Code 1011 is delivered as an empty list, not null. Any other code
                            // goes to the shared handler; a later page then gets null, as offline.
                            if(code != 1011){
                                ApiRequests.handleRESTError(context, code);
                                if (page > 0) onUsersLoaded(null);
                            }else {
                                ArrayList<UserProfile> empty = new ArrayList<>();
                                onUsersLoaded(empty);
                            }
                            hideProgress();
                        }

                        @Override
                        public void onSuccess(String response) {
                            // An empty response body skips onUsersLoaded entirely, so the subclass
                            // receives no call for that page; only the spinner is hidden.
                            if (!TextUtils.isEmpty(response)) {
                                ArrayList<UserProfile> users = ResultParser.parseGoodUserList(response);
                                onUsersLoaded(users);
                            }
                            hideProgress();
                        }
                    });
        }else{
            onUsersLoaded(null);
            ToastHelper.networkError(context);
        }
    }

    protected void loadQuestionLikeUsersFirstPage(int questionId){
        if(NetworkUtils.isConnected(context)){
            showProgress();
            loadQuestionLikeUsers(questionId, 0);
        }else{
            ToastHelper.networkError(context);
        }
    }

    /**
     * Same outcome rules as loadLikeUsers. The request is built by UserApi from the question id
     * and page instead of from a story endpoint URL.
     */
    protected void loadQuestionLikeUsers(int questionId, int page){
        if(NetworkUtils.isConnected(context)){
            UserApi.requestQuestionLikeUsers(context, questionId, page, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int code, String message) {
                    // As with story likes, 1011 becomes an empty list, and other codes reach the
                    // shared handler.
                    if(code != 1011){
                        ApiRequests.handleRESTError(context, code);
                        if (page > 0) onUsersLoaded(null);
                    }else {
                        ArrayList<UserProfile> empty = new ArrayList<>();
                        onUsersLoaded(empty);
                    }

                    hideProgress();
                }

                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        ArrayList<UserProfile> users = ResultParser.parseGoodUserList(response);
                        onUsersLoaded(users);
                    }
                    hideProgress();
                }
            });
        }else{
            onUsersLoaded(null);
            ToastHelper.networkError(context);
        }
    }

    protected void loadAnswerLikeUsersFirstPage(int questionId, int answerId){
        if(NetworkUtils.isConnected(context)){
            showProgress();
            loadAnswerLikeUsers(questionId, answerId, 0);
        }else{
            // This branch builds the toast directly from the network_connection_error string
            // instead of using ToastHelper; as with the other first pages, nothing is delivered.
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs both ids to address the answer; outcome rules match loadLikeUsers.
     */
    protected void loadAnswerLikeUsers(int questionId, int answerId, int page){
        if(NetworkUtils.isConnected(context)){
            UserApi.requestAnswerLikeUsers(context, questionId, answerId, page, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int code, String message) {
                    if(code != 1011){
                        ApiRequests.handleRESTError(context, code);
                        if (page > 0) onUsersLoaded(null);
                    }else {
                        ArrayList<UserProfile> empty = new ArrayList<>();
                        onUsersLoaded(empty);
                    }
                    hideProgress();
                }

                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        ArrayList<UserProfile> users = ResultParser.parseGoodUserList(response);
                        onUsersLoaded(users);
                    }
                    hideProgress();
                }
            });
        }else{
            onUsersLoaded(null);
            ToastHelper.networkError(context);
        }
    }

    /**
     * Receives a parsed list, an empty list for code 1011, or null when offline or when a later
     * page fails, so implementations must handle both null and empty.
     */
    abstract protected void onUsersLoaded(ArrayList<UserProfile> users);
}
