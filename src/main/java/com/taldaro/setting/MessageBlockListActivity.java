/*
 * Lists the users blocked from direct messages and unblocks one after a confirmation dialog.
 * onCreate starts with an empty list, attaches the adapter and calls the inherited loadBlockList.
 * When the load returns, showBlockList replaces blockedUsers and refreshes the adapter. Tapping a
 * row opens a delete dialog whose confirm calls unblockUser. After the server succeeds,
 * removeBlockedItem drops the matching row. The inner adapter reads blockedUsers directly, so
 * every change to that field must be followed by notifyDataSetChanged.
 */
package com.taldaro.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.taldaro.model.ChatMessage;
import com.taldaro.setting.dialog.DeleteItemDialog;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.CrashReporter;

import java.util.ArrayList;

public class MessageBlockListActivity extends AbsMessageBlockListActivity
        implements AdapterView.OnItemClickListener {

    private MessageBlockListActivity.BlockListAdapter blockListAdapter;
    /**
     * Shared by the activity and the inner adapter; showBlockList replaces it rather than copying
     * into it.
     */
    private ArrayList<ChatMessage> blockedUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_message_block_list_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts empty, so the list shows no rows until the load returns.
        this.blockedUsers = new ArrayList<ChatMessage>();
        ListView listView = (ListView) findViewById(R.id.message_block_list);
        blockListAdapter = new BlockListAdapter(this);
        listView.setAdapter(blockListAdapter);
        listView.setOnItemClickListener(this);
        // Runs after the adapter is attached, so the async result has a list to refresh.
        loadBlockList();
        CrashReporter.init(this);
        AnalyticsTracker.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CrashReporter.release(this);
        AnalyticsTracker.release(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    protected void showBlockList(ArrayList<ChatMessage> users) {
        // A null parse result keeps whatever rows were already shown.
        if(users != null) {
            blockedUsers = users;
            blockListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void removeBlockedItem(String id) {
        // Found by user id, since earlier removals may have shifted the rows.
        for (int i = 0; blockedUsers != null && i < blockedUsers.size(); i++) {
            // Compares as strings: user_id 42 matches the id "42" that onItemClick sent. Only the
            // first match is removed.
            if (Integer.toString(blockedUsers.get(i).user_id).equals(id)) {
                blockedUsers.remove(i);
                blockListAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The row's item is captured when the row is tapped, so the dialog's confirm still names
        // that user after other rows change.
        final ChatMessage message = blockListAdapter.getItem(position);
        DeleteItemDialog dialog = new DeleteItemDialog(this,
                getString(R.string.setting_unblock_user_message, message.name), true);
        dialog.setOnDeleteItem(new DeleteItemDialog.OnDeleteListener() {
            @Override
            public void onDelete() {
                // The id is sent as the string form of user_id, the same form removeBlockedItem
                // compares against.
                unblockUser(Integer.toString(message.user_id), position);
            }
        });
        dialog.show();
    }

    private class BlockedUserHolder {
        public View wrapper;
        public TextView name;
    }

    /**
     * Inner class so it can read the activity's blockedUsers field directly.
     */
    public class BlockListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public BlockListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return blockedUsers != null ? blockedUsers.size() : 0;
        }

        @Override
        public ChatMessage getItem(int position) {
            return blockedUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlockedUserHolder holder;
            // The item is fetched before the view is inflated or reused, and its name is rebound
            // on every call.
            ChatMessage item = getItem(position);
            if (convertView == null) {
                convertView =
                        inflater.inflate(R.layout.setting_message_block_list_item, parent, false);
                holder = new BlockedUserHolder();
                holder.wrapper = convertView;
                holder.name = (TextView) convertView.findViewById(R.id.tv_message_block_user_name);
                convertView.setTag(holder);
            } else {
                holder = (BlockedUserHolder) convertView.getTag();
            }
            holder.name.setText(item.name);
            return holder.wrapper;
        }

    }
}
