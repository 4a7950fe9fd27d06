package com.taldaro.profile.activity;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.api.VideoParser;
import com.taldaro.model.Video;
import com.taldaro.profile.ProfileConstants;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

/**
 * Base of the "my videos" list: pages the videos a user keeps (bookmarks), as the mingle lists
 * page a user's bookmarked posts, and hands each page to showVideos.
 */
public abstract class AbsProfileMyVideoActivity extends TraceCompatActivity implements RestfulListener {
    private String userId;

    protected abstract void showVideos(ArrayList<Video> videos);

    protected void requestVideos(String userId) {
        this.userId = userId;
        request(0, false);
    }

    protected void loadVideos(String userId, int offset) {
        this.userId = userId;
        request(offset, true);
    }

    @Override
    public void request(int offset, boolean silently) {
        ApiUrls.with(this)
                .load(ApiUrls.Endpoints.VideoEndpoints.search(userId, ProfileConstants.BOOKMARK_TYPE, offset))
                .listen(this)
                .silently(silently)
                .exe();
    }

    @Override
    public void onSuccess(String body) {
        showVideos(VideoParser.parseVideos(body));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // 1011: no (more) videos, the same as an empty page
        if (errorCode == 1011) {
            showVideos(new ArrayList<Video>());
        } else {
            ApiRequests.handleRESTError(getApplicationContext(), errorCode);
            showVideos(null);
        }
    }
}
