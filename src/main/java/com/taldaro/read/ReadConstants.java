/*
 * Constants shared by the read screens: tab indices, bundle parameter keys, category ids, banner
 * size and default banner URLs.
 */
package com.taldaro.read;

public class ReadConstants {
	
	public static final int READ_SHELF_TAB = 0;
	public static final int READ_REDEEM_TAB = 1;
	public static final int READ_TAB_COUNT = 2;
	
	public static final String PARAM_BID = "bid";
	public static final String PARAM_CATEGORY_ID = "category_id";
	public static final String PARAM_VALLOONCARD = "vallooncard";
	
	/**
	 * BaseStoreFragment uses this id to choose the default store category when
	 * InputValidator.isKorean() is false.
	 */
	public static final int FOOTPRINT_C_ID = 230;
	public static final int VALLOONCARD_C_ID = 232;

	
	public static final int BANNER_WIDTH = 1200;
	public static final int BANNER_HEIGHT = 570;
	
	public static final String DEFAULT_CATEGORY_BANNER_URL = "http://images.example/publisher/image/banner/android_default_banner.jpg";
	public static final String DEFAULT_BANNER_LINK_URL = "http://www.bookstore.example/";

}
