/*
 * Each successful load replaces the message list and then tells the server the thread was read.
 * Each sent message triggers a silent reload. A conversation without a thread id loads nothing
 * until the first send returns one.
 */
package com.taldaro.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.MessageParser;
import com.taldaro.api.RestfulListener;
import com.taldaro.api.UserApi;
import com.taldaro.device.NetworkUtils;
import com.taldaro.message.list.MessageAdapter;
import com.taldaro.model.ChatMessage;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

/**
 * One direct-message thread: reads its messages, marks it read and sends new ones. Opened with
 * thread_id, to_user_id and to_user_name, or with a push message's "arguments".
 */
public class ChatRoomActivity extends TraceCompatActivity implements RestfulListener, View.OnClickListener {
    /**
     * Zero, the default when no thread_id extra is given, means no thread yet, and request then
     * skips the load.
     */
    private int threadId;
    private int toUserId;
    private MessageAdapter adapter;
    private EditText messageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_chatroom_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String arguments = getIntent().getStringExtra("arguments");
        // A non-empty arguments string wins over the separate extras.
        if (!TextUtils.isEmpty(arguments)) {
            threadId = MessageParser.parseArgumentsForThreadId(arguments);
            toUserId = MessageParser.parseArgumentsForToUserId(arguments);
            setTitle(MessageParser.parseArgumentsForName(arguments));
        } else {
            threadId = getIntent().getIntExtra("thread_id", 0);
            toUserId = getIntent().getIntExtra("to_user_id", 0);
            setTitle(getIntent().getStringExtra("to_user_name"));
        }

        adapter = new MessageAdapter(this, new ArrayList<ChatMessage>());
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
        messageEdit = (EditText) findViewById(R.id.edit_chat_message);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        request(0, false);
    }

    @Override
    public void request(int offset, boolean silently) {
        // A new conversation has no thread until its first message is sent.
        if (threadId > 0) {
            ApiUrls.with(this)
                    .load(ApiUrls.Endpoints.DirectMessageEndpoints.thread(UserPrefs.get(this), threadId, offset))
                    .listen(this)
                    .silently(silently)
                    .exe();
        }
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            // The whole list is replaced with the parsed messages on each load, not appended.
            adapter.setLetters(MessageParser.parseReverseMessages(response));
            adapter.notifyDataSetChanged();
            // Marks the thread read after every non-empty load; its success and failure are both
            // ignored.
            UserApi.requestMessageRead(this, UserPrefs.get(this), threadId, new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String json) {}

                @Override
                public void onError(int code, String message) {}
            });
        }
    }

    @Override
    public void onError(int code, String message) {
        ApiRequests.handleRESTError(getApplicationContext(), code);
    }

    @Override
    public void onClick(View v) {
        final String text = messageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Offline sends stop here with the error toast and keep the typed text.
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            return;
        }
        // UserPrefs.get must hold a numeric string here, as Integer.parseInt throws otherwise; the
        // message type is sent as "text".
        UserApi.sendMessage(this, Integer.parseInt(UserPrefs.get(this)), toUserId, text, "text", new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ChatMessage sent = MessageParser.parseMessage(response);
                // The first message of a new conversation returns the thread it created, so later
                // loads fetch that thread; a non-positive id keeps the current one.
                if (sent.thread_id > 0) {
                    threadId = sent.thread_id;
                }
                messageEdit.setText(null);
                // The box is cleared only after the server accepts the message, then offset 0 is
                // reloaded with silently set to true.
                request(0, true);
            }

            @Override
            public void onError(int code, String message) {
                ApiRequests.handleRESTError(getApplicationContext(), code);
            }
        });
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
        // Every exit, including the up button, which calls finish, returns RESULT_OK and plays the
        // closing animation.
        setResult(RESULT_OK);
        super.finish();
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    public String getScreenName() {
        return "Message-chatroom";
    }
}
