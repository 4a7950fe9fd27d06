/*
 * An image button that, on tap, shows the reveal sheet's image files through
 * MediaPlayback.showImage, using the sheet's Appearance value and the stored layout mode. setData
 * positions the button from the sheet's rectangle and keeps the sheet XML.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.taldaro.viewer.data.MediaPlayback;
import com.taldaro.viewer.layer.QuizRect;

import java.util.ArrayList;

import lib.xmlparser.LObject;

public class RevealSheetButton extends ImageView implements View.OnClickListener {
    /**
     * 0 until setLayoutMode is called; passed unchanged to MediaPlayback.showImage.
     */
    private int                layoutMode;
    private LObject            sheetData;

    public RevealSheetButton(Context context) {
        super(context);

        setAdjustViewBounds(true);
        setImageResource(R.drawable.viewer_quiz_reveal_sheet);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Does nothing until setData receives a sheet that has at least one file child.
        if (sheetData != null) {
            String alt = sheetData.getValue("Appearance");
            ArrayList<LObject> fileList = sheetData.getChildArray("file");
            if (fileList != null && fileList.size() > 0) {
                MediaPlayback.showImage(getContext(), alt, fileList, layoutMode);
            }
        }
    }

    public void setData(LObject revealSheet, QuizRect.PageTransform pageTransform) {
        if (revealSheet != null) {
            QuizRect revealSheetRect = new QuizRect(revealSheet, pageTransform);

            // An invalid rectangle leaves the button's current layout, but the sheet data is still
            // kept.
            if (revealSheetRect.isValid()) {
                revealSheetRect.setLayout(this);
            }

            this.sheetData = revealSheet;
        }
    }

    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

}
