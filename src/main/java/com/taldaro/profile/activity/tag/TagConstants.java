/*
 * Action type strings and Bundle keys shared by TagManager, TagEvent and TagListStore.
 */
package com.taldaro.profile.activity.tag;

public interface TagConstants {
    String TAG_ADD = "tag-add";
    String TAG_DELETE = "tag-delete";
    String TAG_LOAD = "tag-load";
    String KEY_ID = "key-user-id";
    String KEY_TAGS = "key-tags";
}
