/*
 * Holds the preference file name, the keys for view and sort settings, and the list and grid
 * view-type codes.
 */
package com.taldaro.container;

public class NavConstants
{
    public static final String PREFERENCE_NAME = "SETTING";
    public static final String VIEW_TYPE       = "view_type";
    public static final String SORT_TYPE       = "sort_type";
    public static final int    VIEW_BY_LIST    = 100;
    public static final int    VIEW_BY_GRID    = 200;
    public static final String BOOK_COVER = "t_0001.ipf";
}
