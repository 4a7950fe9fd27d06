/*
 * Shows images one per page of a swipeable pager inside a cancelable, untitled dialog; the pager
 * fills the height and is the screen width minus 50 pixels wide.
 */
package com.taldaro.viewer.supplement;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.device.ScreenUtils;
import com.taldaro.view.LockableViewPager;
import com.taldaro.viewer.adapter.ImagePopupAdapter;
import com.taldaro.viewer.res.R;

public class SupplementPopup {
    public static void popup(Context context, String[] images){
        Dialog dialog = new Dialog(context, R.style.LTheme_Dialog);

        ViewPager pager = new LockableViewPager(context);
        pager.setAdapter(new ImagePopupAdapter(context, images));

        // The title feature is removed before any content is added, as Dialog requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(pager, new ViewGroup.LayoutParams(ScreenUtils.getWidth(context)  -50, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.show();
    }
}
