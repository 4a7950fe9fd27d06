package com.taldaro.viewer.main.slider;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldaro.view.LockableScrollView;
import com.taldaro.view.PinchZoomLayout;
import com.taldaro.viewer.layer.BlurLayer;
import com.taldaro.viewer.layer.LinkLayer;
import com.taldaro.viewer.layer.NoteLayer;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.pen.FingerPaintTool;

/**
 * Holds the views of one slider page slot: a scroller, a root and a zoom layout, plus two-element
 * arrays of page image, layers, canvas and painter that line up by index with page and updated.
 * index and page start at -1 and updated at false until they are assigned.
 */
public class PageViews {
    public int index = -1;
    public int[] page = {-1, -1};
    public boolean[] updated = {false, false};

    public LockableScrollView scroller;
    public View root;
    public PinchZoomLayout zoomer;

    public ImageView[] book = new ImageView[2];
    public LinkLayer[] linkLayer = new LinkLayer[2];
    public QuizLayer[] quizLayer = new QuizLayer[2];
    public BlurLayer[] blurLayer = new BlurLayer[2];
    public NoteLayer[] noteLayer = new NoteLayer[2];
    public FrameLayout[] canvas = new FrameLayout[2];
    public FingerPaintTool[] painter = new FingerPaintTool[2];
}
