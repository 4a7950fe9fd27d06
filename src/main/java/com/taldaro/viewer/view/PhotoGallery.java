/*
 * Photo pager that shows a list of photos with a dot indicator and lets a shared DrawingView draw
 * over the current photo. init must run after the child views exist and before show, since it
 * looks them up and keeps the DrawingView; show then installs a new adapter and new dots for each
 * list. The editing flag, the memo button label and paging move together through setStateEdit and
 * setStateIdle. onStateIdle saves or deletes the current photo's drawing files, according to the
 * DrawingView's state, before leaving edit mode.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.db.Photo;
import com.taldaro.device.ScreenUtils;
import com.taldaro.view.LockableViewPager;
import com.taldaro.viewer.adapter.GalleryPagerAdapter;
import com.taldaro.viewer.data.NotePaths;
import com.taldaro.viewer.data.ViewAnimations;

import java.io.File;
import java.util.ArrayList;

public class PhotoGallery extends LinearLayout {
    private Context context;
    private LinearLayout galleryLayer;
    private Button memoButton;
    private Button cancelButton;
    private LockableViewPager photoPager;
    private GalleryPagerAdapter previewAdapter;
    private DrawingView drawingView;
    private ArrayList<Photo> photoList;
    private RadioGroup indicatorGroup;
    private RadioButton[] indicatorButtons;
    private LinearLayout.LayoutParams indicatorParams;
    private final boolean active = true;
    private final boolean locked = false;
    private static final String memoLabel = "MEMO";
    private static final String saveLabel = "SAVE";
    private boolean editing = false;
    private boolean opened = false;

    /**
     * Closing also detaches the canvas and hides the DrawingView; nothing is written to disk here,
     * saving happens only in onStateIdle.
     */
    public void hide() {
        ViewAnimations.close(context, galleryLayer, R.anim.closer);
        opened = false;
        drawingView.detachCanvas();
        drawingView.hide(false);
    }

    public void init(DrawingView drawingView) {
        this.drawingView = drawingView;

        galleryLayer = (LinearLayout) findViewById(R.id.gallery_layer);
        photoPager = (LockableViewPager) findViewById(R.id.photos);
        // 50 px gap between neighbouring photos while swiping.
        photoPager.setPageMargin(50);

        memoButton = (Button) findViewById(R.id.photo_memo);
        memoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The memo button toggles: in idle it calls onStateEdit, while editing it saves
                // through onStateIdle.
                if (!editing) {
                    onStateEdit();
                } else {
                    onStateIdle();
                }
            }
        });

        cancelButton = (Button) findViewById(R.id.photo_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel resets paging and the label before closing, without touching the drawing
                // files.
                setStateIdle();
                hide();
            }
        });

        // Each dot is a square of the viewer_indicator_size dimension with 3 dp on both sides;
        // this one LayoutParams object is reused for every dot built in show.
        int drawableSize = (int) this.getResources().getDimension(R.dimen.viewer_indicator_size);
        indicatorGroup = (RadioGroup) findViewById(R.id.gallery_indicator);
        indicatorParams = new RadioGroup.LayoutParams(drawableSize, drawableSize);
        indicatorParams.setMargins(ScreenUtils.dpToPx(context, 3), 0, ScreenUtils.dpToPx(context, 3), 0);

        memoButton.setVisibility(View.GONE);
    }

    public boolean isOpened() {
        return opened;
    }

    public void onStateEdit() {
    }

    public void onStateIdle() {
        String savePath;
        // Works on the photo currently shown; the preview and drawing paths are both derived from
        // that photo's uri.
        int currentPosition = photoPager.getCurrentItem();

        savePath = NotePaths.getPhotoPreviewPath(context, photoList.get(currentPosition).uri);
        String drawingPath = NotePaths.getPhotoDrawingPath(context, photoList.get(currentPosition).uri);
        // DRAWED writes both the preview image and the drawing; ERASED removes whichever of the
        // two files exist so the photo shows without a drawing; any other state leaves the files
        // alone.
        switch (drawingView.getState(drawingPath)) {
            case DRAWED: {
                drawingView.savePreviewImage(savePath);
                drawingView.saveDrawing(drawingPath);
                break;
            }
            case ERASED: {
                File thumbnailFile = new File(savePath);
                File drawingFile = new File(drawingPath);
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (drawingFile.exists()) {
                    drawingFile.delete();
                }
                break;
            }
            default:
                break;
        }

        drawingView.detachCanvas();
        drawingView.hide(true);
        // Refreshes the shown page so a new or removed preview appears at once.
        previewAdapter.showPreview(photoPager.getCurrentItem());

        setStateIdle();
    }

    public void setStateEdit() {
        memoButton.setText(saveLabel);

        // Paging is locked while editing so the drawing stays over the photo it belongs to.
        photoPager.setPagingEnabled(false);
        editing = true;
    }

    public void setStateIdle() {
        memoButton.setText(memoLabel);

        photoPager.setPagingEnabled(true);
        editing = false;
    }

    public void show(int current, ArrayList<Photo> list) {
        opened = true;

        photoList = list;
        previewAdapter = new GalleryPagerAdapter(context, list);

        photoPager.setAdapter(previewAdapter);
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int index) {
                // Each page change checks the dot with the same index.
                indicatorButtons[index].setChecked(true);
            }
        });

        galleryLayer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popup));
        galleryLayer.setVisibility(View.VISIBLE);

        // A null or single-photo list hides the indicator and skips building dots.
        if (photoList == null || photoList.size() == 1) {
            indicatorGroup.setVisibility(View.GONE);
            return;
        }

        indicatorGroup.setVisibility(View.VISIBLE);
        // Old dots from an earlier show are removed before one dot is built per photo, so for 4
        // photos the group holds exactly 4 buttons and the first is checked.
        indicatorGroup.removeAllViews();
        indicatorButtons = new RadioButton[photoList.size()];
        for (int i = 0; i < photoList.size(); i++) {
            indicatorButtons[i] = new RadioButton(context);
            indicatorButtons[i].setBackgroundResource(R.drawable.viewer_gallery_indicator);
            indicatorButtons[i].setButtonDrawable(R.drawable.transparent);
            indicatorButtons[i].setLayoutParams(indicatorParams);
            indicatorButtons[i].setChecked(false);
            indicatorGroup.addView(indicatorButtons[i]);
        }

        indicatorButtons[0].setChecked(true);
    }

    private void showSaveDialog() {
        // Not cancelable, so a button must be chosen: OK saves through onStateIdle and closes,
        // Cancel returns to idle without saving and closes.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(context.getString(R.string.save_drawing_confirm))
                .setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onStateIdle();
                        dialog.dismiss();
                        hide();
                    }
                });
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setStateIdle();
                        dialog.cancel();
                        hide();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Every constructor keeps the context, which init needs for the dp margins and show needs for
     * the adapter and dots.
     */
    public PhotoGallery(Context context) {
        super(context);
        this.context = context;
    }

    public PhotoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PhotoGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
}
