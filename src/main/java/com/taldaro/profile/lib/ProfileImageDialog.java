/*
 * Offers image actions for either the profile photo or the background photo in a list dialog. When
 * no image is set, only the camera and gallery options appear. When an image is set, show and
 * delete options are added after them, so each index maps to the same action in both lists. Camera
 * and gallery go through ShareUtils; the other two are posted on the event bus.
 */
package com.taldaro.profile.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.taldaro.event.EventBus;
import com.taldaro.m.model.ProfileHolders;
import com.taldaro.model.UserProfile;
import com.taldaro.travalloon.R;
import com.taldaro.util.ShareUtils;

public class ProfileImageDialog extends AlertDialog.Builder {

    /**
     * isBackground picks which image field of profile decides the option count, and it travels in
     * the BackgroundHolder event. profile must not be null.
     */
    public ProfileImageDialog(final Context context, final boolean isBackground, UserProfile profile){
        super(context);
        CharSequence[] items = null;
        String image = isBackground? profile.backgroundImage: profile.profileImage;

        if(TextUtils.isEmpty(image)){
            items = buildBasicOptions(context);
        }else{
            items = buildAllOptions(context);
        }
        setTitle(R.string.profile_edit_select_image);
        setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indexes follow the order in buildAllOptions. With the two-item basic list,
                // which is only ever 0 or 1, so branches 2 and 3 occur only when an image exists.
                if(which == 0){
                    ShareUtils.takePicture(context);
                    dialog.dismiss();
                }else if(which == 1){
                    ShareUtils.showGallery(context);
                    dialog.dismiss();
                }else if(which == 2){
                    EventBus.post(new ProfileHolders.ShowProfileImageMarker());
                }else if(which == 3){
                    // BackgroundHolder carries isBackground, so the subscriber knows which of the
                    // two images the request is for.
                    EventBus.post(new ProfileHolders.BackgroundHolder(isBackground));
                }
            }
        });
    }

    /**
     * This order fixes the which values handled above; buildBasicOptions repeats its first two
     * entries.
     */
    private CharSequence[] buildAllOptions(Context context){
        return new CharSequence[]{
                context.getResources().getString(R.string.profile_edit_take_picture),
                context.getResources().getString(R.string.profile_edit_select_gallery),
                context.getResources().getString(R.string.profile_edit_show_image),
                context.getResources().getString(R.string.profile_edit_delete_image)
        };
    }

    private CharSequence[] buildBasicOptions(Context context){
        return new CharSequence[]{
                context.getResources().getString(R.string.profile_edit_take_picture),
                context.getResources().getString(R.string.profile_edit_select_gallery)
        };
    }
}
