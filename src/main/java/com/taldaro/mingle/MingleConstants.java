/*
 * Shared string keys, codes and constants for the mingle screens. The PARAM_ strings are
 * intent-extra and parameter keys. The REQ_ integers are request codes: MingleFragment and
 * AbsMingleDetailActivity pass them to startActivityForResult and switch on them in
 * onActivityResult. Both classes read only the constants they import.
 */
package com.taldaro.mingle;

public class MingleConstants {

    /**
     * Prefixes for image names; one of these strings travels back as the PARAM_IMAGE_PREFACE
     * extra.
     */
    public static final String MINGLE_IMAGE_PREFACE_Q = "q_";
    public static final String MINGLE_IMAGE_PREFACE_C = "c_";
    public static final String MINGLE_IMAGE_PREFACE_S = "s_";
    public static final String MINGLE_IMAGE_PREFACE_T = "t_";

    /**
     * One-letter post type codes; the type chosen in the REQ_SET_TYPE flow comes back under
     * PARAM_TYPE.
     */
    public static final String TYPE_SHOW_OFF = "S";
    public static final String TYPE_QUESTION = "Q";
    public static final String TYPE_TIP      = "T";
    public static final String TYPE_VALLOONCARD = "V";

    /**
     * Keys for intent extras and request parameters; the sender and the receiver must use the same
     * string for a value to arrive.
     */
    public static final String PARAM_POST_ID             = "post_id";
    public static final String PARAM_TYPE                = "type";
    public static final String PARAM_USER_ID             = "user_id";
    public static final String PARAM_CONTENTS            = "contents";
    public static final String PARAM_TAGS                = "tags";
    public static final String PARAM_COMMENT             = "comment";
    public static final String PARAM_VIDEO_ID            = "video_id";
    public static final String PARAM_LINK                = "link";
    public static final String PARAM_LATITUDE            = "lat";
    public static final String PARAM_LONGITUDE           = "lng";
    public static final String PARAM_PLACE_ID            = "place_id";
    public static final String PARAM_LOCATION_NAME       = "location_name";
    public static final String PARAM_LOCATION_ADDRESS    = "location_address";
    public static final String PARAM_TITLE               = "title";

    public static final String PARAM_YOUTUBE_ID             = "yotuube_id";
    public static final String PARAM_YOUTUBE_THUMBNAIL_URL  = "youtube_thumbnail_url";

    public static final String PARAM_SEARCH_TERM         = "search_term";
    public static final String PARAM_SEARCH_TYPE         = "search_type";
    public static final String PARAM_PLACE_LOCATION      = "place_location";
    public static final String PARAM_POST                = "post";
    public static final String PARAM_COMMENT_POSITION    = "comment_position";
    public static final String PARAM_MODIFIED_RESPONSE   = "modified_response";
    public static final String PARAM_DETAIL_IMAGES       = "detail_images";
    public static final String PARAM_DETAIL_IMAGE_POSITION= "detail_image_position";
    public static final String PARAM_IMAGE_PREFACE       = "image_preface";
    public static final String PARAM_IMAGES              = "images";
    public static final String PARAM_GALLERY_ID          = "gallery_id";
    /**
     * Values rather than keys: the kinds of search passed under PARAM_SEARCH_TYPE.
     */
    public static final String TAG_SEARCH_TYPE        = "tag";
    public static final String CONTENTS_SEARCH_TYPE   = "contents";

    /**
     * Request codes for activity results. Each must stay unique, because onActivityResult picks a
     * branch by the request code alone.
     */
    public static final int REQ_SET_TYPE         = 5000;
    public static final int REQ_REGISTER_POST    = 5001;
    public static final int REQ_REGISTER_COMMENT = 5002;
    public static final int REQ_SHOW_QUESTION    = 5003;
    public static final int REQ_SEARCH_QUESTION  = 5004;
    public static final int REQ_EDIT_POST        = 5005;
    public static final int REQ_EDIT_COMMENT     = 5006;
    public static final int REQ_REG_VIDEO        = 6000;
    public static final int REQ_REG_WEB_LINK     = 6001;
    public static final int REQ_REG_LOCATION     = 6002;

    public static final String TRANSITION_GALLERY       = "mingle_gallery";

    /**
     * Integer codes for kinds of list rows; they must stay distinct for a switch on them to tell
     * the rows apart.
     */
    public static final int MINGLE_POST_VIEW_TYPE       = 0;
    public static final int MINGLE_COUNT_VIEW_TYPE      = 1;
    public static final int MINGLE_MESSAGE_VIEW_TYPE    = 2;
    public static final int MINGLE_COMMENT_VIEW_TYPE    = 3;
}
