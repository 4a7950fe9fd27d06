/*
 * Lists the user's direct-message threads from the server and opens the tapped thread in
 * ChatRoomActivity with its id, the other user's id and name. The list is loaded in onResume
 * rather than onCreate, so it refreshes on first display and every time the screen comes back.
 */
package com.taldaro.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.MessageParser;
import com.taldaro.api.RestfulListener;
import com.taldaro.message.list.ThreadListAdapter;
import com.taldaro.model.ChatMessage;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

/**
 * The list of the user's direct-message threads; a row opens its ChatRoomActivity.
 */
public class LoungeActivity extends TraceCompatActivity implements RestfulListener, AdapterView.OnItemClickListener {
    private ThreadListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_lounge_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.a_message_lounge);

        adapter = new ThreadListAdapter(this, new ArrayList<ChatMessage>());
        ListView listView = (ListView) findViewById(R.id.lounge_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this one call covers the first load and the reload
        // after returning from a chat.
        request(0, true);
    }

    @Override
    public void request(int offset, boolean silently) {
        ApiUrls.with(this)
                .load(ApiUrls.Endpoints.DirectMessageEndpoints.list(UserPrefs.get(this)))
                .listen(this)
                .silently(silently)
                .exe();
    }

    @Override
    public void onSuccess(String response) {
        // An empty response leaves the current list in place.
        if (!TextUtils.isEmpty(response)) {
            adapter.setLetters(MessageParser.parseMessages(response));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(int code, String message) {
        // Every error code goes to the shared REST error handler; none is skipped here.
        ApiRequests.handleRESTError(getApplicationContext(), code);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatMessage thread = adapter.getItem(position);
        Intent intent = new Intent(this, ChatRoomActivity.class);
        // These keys are the extras ChatRoomActivity reads when it has no arguments string; the
        // row's user_id becomes the chat's to_user_id.
        intent.putExtra("thread_id", thread.thread_id);
        intent.putExtra("to_user_id", thread.user_id);
        intent.putExtra("to_user_name", thread.name);
        startActivity(intent);
        // Opening slides the chat in; the chat's finish plays the reverse pair.
        overridePendingTransition(R.anim.slide_in, R.anim.step_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation is set right after super.finish so it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    public String getScreenName() {
        return "Message-lounge";
    }
}
