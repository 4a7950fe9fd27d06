/*
 * A button holds a book's BID, its list position and its download status. setStatus stores the
 * status and picks the background and visibility for it. setOpaqueStatus stores the status without
 * repainting. setStatusText stores the status and picks the label by ordinal.
 */
package com.taldaro.downloader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldaro.common.R;

public class StatusButton extends androidx.appcompat.widget.AppCompatButton {
  private int position;
  private String bid;
  private DownloadStatus status;

  public StatusButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public String getBID() {
    return bid;
  }

  public int getPosition() {
    return position;
  }

  public DownloadStatus getStatus() {
    return status;
  }

  public void setBID(String bid) {
    this.bid = bid;
  }

  /**
   * Update the status property without painting the button
   */
  public void setOpaqueStatus(DownloadStatus status) {
    this.status = status;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * Update status and paint the button
   */
  public void setStatus(DownloadStatus status) {
    // A null status throws a NullPointerException at the switch, after the field has already been
    // set.
    this.status = status;

    // paint the button
    switch (status) {
      // In-progress and unpacking states share the stop background.
      case IN_PROGRESS:
        setBackgroundResource(R.drawable.container_btn_stop);
        setVisibility(View.VISIBLE);
        break;
      case PENDING:
        setBackgroundResource(R.drawable.container_btn_cancel);
        setVisibility(View.VISIBLE);
        break;
      case UNPACK: case UNPACKING:
        setBackgroundResource(R.drawable.container_btn_stop);
        setVisibility(View.VISIBLE);
        break;
      case CANCELED: case FAILED: case REQUEST: case CANDIDATE:
        setBackgroundResource(R.drawable.container_btn_download);
        setVisibility(View.VISIBLE);
        break;
      // Any status not listed hides the button.
      default:
        setVisibility(View.GONE);
        break;
    }
  }

  public void setStatusText(DownloadStatus status) {
    this.status = status;

    // cases are ordinals of DownloadStatus
    switch (status.ordinal()) {
      // Ordinals not listed keep the current text but still store the new status.
      case 5: case 6: case 7:
        setText(R.string.btn_status_download);
        break;
      case 1:
      case 3:
        setText(R.string.btn_status_stop);
        break;
      case 2:
        setText(R.string.btn_status_cancel);
        break;
    }
  }
}
