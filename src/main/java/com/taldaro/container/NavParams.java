/*
 * Shared intent extra keys, plus the four navigation indexes, 1 to 4, that select fragments,
 * titles and radio buttons.
 */
package com.taldaro.container;

public class NavParams
{
    public static final String PARAM_ACTIVITY = "activity";
    public static final String PARAM_ARGUMENTS = "arguments";
    public static final String PARAM_FRAGMENT = "fragment";
    public static final String PARAM_NOTIFICATION_ID = "notification_id";
    public static final int READ = 1;
    public static final int MINGLE = 2;
    public static final int DASHBOARD = 3;
    public static final int WATCH = 4;
}
