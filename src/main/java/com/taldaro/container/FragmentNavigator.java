/*
 * Swaps fragments into the activity's content frame and tags each with its navigation index as a
 * string, so getFragment can find it again. The three-argument replaceFragment first sets the
 * title through ActionBarHelper, then delegates without adding a back-stack entry.
 */
package com.taldaro.container;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.taldaro.travalloon.R;

public class FragmentNavigator
{
    public static Fragment getFragment(FragmentActivity activity, int index)
    {
        // The tag must match the String.valueOf(index) used in replace; for example, index 2 is
        // stored under tag "2".
        final String tag = String.valueOf(index);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int index)
    {
        ActionBarHelper.setActionBarItem(activity, index);
        replaceFragment(activity, fragment, index, false);
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int index, boolean addToBackStack)
    {
        FragmentTransaction tx = activity.getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.content_frame, fragment, String.valueOf(index));
        if (addToBackStack)
        {
            tx.addToBackStack(null);
        }
        // commit schedules the transaction rather than running it at once, so a getFragment call
        // made right after may not see the new fragment yet.
        tx.commit();
    }
}
