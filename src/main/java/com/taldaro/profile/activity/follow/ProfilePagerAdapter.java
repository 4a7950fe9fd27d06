/*
 * Gives a FragmentPagerAdapter three ProfileMingleFragment pages for one user id. Each page passes
 * its position, 0, 1 or 2, as the second argument to newInstance.
 */
package com.taldaro.profile.activity.follow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.taldaro.profile.activity.ProfileMingleFragment;

public class ProfilePagerAdapter extends FragmentPagerAdapter {
    private String userId;
    /**
     * Only the page created most recently is kept here, because each getItem call overwrites it.
     */
    private ProfileMingleFragment fragment;

    public ProfilePagerAdapter(FragmentManager fm, String userId) {
        super(fm);
        this.userId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                fragment = ProfileMingleFragment.newInstance(userId, 0);
                break;
            case 1:
                fragment = ProfileMingleFragment.newInstance(userId, 1);
                break;
            case 2:
                fragment = ProfileMingleFragment.newInstance(userId, 2);
                break;
            // getCount returns 3, so the pager does not request positions past 2 and this null
            // branch is not reached in normal paging.
            default:
                fragment = null;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
