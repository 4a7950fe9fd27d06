package com.taldaro.viewer.supplement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.event.EventBus;
import com.taldaro.view.LockableViewPager;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.res.R;

import java.util.ArrayList;

import lib.xmlparser.LObject;

/**
 * Panel for image or answer-sheet supplements. The constructor attaches it to the layer and
 * replaces any child with the same id. setSupplementData must follow, because it fills the pager
 * and sets the type the close button uses.
 */
public class SupplementView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    private int type;
    private RelativeLayout parentLayer;
    private ArrayList<SupplementItem> items;

    public SupplementView(Context context, RelativeLayout layout, int layoutId) {
        this(context, layout, R.layout.viewer_infl_supplement_image, layoutId);
    }

    public SupplementView(Context context, RelativeLayout layer, int resId, int layoutId) {
        super(context);

        setId(layoutId);
        LayoutInflater.from(context).inflate(resId, this, true);
        // Removing first keeps the layer from ever holding two panels with this id.
        SupplementView2.remove(layer, layoutId);
        parentLayer = layer;
        layer.addView(this);

        findViewById(R.id.supplement_close).setOnClickListener(this);
        // Only some layouts include a drag handle.
        if (findViewById(R.id.supplement_handle) != null) {
            findViewById(R.id.supplement_handle).setOnTouchListener(this);
        }

        setBackgroundResource(R.drawable.viewer_image_supplement_bg);
    }

    private void setupPager() {

        ViewPager pager = (LockableViewPager) findViewById(R.id.supplement_sheets);
        pager.setAdapter(new SupplementImageAdapter(getContext(), items));
        // Indicator dots are 12×12 px with 3 px side margins. They are shown only for two or more
        // items.
        RadioGroup.LayoutParams indicatorParam = new RadioGroup.LayoutParams(12, 12);

        final RadioGroup indicator = (RadioGroup) findViewById(R.id.supplement_indicator);

        if (items != null && items.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicatorParam.setMargins(3, 0, 3, 0);
            final RadioButton[] navigators = new RadioButton[items.size()];

            for (int i = 0; i < items.size(); i++) {
                navigators[i] = new RadioButton(getContext());
                navigators[i].setButtonDrawable(R.drawable.transparent);
                navigators[i].setBackgroundResource(R.drawable.viewer_supplement_indicator);
                navigators[i].setLayoutParams(indicatorParam);
                indicator.addView(navigators[i]);
            }

            navigators[0].setChecked(true);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                    // do nothing
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    // do nothing
                }

                @Override
                public void onPageSelected(int index) {
                    // The length check skips page indices that have no matching dot.
                    if (navigators != null && navigators.length > index) {
                        navigators[index].setChecked(true);
                    }
                }
            });

        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        // Close posts an event instead of removing the panel directly. SupplementLayer then clears
        // its state and removes this panel or closes the layer. A type with no case here does
        // nothing.
        switch (type) {
            case SupplementItem.SUPPLEMENT_IMAGE:
                EventBus.post(new States.Empty());
                break;
            case SupplementItem.SUPPLEMENT_ANSWER_PAGE:
            case SupplementItem.SUPPLEMENT_ANSWER_FILE:
                EventBus.post(new QuizState.Dismissed());
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentLayer.getLayoutParams();
            // event.getY is relative to the handle, so it is added to the current height. For
            // example, height 300 with Y 15 gives 315. A height outside MINIMUM_HEIGHT to
            // MAXIMUM_HEIGHT leaves the size unchanged.
            int newHeight = (int) (params.height + event.getY());

            if (SupplementLayer.MINIMUM_HEIGHT <= newHeight && newHeight <= SupplementLayer.MAXIMUM_HEIGHT) {
                params.height = (int) (params.height + event.getY());
                parentLayer.setLayoutParams(params);
            }
        }

        return true;
    }

    public void setSupplementData(int type, int pageNumber) {
        ArrayList<SupplementItem> items = new ArrayList<>();
        LObject data = BookPageData.getAnswerSheet(pageNumber + 1);
        ArrayList<LObject> answerPages = data.getChildArray("answerpage");
        ArrayList<LObject> answerFiles = data.getChildArray("answerfile");

        if (answerPages != null) {
            for (int i = 0; i < answerPages.size(); i++) {
                // Turns Index into a page offset from BEGINNING_PAGE. For example, Index 12 with
                // BEGINNING_PAGE 3 gives 10. A non-numeric Index throws NumberFormatException.
                int index = Integer.parseInt(answerPages.get(i).getValue("Index"))
                        - (BookConfig.BEGINNING_PAGE - 1);
                items.add(new SupplementItem(SupplementItem.SUPPLEMENT_ANSWER_PAGE, index));
            }
        }

        if (answerFiles != null) {
            for (int i = 0; i < answerFiles.size(); i++) {
                String path = answerFiles.get(i).getValue("Path");
                items.add(new SupplementItem(SupplementItem.SUPPLEMENT_ANSWER_FILE, path));
            }
        }

        // Answer pages come before answer files in the pager order.
        this.type = type;
        this.items = items;
        setupPager();
    }

    public void setSupplementData(int type, String[] images) {
        ArrayList<SupplementItem> items = new ArrayList<>();
        for (String image : images) {
            items.add(new SupplementItem(SupplementItem.SUPPLEMENT_IMAGE, image));
        }

        this.type = type;
        this.items = items;
        setupPager();
    }
}
