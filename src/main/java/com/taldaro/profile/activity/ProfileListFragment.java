/*
 * Base fragment for profile card lists that maps a tab index (0, 1 or 2) to an empty-list message
 * and to a paged server request. Requests name the fragment itself as the listener, so each
 * response reaches the subclass's RestfulListener callbacks, which render cards through showItems.
 * loadList uses the context captured in onCreate, so it must run after onCreate.
 */
package com.taldaro.profile.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.model.MingleCard;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

/**
 * Fragment which contains cards.
 */

public abstract class ProfileListFragment extends Fragment implements RestfulListener {

    /**
     * Set in onCreate from the hosting activity; loadList passes it to ApiUrls, so a request made
     * before onCreate gets a null context.
     */
    private Context context;

    /**
     * Index 0 gives the post message, 1 the comment message and 2 the bookmark message; any other
     * index falls back to the post message, e.g. index 5 returns the post message.
     */
    protected int getEmptyMessageId (int index) {
        int id = R.string.profile_post_empty_message;
        switch (index) {
            case 0:
                id = R.string.profile_post_empty_message;
                break;
            case 1:
                id = R.string.profile_comment_empty_message;
                break;
            case 2:
                id = R.string.profile_bookmark_empty_message;
                break;
        }
        return id;
    }

    protected boolean hasItems (int size) {
        return size > 0;
    }

    /**
     * Index 0 searches the user's posts with "user", 1 searches their answers with "user", and 2
     * searches with "bookmark". Any other index sends nothing. hasPaging is passed to silently.
     */
    protected void loadList (String userId, int index, int offset, boolean hasPaging) {
        switch (index) {
            case 0:
                ApiUrls.with (context)
                    .load (ApiUrls.Endpoints.QuestionEndpoints.search (userId, "user", offset))
                    .listen (this)
                    .silently (hasPaging)
                    .exe ();
                break;
            case 1:
                ApiUrls.with (context)
                    .load (ApiUrls.Endpoints.QuestionEndpoints.searchAnswers (userId, "user", offset))
                    .listen (this)
                    .silently (hasPaging)
                    .exe ();
                break;
            case 2:
                ApiUrls.with (context)
                    .load (ApiUrls.Endpoints.QuestionEndpoints.search (userId, "bookmark", offset))
                    .listen (this)
                    .silently (hasPaging)
                    .exe ();
                break;
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        context = getActivity ();
    }

    protected abstract void showItems (ArrayList<MingleCard> items, boolean isRefresh);
}
