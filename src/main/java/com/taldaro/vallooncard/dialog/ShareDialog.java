/*
 * Builds an AlertDialog that offers to share a title through KakaoTalk, SMS or email. The
 * constructor inflates the layout, fills in the title and sends clicks from the close button and
 * the three share containers to onClick. The dialog must be obtained through create, because each
 * click handler ends by dismissing the dialog that create stores. The Kakao path puts bid and
 * category into execution parameters and sends a custom template message, and it shows a toast if
 * that fails.
 */
package com.taldaro.vallooncard.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.taldaro.util.ShareUtils;
import com.taldaro.read.adapter.StoreHelper;
import com.taldaro.travalloon.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ShareDialog extends AlertDialog.Builder implements View.OnClickListener {

    private static final int DIALOG_WIDTH = 540;
    private static final int DIALOG_HEIGHT = 720;

    /**
     * Set only by create; while it is null, dismissDialog does nothing.
     */
    private AlertDialog dialog;
    private Resources resources;
    private Context context;
    private String title;
    private String bid;
    private String imageUrl;

    @SuppressLint("InflateParams")
    public ShareDialog(Context context, String title, String bid, String imageUrl) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.vallooncard_share_dialog, null, false);
        this.context = context;
        this.resources = context.getResources();
        this.title = title;
        this.bid = bid;
        this.imageUrl = imageUrl;

        ((TextView) view.findViewById(R.id.tv_vc_inform_share_title)).setText(title);
        view.findViewById(R.id.iv_vc_inform_share_close).setOnClickListener(this);
        view.findViewById(R.id.share_kakao_container).setOnClickListener(this);
        view.findViewById(R.id.share_sms_container).setOnClickListener(this);
        view.findViewById(R.id.share_email_container).setOnClickListener(this);
        setView(view);
    }

    public AlertDialog create() {
        dialog = super.create();
        // Makes the window background transparent, so only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getDimension returns the resource in pixels as a float, and the cast drops the fraction.
        dialog.getWindow().getAttributes().width  = (int) resources.getDimension(R.dimen.vc_inform_card_share_dialog_width);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view match no case and are ignored.
        switch (v.getId()) {
            case R.id.iv_vc_inform_share_close:
                dismissDialog();
                break;
            case R.id.share_kakao_container:
                shareToKakao();
                // sendCustom runs asynchronously, so the dialog closes right away and a failure
                // toast may appear after it has gone.
                dismissDialog();
                break;
            case R.id.share_sms_container:
                // The title is placed into the formatted SMS message string.
                ShareUtils.sendSMS(context, resources.getString(R.string.vc_share_sms_msg, title));
                dismissDialog();
                break;
            case R.id.share_email_container:
                // The email subject is the bare title, the body is the formatted message, and the
                // last argument is passed as null.
                ShareUtils.sendEmailWithContents(context, title, resources.getString(R.string.vc_share_email_msg, title), null);
                dismissDialog();
                break;
        }
    }

    private void dismissDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    private void shareToKakao() {

        // For example, bid "abc" with category 3 gives "bid=abc&categoryId=3"; Locale.US keeps the
        // digits ASCII on any device locale.
        String extra = String.format(Locale.US, "bid=%s&categoryId=%d", bid, StoreHelper.getCategoryIdByBid(context, bid));

        Map<String, String> serverCallbackArgs = new HashMap<String, String>();
        // Android and iOS receive the same execution parameter string.
        serverCallbackArgs.put("ANDROID_EXECUTION_PARAM", extra);
        serverCallbackArgs.put("IOS_EXECUTION_PARAM", extra);
        serverCallbackArgs.put("IMAGE_URL", imageUrl);
        // The referrer value is already URL-encoded, so the store receives utm fields whose
        // utm_term is the bid.
        serverCallbackArgs.put("ANDROID_MARKET_PARAM", "referrer=utm_source%3DkakaoTalk%26utm_medium%3DappLink%26utm_campaign%3DVCShare%26utm_term%3D" + bid);

        serverCallbackArgs.put("BUTTON_TITLE", resources.getString(R.string.vc_share_kakao_link_btn_msg));
        serverCallbackArgs.put("TITLE", resources.getString(R.string.vc_share_kakao_msg, title));

        // Sends a custom template message with these arguments filled in; the result arrives later
        // through the callback.
        KakaoLinkService.getInstance().sendCustom(context, "10453", serverCallbackArgs, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                // A failure shows a long toast, and success does nothing.
                Toast.makeText(context, resources.getString(R.string.vc_share_kakao_link_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
            }
        });
    }
}
