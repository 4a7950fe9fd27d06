/*
 * Shared keys and values for the card viewer: Intent extra and JSON field names, media type tags,
 * preference names and version thresholds that the helper, parser and adapters compare against.
 * BASE_DIR is the one mutable field, and the adapters prefix every image and video path with it,
 * so it must be set before any of them build a path.
 */
package com.taldaro.vallooncard;

public class ValloonCardConstants {

  /**
   * Not final and read each time a page or row is bound, so a change affects only views bound
   * afterwards.
   */
  public static String BASE_DIR;

  public static final double DUMMY_POSITION = -500;
  public static final String PARAM_LATITUDE = "lat";
  public static final String PARAM_LONGITUDE = "lng";

  public static final String PARAM_LINK = "link";
  public static final String PARAM_STORAGE = "storage";
  public static final String PARAM_VALOONCARD = "valloon_card";
  public static final String PARAM_VALLOONCARD_GUIDE = "valooncard_guide";
  public static final String PARAM_VIDEO_PATH = "video_path";
  public static final String PARAM_PAGE_NUM = "page_num";
  public static final String PARAM_VERSION = "version";
  public static final String PARAM_TITLE = "title";
  public static final String PARAM_BID = "bid";
  public static final String PARAM_ZOOM_LEVEL = "zoom_level";
  public static final String PARAM_VC_BOOK_COVER = "vc_book_cover";

  public static final String PARAM_VALLOONCARD_TIME = "vallooncard_time";
  public static final String PARAM_VALLOONCARD_LINK_DATA = "vallooncard_link_data";
  public static final String PARAM_VALLOONCARD_ETC = "vallooncard_etc";

  public static final String TYPE_IMAGE = "image";
  public static final String TYPE_VIDEO = "video";

  public static final int REQ_MAP = 1000;

  public static final int BOOKMARK_STATE_SELECT = 101;
  public static final int BOOKMARK_STATE_DESELECT = 100;

  public static final String VALLOONCARD_PREFERENCE = "ValloonCard";

  // Constants for version
  public static final double VERSION_NEW_INFORM = 1.1;
  /**
   * Content whose version is at or above this value makes MapInfoAdapter open the link's map URL
   * instead of a geo: URI.
   */
  public static final double VERSION_ADD_MAP_DATA = 1.2;
}
