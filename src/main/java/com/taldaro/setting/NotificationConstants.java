/*
 * Stored allow and refuse flags, plus the row position of each notification setting.
 */
package com.taldaro.setting;

public class NotificationConstants {
	public static final String ALLOW_NOTIFICATION = "1";
	public static final String REFUSE_NOTIFICATION = "0";

	/**
	 * These values must stay contiguous from 0 in this order, because the settings adapter inserts
	 * its rows at these indices.
	 */
	public static final int MYQUESTION_ANSWER = 0;
	public static final int MYQUESTION_LIKE = 1;
	public static final int MYANSWER_LIKE = 2;
	public static final int MYBOOKMARK_ANSWER = 3;
	public static final int MYTAG_QUESTION = 4;
	public static final int MYANSWER_OTHERANSWERS = 5;

	public static final int DIRECT_MESSAGE = 6;

	public static final int MINGLE_POST_MENTION = 7;
	public static final int MINGLE_COMMENT_MENTION = 8;
}
