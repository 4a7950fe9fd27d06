/*
 * Loads the signed-in user's notifications in pages of twenty and hands each result to the
 * subclass through setItems. A parsed list, an empty list or null tells the subclass whether it
 * got data, nothing, or an error. The loading and hasMore flags decide when another page may be
 * requested. The subclass calls markLoading before a page request, clearLoading once results
 * arrive, and setHasMore after each page. Tapping an item opens the detail or chat screen for a
 * result. All notifications are marked read on the server when the activity closes.
 */
package com.taldaro.timeline;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaro.device.NetworkUtils;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.api.TimelineParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.Notification;
import com.taldaro.message.ChatRoomActivity;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

public abstract class AbsTimelineActivity extends TraceCompatActivity implements RestfulListener {
    /**
     * Request codes for the detail and chat screens; the subclass's onActivityResult accepts
     * either one to mark the opened item read.
     */
    protected static final int DETAIL_REQUEST_CODE = 3001;
    protected static final int CHAT_REQUEST_CODE = 3002;
    /**
     * Set by markLoading before a page request and cleared by clearLoading once setItems has run;
     * together with hasMore it gates paging in canLoadMore.
     */
    private boolean loading = false;
    private boolean hasMore = false;

    /**
     * Receives every result: the parsed list, an empty list for an empty body or status 1011, or
     * null for any other error.
     */
    protected abstract void setItems(ArrayList<Notification> items);

    /**
     * Whether the list is scrolled to its last item.
     */
    protected boolean shouldLoadMore(final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // A total of zero returns false, so an empty list never starts paging; e.g. first 15,
        // visible 5, total 20 gives 20 >= 20, which is true.
        return totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    protected void setHasMore(boolean hasData) {
        hasMore = hasData;
    }

    protected boolean canLoadMore() {
        return !loading && hasMore;
    }

    protected void clearLoading() {
        loading = false;
    }

    protected boolean hasMore() {
        return hasMore;
    }

    @Override
    public void onError(int status, String errors) {
        // Status 1011 is handled like an empty page and no error is shown; any other status passes
        // null so the subclass stops paging, then the error is reported.
        if (status == 1011) {
            setItems(new ArrayList<>());
        } else {
            setItems((ArrayList<Notification>) null);
            // 네트워크 에러 처리
            ApiRequests.handleRESTError(getApplicationContext(), status);
        }
    }

    protected void markLoading() {
        loading = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs only when the activity is really closing, not on every pause.
        if (isFinishing()) {
            markAllAsRead();
        }
    }

    private void markAllAsRead() {
        if (NetworkUtils.isConnected(this)) {
            // Both callbacks ignore the outcome; when offline nothing is sent and only a toast is
            // shown.
            UserApi.requestTimeLineReadAll(
                    this,
                    UserPrefs.get(this),
                    new ApiRequests.ResponseCallback() {

                        @Override
                        public void onSuccess(String response) {
                            // 성공
                        }

                        @Override
                        public void onError(int status, String errors) {
                            // 에러
                        }
                    });
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.network_connection_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks one notification read on the server by its uuid; as in markAllAsRead, the result is
     * ignored and offline only shows a toast.
     */
    protected void markTimelineRead(String uuid) {
        if (NetworkUtils.isConnected(this)) {
            UserApi.requestTimeLineRead(
                    this,
                    UserPrefs.get(this),
                    uuid,
                    new ApiRequests.ResponseCallback() {

                        @Override
                        public void onSuccess(String response) {
                            // 성공
                        }

                        @Override
                        public void onError(int status, String errors) {
                            // 에러
                        }
                    });
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.network_connection_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuccess(String response) {
        // An empty response passes an empty list, so the subclass still clears its loading and
        // refresh flags.
        if (!TextUtils.isEmpty(response)) {
            setItems(TimelineParser.parseTimeLineList(response));
        } else {
            setItems(new ArrayList<>());
        }
    }

    @Override
    public void request(int offset, boolean silently) {
        // Each request spans twenty positions: offset 0 asks for 0 to 19 and offset 20 for 20 to
        // 39, matching the subclass's PAGE_SIZE.
        int lastIndex = offset + 19;

        ApiUrls
                .with(this)
                .load(ApiUrls.Endpoints.NotificationEndpoints
                        .path(UserPrefs.get(this), offset, lastIndex))
                .listen(this)
                .silently(silently)
                .exe();
    }

    protected void openItem(Notification item) {
        if (NetworkUtils.isConnected(this)) {
            // Direct messages open the chat screen with a slide transition. The other listed types
            // open the detail screen with item.id as the post id, and any other type does nothing.
            switch (item.type) {
                case "NOTIFICATION_MYBOOKMARK_ANSWER":
                case "NOTIFICATION_MYQUESTION_ANSWER":
                    openDetail(item.id);
                    break;
                case "NOTIFICATION_MYANSWER_LIKE":
                    openDetail(item.id);
                    break;
                case "NOTIFICATION_MYQUESTION_LIKE":
                    openDetail(item.id);
                    break;
                case "NOTIFICATION_MYTAG_QUESTION":
                    openDetail(item.id);
                    break;
                case "NOTIFICATION_DIRECT_MESSAGE":
                    openChat(item);
                    overridePendingTransition(R.anim.slide_in, R.anim.step_back);
                    break;
                case "NOTIFICATION_MYANSWER_OTHERANSWERS":
                    openDetail(item.id);
                    break;
                case "NOTIFICATION_MINGLE_POST_MENTION":
                    openDetail(item.id);
                    break;
                case "NOTIFICATION_MINGLE_COMMENT_MENTION":
                    openDetail(item.id);
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.network_connection_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void openDetail(int postId) {
        Intent intent = new Intent(this, MingleDetailActivity.class);
        intent.putExtra("post_id", postId);
        // Started for a result so the subclass can mark the item read when the user comes back.
        startActivityForResult(intent, DETAIL_REQUEST_CODE);
    }

    private void openChat(Notification item) {
        Intent intent = new Intent(this, ChatRoomActivity.class);
        // The notification's id is passed as the chat thread id, while user_id and user_name
        // identify the other party.
        intent.putExtra("thread_id", item.id);
        intent.putExtra("to_user_id", item.user_id);
        intent.putExtra("to_user_name", item.user_name);
        startActivityForResult(intent, CHAT_REQUEST_CODE);
    }
}
