/*
 * A full-screen translucent dialog that shows the guide layout, and a tap anywhere on its content
 * dismisses it. It tells ValloonCardHelper that the guide was shown.
 */
package com.taldaro.vallooncard.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.ValloonCardHelper;

public class GuideDialog extends Dialog implements View.OnClickListener {

    @SuppressLint("InflateParams")
    public GuideDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentsView = LayoutInflater.from(context).inflate(R.layout.vallooncard_guide_dialog, null, false);
        contentsView.setOnClickListener(this);
        super.setContentView(contentsView);

        // This is recorded when the dialog is built, not when it is shown, so creating the dialog
        // counts even if show is never called.
        ValloonCardHelper.shownGuide(context);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
