/*
 * Maps a navigation index from NavParams to an activity title, and switches a menu item's icon
 * between list and grid variants. Both methods are static and keep no state.
 */
package com.taldaro.container;

import android.app.Activity;
import android.view.MenuItem;

import com.taldaro.travalloon.R;

public class ActionBarHelper
{
    public static void setActionBarItem(Activity activity, int index)
    {
        // An index other than the four NavParams values matches no case and leaves the current
        // title unchanged.
        switch (index)
        {
            case NavParams.READ:
            {
                activity.setTitle(R.string.navigation_read);
                break;
            }
            case NavParams.MINGLE:
            {
                activity.setTitle(R.string.navigation_mingle);
                break;
            }
            case NavParams.DASHBOARD:
            {
                activity.setTitle(R.string.navigation_dashboard);
                break;
            }
            case NavParams.WATCH:
            {
                activity.setTitle(R.string.navigation_watch);
                break;
            }
        }
    }

    public static void setViewTypeIcon(MenuItem menuItem, int type)
    {
        // Grid mode gets the list icon; every other value, including VIEW_BY_LIST, falls through
        // to the grid icon.
        if (type == NavConstants.VIEW_BY_GRID)
        {
            menuItem.setIcon(R.drawable.nav_drawer_list_off);
        }
        else
        {
            menuItem.setIcon(R.drawable.nav_drawer_grid_off);
        }
    }
}
