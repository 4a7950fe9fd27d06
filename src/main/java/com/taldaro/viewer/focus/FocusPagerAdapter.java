/*
 * Pages through a list of focus areas. Each area is drawn as a cropped page bitmap with a quiz
 * layer and a link layer over it, all sized to the area's view size. The areas are sorted by order
 * once, in the constructor. Each position's views are kept in one of three slots, chosen by
 * position modulo three, and the answer actions and quiz-view collection read those slots. Every
 * instantiated page posts PageReady so that listeners can refresh.
 */
package com.taldaro.viewer.focus;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.taldaro.event.EventBus;
import com.taldaro.view.LockableScrollView;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.Placeholders;
import com.taldaro.viewer.quizitem.QuizView;

import java.util.ArrayList;
import java.util.Collections;

public class FocusPagerAdapter extends PagerAdapter {


  // pages are recycled over this many view slots
  private static final int SLOT_COUNT = 3;


  /**
   * Slot i holds the views of the latest position p instantiated with p % 3 == i. Any three
   * consecutive positions land in distinct slots: 3, 4 and 5 use slots 0, 1 and 2, while 1 and 4
   * share slot 1.
   */
  private FocusInfo[] infos;
  private LayoutInflater inflater;
  private PageManager pageManager;
  private ArrayList<FocusArea> focusAreas;


  // constructor //

  public FocusPagerAdapter(Context context, ArrayList<FocusArea> focusAreas) {
    inflater = LayoutInflater.from(context);
    pageManager = PageManager.getInstance(context);
    this.focusAreas = focusAreas;

    infos = new FocusInfo[SLOT_COUNT];
    for (int i = 0; i < SLOT_COUNT; i++) {
      infos[i] = new FocusInfo();
    }

    // Sorts the caller's list in place, so the activity's list and every index used here follow
    // the order field.
    sortFocusArea();
  }



  // sibling: FocusActivity //

  public void checkAnswer(int position) {
    int slot = position % SLOT_COUNT;
    infos[slot].quizLayer.checkAnswer();
  }

  public void clearAnswer(int position) {
    int slot = position % SLOT_COUNT;
    infos[slot].quizLayer.clearAnswer();
  }

  public int[] getPages() {
    int[] pages = new int[focusAreas.size()];
    for (int i = 0; i < focusAreas.size(); i++) {
      // An area's page is one less than the page number reported outside, so 1 is added; the array
      // follows the sorted order.
      pages[i] = focusAreas.get(i).page + 1;
    }
    return pages;
  }

  public void revealAnswer(int position) {
    int slot = position % SLOT_COUNT;
    // Reveals only if the slot still holds this position. For example, asking for position 4 while
    // slot 1 last held position 1 does nothing.
    if (infos != null && infos[slot].index == position) {
      infos[slot].quizLayer.revealAnswers(infos[slot].area);
    }
  }

  public void unrevealAnswer() {
    for (FocusInfo info : infos) {
      if (info != null && info.quizLayer != null) {
        info.quizLayer.unrevealAnswers(info.area);
      }
    }
  }


  // sibling: ExerciseActivity //

  public ArrayList<QuizView> getQuizLinks() {
    // Collects the direct QuizView children of every slot's quiz layer, so quizzes on neighbouring
    // pages are included, ordered by slot rather than by position.
    ArrayList<QuizView> linkViews = new ArrayList<>();
    for (FocusInfo info : infos) {
      if (info != null && info.quizLayer != null) {
        for (int i = 0; i < info.quizLayer.getChildCount(); i++) {
          View child = info.quizLayer.getChildAt(i);
          if (child != null && child instanceof QuizView) {
            linkViews.add((QuizView) child);
          }
        }
      }
    }
    return linkViews;
  }

  public void scrollTo(int position, final int pageOffsetY, final int scrollY) {
    final LockableScrollView scrollView = infos[position % SLOT_COUNT].scroller;
    if (scrollView == null) return;
    // Scrolls only downward, by the gap: an offset of 500 with a scroll of 200 scrolls by 300.
    // Posting defers the scroll until the view's message queue runs it.
    if (pageOffsetY - scrollY <= 0) return;
    scrollView.post(() -> scrollView.smoothScrollBy(0, pageOffsetY - scrollY));
  }


  // public //

  public int getIndexFromPage(int page) {
    for (int i = 0; i < focusAreas.size(); i++) {
      // The first area on the given page wins; no match gives 0, which is the same as the first
      // area.
      if (focusAreas.get(i).page + 1 == page) {
        return i;
      }
    }
    return 0;
  }

  public int getIndexFromOrder(int order) {
    for (int i = 0; i < focusAreas.size(); i++) {
      if (focusAreas.get(i).order == order) {
        return i;
      }
    }
    return 0;
  }

  public FocusArea getFocusArea(int position) {
    return focusAreas.get(position);
  }


  // override: PagerAdapter //

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return null != focusAreas ? focusAreas.size() : 0;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    FocusArea focusArea = focusAreas.get(position);
    View view = inflater.inflate(R.layout.viewer_infl_focus_item, container, false);

    int slot = position % SLOT_COUNT;

    // This slot now belongs to this position, overwriting whichever position shared it before.
    infos[slot].index = position;
    infos[slot].page = focusArea.page;
    infos[slot].area = focusArea;

    infos[slot].scroller = view.findViewById(R.id.focus_scroll_wrapper);
    infos[slot].book = view.findViewById(R.id.focus_image);
    // The image and both layers get the area's view size so the layers line up with the crop.
    infos[slot].book.setLayoutParams(applySize(infos[slot].book, focusArea.viewWidth, focusArea.viewHeight));
    infos[slot].book.setImageBitmap(cropPage(focusArea));

    infos[slot].quizLayer = view.findViewById(R.id.focus_quiz_layer);
    infos[slot].quizLayer.setLayoutParams(applySize(infos[slot].quizLayer, focusArea.viewWidth, focusArea.viewHeight));
    infos[slot].quizLayer.updateLayer(focusArea.page + 1, focusArea);

    infos[slot].linkLayer = view.findViewById(R.id.focus_link_layer);
    infos[slot].linkLayer.setLayoutParams(applySize(infos[slot].linkLayer, focusArea.viewWidth, focusArea.viewHeight));
    infos[slot].linkLayer.updateLayer(focusArea.page + 1, focusArea);

    container.addView(view);
    // Posted after the slot is filled and the view is added, so listeners that read the slots see
    // this page.
    EventBus.post(new Placeholders.PageReady(focusArea.page));
    return view;
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page.
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view.equals(object);
  }


  // helper method: sort area //

  public void sortFocusArea() {
    Collections.sort(focusAreas, (x, y) -> {
      if (x == null || y == null) return 0;
      // Sorts ascending by order, and Collections.sort is stable, so ties keep their place. The
      // default order -1 sorts first: orders 2, -1 and 0 become -1, 0 and 2.
      return x.order != y.order ? (x.order > y.order ? 1 : -1) : 0;
    });
  }


  // helper method: view //

  private Bitmap cropPage(FocusArea focusArea) {
    return pageManager.getCroppedPage(focusArea.page, focusArea.x, focusArea.y, focusArea.width, focusArea.height);
  }

  private ViewGroup.LayoutParams applySize(View view, int width, int height) {
    // Edits the view's existing params object, so the view must already have params, as views
    // inflated from a layout do.
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    layoutParams.width = width;
    layoutParams.height = height;
    return layoutParams;
  }

}
