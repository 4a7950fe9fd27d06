/*
 * Shared constants for the profile screens: Intent extra keys, request codes for activity results,
 * tab indices and follow-state values.
 */
package com.taldaro.profile;

public class ProfileConstants {

    public static final String BOOKMARK_TYPE = "bookmark";
    public static final String USER_TYPE = "user";

    public static final String PARAM_TITLE = "title";
    public static final String PARAM_TAGS = "tags";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_TAG_COUNT = "tag_count";

    public static final String PARAM_IS_MY_PROFILE = "is_my_profile";
    public static final String PARAM_IS_FOLLOWING_USER = "is_following_user";

    public static final String PARAM_POST_COUNT = "post_count";
    public static final String PARAM_BOOKMARK_COUNT = "bookmark_count";
    public static final String PARAM_COMMENT_COUNT = "comment_count";
    public static final String PARAM_MY_MINGLE_TAB_INDEX = "my_mingle_tab_index";

    public static final String PARAM_DEST_COUNT = "dest_count";
    public static final String PARAM_COUNTRY_COUNT = "country_count";

    /**
     * Each request code is distinct, so a result handler can tell which screen returned.
     */
    public static final int REQ_EDIT_PROFILE = 6000;
    public static final int REQ_HAVEBEEN = 6001;
    public static final int REQ_HAVEBEEN_ADD_CITY = 6002;
    public static final int REQ_CHATROOM = 7001;
    public static final int REQ_SETTING = 7002;
    public static final int REQ_FOLLOW = 8000;

    /**
     * Tab indices run from 0 to 2, in the order posts, comments, bookmarks.
     */
    public static final int TAB_MY_POST = 0;
    public static final int TAB_MY_COMMENT = 1;
    public static final int TAB_MY_BOOKMARK = 2;

    /**
     * ProfileHelper.isFollowingUser treats only FOLLOW_USER as following.
     */
    public static final int UNFOLLOW_USER = 0;
    public static final int FOLLOW_USER = 1;

    public static final String TRANSITION_IMAGE = "profile_transition_image";
}
