/*
 * Builds on OrientedPanel a panel anchored to an aligner view, typically a toggle inside a
 * RadioGroup, with an animated wrapper and an optional tag view. init must run before show or
 * hide. It binds the wrapper and tag from child ids, offsets them by the aligner's left or top
 * coordinate depending on orientation, picks slide animations for that orientation and clears the
 * group's check. show and hide then play the open or close animations on tag and wrapper, while
 * the base class tracks the showing flag.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.taldaro.ui.LayoutUtils;
import com.taldaro.ui.ViewAnimations;

import java.lang.reflect.Field;

public abstract class OrientedAlignedPanel extends OrientedPanel {

	/**
	 * The view the panel lines up with. hide deselects it, and toggleAligner flips its checked
	 * state.
	 */
	private View aligner;

    private View tag;

    private ViewGroup wrapper;

	/**
	 * Animation resource ids. The constructor sets the vertical set, and setAnimation(int)
	 * replaces them per orientation.
	 */
	private int wrapperOpenAnim;

	private int wrapperCloseAnim;
	
	private int tagOpenAnim;

	private int tagCloseAnim;

	public OrientedAlignedPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

        this.wrapperOpenAnim = R.anim.open_slide_up;
        this.wrapperCloseAnim = R.anim.close_slide_down;
        this.tagOpenAnim = R.anim.open_slide_down;
        this.tagCloseAnim = R.anim.close_slide_up;
	}

    /**
     * Looks up an id of {@link IdResources} by its field name.
     *
     * @return the id, or -1 if it cannot be read
     * */
    protected int findResourceId(String idname) {
        // -1 is the same value init reads as "no tag", so a missing field name just leaves the tag
        // unset.
        int id = -1;
        try {
            // Reads the public static int field of R.id with this name by reflection, so
            // "search_tag" yields that generated id.
            Field field = R.id.class.getField(idname);
            id = field.getInt(R.id.class);

        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return id;
    }

	public void clearCheck() {
		if (aligner == null) {
			return;
		}

		ViewParent parent = aligner.getParent();
		if (parent != null) {
			// Only a RadioGroup parent is cleared; any other parent leaves the aligner's check as
			// it is.
			if (parent instanceof RadioGroup) {
				((RadioGroup) parent).clearCheck();
			}
		}
	}

    public View getAliner() {
        return aligner;
    }

    @Override
    public View getTag() {
        return tag;
    }

    public ViewGroup getWrapper() {
        return wrapper;
    }

    @Override
	public void hide(boolean useAnimation) {
		super.hide(useAnimation);

		// With animation, the panel becomes GONE only when the wrapper's close animation ends, and
		// only if show was not called in the meantime, which the isShowing check detects.
		if (useAnimation) {
            ViewAnimations.animate(getContext(), tag, tagCloseAnim);
            ViewAnimations.animate(getContext(), wrapper, wrapperCloseAnim, animation -> {
                if (!isShowing()) {
                    aligner.setSelected(false);
                    setVisibility(GONE);
                }
            });
		} else {
			aligner.setSelected(false);
			setVisibility(GONE);
		}
	}
	
	public void init(View newAlignerView, int orientation, int wrapperId, int tagId) {
		this.aligner = newAlignerView;
        this.wrapper = (ViewGroup) findViewById(wrapperId);

        // -1 means no tag. An id that is not found in this layout also leaves tag null. A found
        // tag is made non-clickable.
        if (tagId != -1) {
            this.tag = findViewById(tagId);
            if (tag != null) {
                tag.setClickable(false);
            }
        }

		// Runs after the fields are bound, because setPosition reads aligner, tag and wrapper.
		setPosition(orientation);
		setAnimation(orientation);
		clearCheck();
	}

	protected void setAnimation(int orientation) {
		// Vertical panels slide the wrapper up and the tag down when opening. Horizontal ones use
		// left and right slides instead.
		if (orientation == LinearLayout.VERTICAL) {
			wrapperOpenAnim = R.anim.open_slide_up;
			wrapperCloseAnim = R.anim.close_slide_down;
			tagOpenAnim = R.anim.open_slide_down;
			tagCloseAnim = R.anim.close_slide_up;
		} else {
			wrapperOpenAnim = R.anim.open_slide_left;
			wrapperCloseAnim = R.anim.close_slide_right;
			tagOpenAnim = R.anim.open_slide_right;
			tagCloseAnim = R.anim.close_slide_left;
		}
	}

	/**
	 * Replaces only the wrapper animations; the tag keeps the set chosen for its orientation. A
	 * later init replaces both.
	 */
	public void setAnimation(int openAnimation, int closeAnimation) {
		wrapperOpenAnim = openAnimation;
		wrapperCloseAnim = closeAnimation;
	}

	protected void setPosition(int orientation) {
		if (orientation == LinearLayout.VERTICAL && aligner != null) {
			// Vertical panels take the aligner's left coordinate as their offset, and horizontal
			// ones take its top coordinate.
			LayoutUtils.setMargin(tag, -1, -1, aligner.getLeft(), -1);
			LayoutUtils.setMargin(wrapper, -1, -1, aligner.getLeft(), -1);

		} else {
            LayoutUtils.setMargin(tag, aligner.getTop(), -1, -1, -1);
			LayoutUtils.setMargin(wrapper, aligner.getTop(), -1, -1, -1);
		}
	}

	/**
	 * Applies the same margins as setPosition(int) but with values supplied by the caller instead
	 * of the aligner's laid-out position.
	 */
	public void setPosition(int orientation, int leftMargin, int topMargin) {
        if (orientation == LinearLayout.VERTICAL) {
            LayoutUtils.setMargin(tag, -1, -1, leftMargin, -1);
            LayoutUtils.setMargin(wrapper, -1, -1, leftMargin, -1);
        } else {
            LayoutUtils.setMargin(tag, topMargin, -1, -1, -1);
            LayoutUtils.setMargin(wrapper, topMargin, -1, -1, -1);
        }
    }
	
	@Override
	public void show(int orientation) {
		// super.show sets the showing flag first, which stops a pending animated hide from setting
		// GONE.
		super.show(orientation);
		ViewAnimations.animate(getContext(), tag, tagOpenAnim);
		ViewAnimations.animate(getContext(), wrapper, wrapperOpenAnim);
		setVisibility(VISIBLE);
	}

	public void toggleAligner() {
		if (aligner == null || !(aligner instanceof CompoundButton)) {
			return;
		}

		// Selected and checked state are set together, so both reflect the new toggle state.
		boolean shouldCheck = !((CompoundButton) aligner).isChecked();
		aligner.setSelected(shouldCheck);
		((CompoundButton) aligner).setChecked(shouldCheck);
	}

}
