/*
 * Collects the string keys, size pairs, request codes and transition names that the watch screens
 * share, so every sender and receiver uses one spelling.
 */
package com.taldaro.watch;

public class WatchConstants {
	// video
	public static final String PARAM_VIDEO = "video";

	public static final String PARAM_VIDEO_ID = "video_id";
	public static final String PARAM_VIDEO_TITLE = "video_title";
	public static final String PARAM_VIDEO_THUMBNAIL_URL = "video_thumbnail_url";
	public static final String PARAM_VIDEO_STAT = "video_stat";
	public static final String PARAM_VIDEO_COMMENT = "video_comment";
	public static final String PARAM_VIDEO_COMMENT_POSITION = "video_comment_position";
	public static final String PARAM_VIDEO_CURATION = "video_curation";

	public static final String PARAM_VIDEO_U_ID = "video_u_id";

	/**
	 * 320 by 180 is a 16:9 thumbnail size.
	 */
	public static final int VIDEO_THUMBNAIL_WIDTH = 320;
	public static final int VIDEO_THUMBNAIL_HEIGHT = 180;

	/**
	 * 1536 by 826 is about 1.86:1, which is wider than the thumbnail ratio.
	 */
	public static final int VIDEO_CURATION_COVER_WIDTH = 1536;
	public static final int VIDEO_CURATION_COVER_HEIGHT = 826;

	// activity
	public static final String PARAM_USE_TRANSITION = "use-transition";

	// search
	public static final String PARAM_SEARCH_TYPE = "search_type";
	public static final String PARAM_SEARCH_QUERY = "search_query";
	public static final String SEARCH_TYPE_KEYWORDS = "keywords";

	// detail
	public static final String PARAM_DETAIL_TITLE = "detail_title";

	// comments
	public static final int REQ_VIDEO_COMMENTS = 1000;
	/**
	 * The two request codes differ so that a result handler can tell which comment request
	 * returned.
	 */
	public static final int REQ_MODIFY_COMMENTS = 2000;

	// transitions
	public static final String TRANSITION_WATCH_DETAIL_THUMBNAIL = "watch_detail_thumbnail";
	/**
	 * A transition name must match on both sides of a shared-element transition for the views to
	 * be paired.
	 */
	public static final String TRANSITION_WATCH_DETAIL_VIDEO_DUMMY = "watch_detail_video_dummy";
	public static final String TRANSITION_WATCH_DETAIL_MAP = "watch_detail_map";

	public static final String TRANSITION_WATCH_CURATION_IMAGE = "watch_curation_image";
	public static final String TRANSITION_WATCH_CURATION_TITLE = "watch_curation_title";
}
