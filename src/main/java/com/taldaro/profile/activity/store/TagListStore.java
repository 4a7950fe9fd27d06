/*
 * Keeps an in-memory list of tags for one key and reports each change on the bus. Once registered
 * with the bus, onAction applies each TagEvent: a load appends tags and emits a change, an add
 * puts new tags at the front and emits how many were added, and a delete removes one tag and emits
 * its former index. init should run with the current key first, because a different key clears the
 * list.
 */
package com.taldaro.profile.activity.store;

import android.os.Bundle;

import com.squareup.otto.Subscribe;

import com.taldaro.profile.activity.bus.AppEventBus;
import com.taldaro.profile.activity.tag.TagConstants;
import com.taldaro.profile.activity.tag.TagEvent;

import java.util.ArrayList;
import java.util.List;

public class TagListStore extends ListEventEmitter {
    private static TagListStore instance;

    private final List<String> tags = new ArrayList<>();
    private String currentKey;

    protected TagListStore(AppEventBus bus) {
        super(bus);
    }

    /**
     * Tags already present, including repeats within the batch, are skipped, and each new tag goes
     * to index 0, so a batch lands reversed: existing [a] plus incoming [b, c] gives [c, b, a] and
     * returns 2.
     */
    private int addTags(TagEvent event) {
        Bundle data = event.getData();
        ArrayList<String> tags = data.getStringArrayList(TagConstants.KEY_TAGS);
        int added = 0;
        for(String tag : tags) {
            if(!this.tags.contains(tag)) {
                this.tags.add(0, tag);
                added++;
            }
        }
        return added;
    }

    /**
     * The tag is read as a single String, unlike the list the other actions read. Returns the
     * tag's index before removal, or -1 when the tag is absent, and emitRemove still fires with
     * that -1.
     */
    private int removeTag(TagEvent event) {
        Bundle data = event.getData();
        String tag = data.getString(TagConstants.KEY_TAGS);
        int index = -1;
        if(this.tags.contains(tag)) {
            index = this.tags.indexOf(tag);
            this.tags.remove(tag);
        }
        return index;
    }

    /**
     * Appends without clearing or checking for duplicates; the list is cleared only in init when
     * the key changes.
     */
    private void restoreTags(TagEvent event) {
        Bundle data = event.getData();
        tags.addAll(data.getStringArrayList(TagConstants.KEY_TAGS));
    }

    /**
     * The bus argument is used only when the store is first created, and later calls return the
     * existing store.
     */
    public static TagListStore get(AppEventBus bus) {
        if(null == instance) {
            instance = new TagListStore(bus);
        }
        return instance;
    }

    @Override
    public ListEvent changeEvent() {
        return new ChangeEvent();
    }

    @Override
    public ListEvent addEvent(int size) {
        return new AddEvent(size);
    }

    @Override
    public RemoveEvent removeEvent(int index) {
        return new RemoveEvent(index);
    }

    /**
     * An index past the end gives null, but a negative index still throws.
     */
    public String getTag(int index) {
        return tags.size() > index ? tags.get(index) : null;
    }

    /**
     * Returns the live backing list rather than a copy, so edits made through it bypass the bus
     * events.
     */
    public List<String> getTags() {
        return tags;
    }

    public void init(String currentKey) {
        // currentKey must be non-null; on the first call the stored key is null, so equals fails
        // and the list is cleared.
        if(!currentKey.equals(this.currentKey)) {
            tags.clear();
        }
        this.currentKey = currentKey;
    }

    @Subscribe
    @Override
    public void onAction(TagEvent event) {
        switch (event.getType()) {
            case TagConstants.TAG_LOAD:
                restoreTags(event);
                emitChange();
                break;
            case TagConstants.TAG_ADD:
                emitAdd(addTags(event));
                break;
            case TagConstants.TAG_DELETE:
                emitRemove(removeTag(event));
                break;
        }
    }

    public int size() {
        return tags.size();
    }

    public class ChangeEvent implements ListEvent {

    }

    public class AddEvent implements ListEvent {
        /**
         * This holds the number of tags just added, not the list's new size.
         */
        public int size;
        public AddEvent(int size) {
            this.size = size;
        }
    }

    public class RemoveEvent implements ListEvent {
        public int index;

        public RemoveEvent(int index) {
            this.index = index;
        }
    }
}
