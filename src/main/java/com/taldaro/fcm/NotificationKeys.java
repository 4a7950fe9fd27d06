/*
 * Holds one string constant per notification type, each with a value equal to its own name, and
 * two integer argument indexes.
 */
package com.taldaro.fcm;

public class NotificationKeys {

    public static final String NOTIFICATION_MYQUESTION_ANSWER =
            "NOTIFICATION_MYQUESTION_ANSWER";

    public static final String NOTIFICATION_MYQUESTION_LIKE =
            "NOTIFICATION_MYQUESTION_LIKE";

    public static final String NOTIFICATION_MYANSWER_LIKE =
            "NOTIFICATION_MYANSWER_LIKE";

    public static final String NOTIFICATION_MYBOOKMARK_ANSWER =
            "NOTIFICATION_MYBOOKMARK_ANSWER";

    public static final String NOTIFICATION_MYTAG_QUESTION =
            "NOTIFICATION_MYTAG_QUESTION";

    public static final String NOTIFICATION_MYANSWER_OTHERANSWERS =
            "NOTIFICATION_MYANSWER_OTHERANSWERS";

    public static final String NOTIFICATION_MINGLE_POST_MENTION =
            "NOTIFICATION_MINGLE_POST_MENTION";

    public static final String NOTIFICATION_MINGLE_COMMENT_MENTION =
            "NOTIFICATION_MINGLE_COMMENT_MENTION";

    public static final String NOTIFICATION_DIRECT_MESSAGE =
            "NOTIFICATION_DIRECT_MESSAGE";

    /**
     * Numbered 1 and 2; any code reading arguments by these indexes depends on their values.
     */
    public static final int ARGS_NAME  = 1;
    public static final int ARGS_IMAGE_URL = 2;
}
