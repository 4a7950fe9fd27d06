/*
 * Share menu panel that posts the current book to Facebook as a link, or hands the page image to
 * the inherited share routines. A tap on the Facebook button opens the Facebook share dialog, a
 * long press captures the page and opens the share activity, and the public button calls
 * shareImage. messageHandler is a second route to the same dialog, a chain of messages that first
 * saves the login data off the handler's thread. The view's context must be an Activity, since the
 * share dialog is built from it.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.android.FacebookAdapter;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PageManager;

public class SNSView extends ShareOverlay implements View.OnClickListener {

    private Context context;
    private FacebookAdapter facebookAdapter;

    public static final int MSG_REQUEST_POPUP = 5000;
    public static final int MSG_SAVE_USER_INFO = 5001;
    public static final int MSG_SEND_FB_FEED = 5002;

    public SNSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The adapter is created with the view, so logout and onAuthorizeCallback can use it at
        // once.
        facebookAdapter = new FacebookAdapter(context);
    }

    /**
     * Built with no looper argument, the Handler runs on the thread that constructs the view.
     */
    protected Handler messageHandler = new Handler() {
        public void handleMessage(final Message msg) {
            // Chain: MSG_SAVE_USER_INFO saves the login on a worker thread and then sends
            // MSG_SEND_FB_FEED with the same payload; that case sends MSG_REQUEST_POPUP from
            // another thread, and the popup case opens the share dialog back on the handler's
            // thread.
            switch (msg.what) {
                case MSG_SAVE_USER_INFO:
                    final Object payload = msg.obj;
                    new Thread() {
                        public void run() {
                            facebookAdapter.saveLoginInformation();
                            Message.obtain(messageHandler, SNSView.MSG_SEND_FB_FEED, payload).sendToTarget();
                        }
                    }.start();
                    break;

                case MSG_SEND_FB_FEED:
                    new Thread() {
                        public void run() {
                            Message.obtain(messageHandler, SNSView.MSG_REQUEST_POPUP).sendToTarget();
                        }
                    }.start();
                    break;

                case MSG_REQUEST_POPUP:
                    shareToFacebook();
                    break;
            }
        }
    };

    protected void shareToFacebook() {
        // When ShareDialog cannot show link content, a long toast reports the failure instead.
        if (ShareDialog.canShow(ShareLinkContent.class)){
            // The quote is the facebook_share_quote string filled with the book name, and the link
            // comes from getShareLinkUrl.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(context.getResources().getString(R.string.facebook_share_quote, BookConfig.BOOK_NAME))
                    .setContentUrl(Uri.parse(getShareLinkUrl()))
                    .build();
            ShareDialog shareDialog = new ShareDialog((Activity) context);
            shareDialog.show(linkContent);

        } else {
            Toast.makeText(context,
                    context.getResources().getString(R.string.facebook_share_fail), Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void init(final PageManager pageGen, View panel, int position) {
        super.init(pageGen, panel, position);
        super.setPageGenerator(pageGen);
        // A popup request from the base class leads to the same share as a tap.
        super.setPopupListener(new PopupListener() {
            @Override
            public void onRequestPopup() {
                shareToFacebook();
            }
        });
        
        if (position == 1) {
            super.setAnimation(R.anim.open_slide_up, R.anim.close_slide_down);            
        } else {
            super.setAnimation(R.anim.open_slide_left, R.anim.close_slide_right);    
        }
                
        findViewById(R.id.sns_facebook).setOnClickListener(this);
        // A long press posts a photo of the page instead of the book's link.
        findViewById(R.id.sns_facebook).setOnLongClickListener(v -> {
            captureScreen(false);
            context.startActivity(new Intent(context, com.taldaro.viewer.activity.ViewerShareActivity.class)
                    .putExtra("subject", getSubject()));
            clearCheck();
            // Returning true consumes the long press so the ordinary click handler does not also
            // run.
            return true;
        });
        findViewById(R.id.sns_public).setOnClickListener(this);
    }
    
    public void onAuthorizeCallback(int requestCode, int resultCode, Intent results) {
        facebookAdapter.onAuthorizeCallback(requestCode, resultCode, results);
    }

    @Override
    public void onClick(View v) {
        String sPage = this.getSubject();
        int id = v.getId();
        
        if (id == R.id.sns_facebook) {
            shareToFacebook();
            clearCheck();
            
        } else if (id == R.id.sns_public) {
            // Passes the subject read above, an empty string and false to the inherited
            // shareImage.
            shareImage(sPage, "", false);
            clearCheck();
        }
    }
    
    // position 1 lays the panel out horizontally, any other value vertically
    @Override
    public void setPosition(int position) {
        ViewGroup wrapper = getWrapper();
        View aliner = getAliner();

        // With position 1, an aliner 100 px wide at left 40 gives a wrapper 200 px wide starting
        // 40 px in; otherwise the wrapper takes the aliner's height and top and is two menu arrow
        // lengths wide.
        if (position == 1) {
            RelativeLayout.LayoutParams wrapperParams = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
            
            wrapperParams.width = aliner.getWidth() * 2;
            wrapperParams.leftMargin = aliner.getLeft();
            
            wrapper.setLayoutParams(wrapperParams);
            
        } else {
            RelativeLayout.LayoutParams wrapperParams = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
            
            wrapperParams.width = (int) (getResources().getDimension(R.dimen.menu_arrow_length) * 2);
            wrapperParams.height = aliner.getHeight();
            wrapperParams.topMargin = aliner.getTop();

            wrapper.setLayoutParams(wrapperParams);
        }
    }
    protected void logout() {
        // Skips logout when no adapter exists.
        if (facebookAdapter != null) {
            facebookAdapter.logoutFacebook();
        }
    }

}
