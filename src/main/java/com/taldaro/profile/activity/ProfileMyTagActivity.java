/*
 * Lists the tags a user follows in a two-column grid, and on the user's own profile lets them add
 * and delete tags. The tags live in TagListStore, and TagManager carries out loads, adds and
 * deletes. The store and controller are both obtained from the shared AppEventBus, and the
 * @Subscribe methods turn its events into adapter notifications and title updates. The activity
 * and the store are registered on that bus in onCreate and unregistered in onDestroy. The adapter
 * holds no data of its own and reads the store on every count and bind.
 */
package com.taldaro.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.taldaro.m.model.ProfileHolders;
import com.taldaro.media.TextHelper;
import com.taldaro.event.EventBus;
import com.taldaro.profile.activity.bus.AppEventBus;
import com.taldaro.profile.activity.store.TagListStore;
import com.taldaro.profile.activity.tag.TagManager;
import com.taldaro.profile.lib.TagFollowingAddActivity;
import com.taldaro.setting.dialog.DeleteItemDialog;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

/**
 * Activity to show the following tags.
 *
 * @see TagManager
 * @see TagListStore
 */
public class ProfileMyTagActivity extends TraceCompatActivity {

    /**
     * Request code for the add-tag screen; onActivityResult matches it.
     */
    protected static final int REQUEST_ADD_TAG = 1000;

    private Context context;
    private RecyclerView tagList;
    private TagAdapter tagAdapter;
    private AppEventBus profileStore;
    private TagListStore myTagListStore;
    private TagManager myTagController;
    /**
     * Read from the intent. It controls the add menu, the wording of the delete dialog and whether
     * the final count is posted on destroy.
     */
    private boolean isMyProfile = false;

    @Override
    public void finish () {
        super.finish ();
        overridePendingTransition (R.anim.step_in, R.anim.slide_out);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // Only a successful return from the add screen is handled; its "tags" list goes to the
        // controller along with the current user's prefs.
        if (requestCode == REQUEST_ADD_TAG && resultCode == RESULT_OK) {
            ArrayList<String> tags = data.getStringArrayListExtra ("tags");
            myTagController.add (this, UserPrefs.get (this), tags);
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.profile_my_tag_activity);

        setSupportActionBar ( (Toolbar) findViewById (R.id.toolbar));
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);

        context = this;
        profileStore = AppEventBus.get ();
        // The controller and the store are built from the same bus instance, which is how their
        // events reach this activity.
        myTagController = TagManager.get (profileStore);
        myTagListStore = TagListStore.get (profileStore);

        tagAdapter = new TagAdapter (this);
        tagList = findViewById (R.id.tag_follow_list);
        tagList.setItemAnimator (new DefaultItemAnimator ());
        // Two spans laid out vertically.
        tagList.setLayoutManager (new StaggeredGridLayoutManager (2, 1));
        tagList.setAdapter (tagAdapter);

        if (getIntent () != null) {
            // The count passed in gives an initial title before any tags arrive; it defaults to 0.
            int tagCount = getIntent ().getIntExtra ("tag_count", 0);
            String userId = getIntent ().getStringExtra ("user_id");
            isMyProfile = getIntent ().getBooleanExtra ("is_my_profile", false);
            setTitle (tagCountTitle (tagCount));

            // Registration comes before the load so that events posted by the store and controller
            // are delivered here.
            profileStore.register (this);
            profileStore.register (myTagListStore);
            myTagListStore.init (userId);

            // If the store already holds tags after init, they are drawn directly without a
            // request.
            if (myTagListStore.size () == 0) {
                myTagController.load (this, userId);
            } else {
                tagAdapter.notifyDataSetChanged ();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // The add menu appears only on the user's own profile.
        if (isMyProfile)
            getMenuInflater ().inflate (R.menu.tag_following_menu, menu);
        return super.onCreateOptionsMenu (menu);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        profileStore.unregister (this);
        profileStore.unregister (myTagListStore);

        // On the user's own profile, the final number of tags is posted on EventBus when the
        // screen closes.
        if (isMyProfile)
            EventBus.post (new ProfileHolders.TagCountHolder (myTagListStore.size ()));
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId ()) {
            case R.id.menu_add_tag_follow:
                Intent intent = new Intent (this, TagFollowingAddActivity.class);
                startActivityForResult (intent, REQUEST_ADD_TAG);
                break;
            case android.R.id.home:
                finish ();
                break;
        }
        return super.onOptionsItemSelected (item);
    }

    @com.squareup.otto.Subscribe
    public void onTagAdded (TagListStore.AddEvent event) {
        tagAdapter.notifyItemRangeInserted (0, event.size);
        tagList.smoothScrollToPosition (0);
        setTitle (tagCountTitle (myTagListStore.size ()));
    }

    @com.squareup.otto.Subscribe
    public void onTagListReady (TagListStore.ChangeEvent event) {
        tagAdapter.notifyDataSetChanged ();
        setTitle (tagCountTitle (myTagListStore.size ()));
    }

    @com.squareup.otto.Subscribe
    public void onTagRemoved (TagListStore.RemoveEvent event) {
        // The removal is notified at the index carried by the event, and the title shows the new
        // count.
        tagAdapter.notifyItemRemoved (event.index);
        setTitle (tagCountTitle (myTagListStore.size ()));
    }

    protected String tagCountTitle (int size) {
        // The plural form is chosen by size, and the number is shown through
        // TextHelper.formatCommaValue.
        return getResources ().getQuantityString (R.plurals.profile_statistic_my_tag, size, TextHelper.formatCommaValue (size));
    }

    @Override
    public String getScreenName () {
        return "Profile-tag";
    }

    public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

        private LayoutInflater inflater;

        public TagAdapter (Context context) {
            inflater = LayoutInflater.from (context);
        }

        @Override
        public int getItemCount () {
            return myTagListStore.size ();
        }

        @Override
        public void onBindViewHolder (TagViewHolder viewHolder, int i) {
            viewHolder.bind (myTagListStore.getTag (i));
        }

        @Override
        public TagViewHolder onCreateViewHolder (ViewGroup viewGroup, int type) {
            View view = inflater.inflate (R.layout.profile_tag_follow_list_item, viewGroup, false);
            return new TagViewHolder (view);
        }

        @Override
        public long getItemId (int i) {
            // The item id is simply the position.
            return i;
        }

        public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public View wrapper;
            public String stag;
            public TextView tag;

            public TagViewHolder (View wrapper) {
                super (wrapper);
                this.wrapper = wrapper;
                tag = (TextView) wrapper.findViewById (R.id.tv_tag_follow_name);
            }

            /**
             * Keeps the tag string for the click handler and sets the click listener again on each
             * bind.
             */
            public void bind (String tag) {
                stag = tag;
                this.tag.setText (tag);
                wrapper.setOnClickListener (this);
            }

            @Override
            public void onClick (View view) {
                // On the user's own profile, the dialog shows a delete-confirmation message naming
                // the tag. Otherwise it shows the bare tag, and isMyProfile is also passed to the
                // dialog.
                String item = (isMyProfile) ?
                                         getString (R.string.profile_delete_tag_follow_message, stag) :
                                         stag;
                DeleteItemDialog dialog = new DeleteItemDialog (view.getContext (), item, isMyProfile);
                dialog.setOnDeleteItem (new DeleteItemDialog.OnDeleteListener () {
                    @Override
                    public void onDelete () {
                        // Deletes the tag bound at click time, through the controller with the
                        // current user's prefs.
                        myTagController.delete (context, UserPrefs.get (context), stag);
                    }
                });

                dialog.show ();
            }
        }
    }
}
