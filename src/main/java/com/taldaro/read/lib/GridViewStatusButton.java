/*
 * Grid-row status button that keeps the last DownloadStatus itself and shows an icon for it. The
 * icons are stop for pending, pause for in-progress or request, and play for canceled, failed or
 * unpack; any other status hides the button. getStatus returns this stored value.
 */
package com.taldaro.read.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldaro.downloader.DownloadStatus;
import com.taldaro.downloader.StatusButton;
import com.taldaro.travalloon.R;

public class GridViewStatusButton extends StatusButton {

    /**
     * null until setStatus is first called.
     */
    private DownloadStatus status;

    public GridViewStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the download status that was set last.
     *
     * @return the stored download status
     */
    @Override
    public DownloadStatus getStatus() {
        return status;
    }

    /**
     * Stores the download status and updates the button background and visibility.
     *
     * @param status the status to set
     */
    @Override
    public void setStatus(DownloadStatus status) {
        // The field is set before the switch, so a null status is stored and then throws
        // NullPointerException when switched on.
        this.status = status;

        switch (status) {
            case PENDING:
                setBackgroundResource(R.drawable.container_gridview_row_stop);
                setVisibility(View.VISIBLE);
                break;

            case IN_PROGRESS:
            case REQUEST:
                setBackgroundResource(R.drawable.container_gridview_row_pause);
                setVisibility(View.VISIBLE);
                break;

            case CANCELED:
            case FAILED:
                setBackgroundResource(R.drawable.container_gridview_row_play);
                setVisibility(View.VISIBLE);
                break;

            case UNPACK:
                setBackgroundResource(R.drawable.container_gridview_row_play);
                setVisibility(View.VISIBLE);
                break;

            // Any other status, DONE for example, hides the button with GONE so it takes no layout
            // space.
            default:
                setVisibility(View.GONE);
                break;
        }
    }
}
