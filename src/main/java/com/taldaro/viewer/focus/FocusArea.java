/*
 * Holds one cropped region of a book page: its source rectangle, its target view size, a ratio and
 * a sort order that defaults to -1.
 */
package com.taldaro.viewer.focus;

import com.taldaro.viewer.layer.QuizRect;

public class FocusArea {

  public float ratio;
  public int page, order = -1;
  public int x, y, width, height;
  public int viewWidth, viewHeight;

  public FocusArea(int page) {
    this.page = page;
  }

  public FocusArea(float ratio) {
    this.x = this.y = 0;
    this.ratio = ratio;
  }

  public QuizRect.PageTransform getCoordBase() {
    return new QuizRect.PageTransform(this);
  }

}
