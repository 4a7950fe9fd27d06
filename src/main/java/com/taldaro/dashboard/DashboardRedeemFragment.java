/*
 * Renders a dashboard banner that, when tapped, redeems a fixed activation code and then attaches
 * it to the signed-in account, or starts the launch flow for a browsing user. The banner is made
 * visible, clickable and sized only when GalaxyTabS2Prefs.isGalaxyTabS2() holds. Redemption is two
 * chained network calls: ActivationApi.activateCode, then, on success, UserApi.addCode. One
 * spinner dialog is shown before the first call and dismissed by whichever callback ends the
 * chain. A successful add, or error 1012 from it, sets the popup flag in GalaxyTabS2Prefs and
 * posts a CodeHolder on the EventBus.
 */
package com.taldaro.dashboard;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.taldaro.activation.ActivationApi;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.ViewSettings;
import com.taldaro.media.InputValidator;
import com.taldaro.media.ToastHelper;
import com.taldaro.event.EventBus;
import com.taldaro.read.GalaxyTabS2Prefs;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;

public class DashboardRedeemFragment extends Fragment implements View.OnClickListener {
    private ImmersiveSpinnerDialog loadingDialog;
    private ActivationApi codeActivator;
    private Context context;
    private View wrapperView;

    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // Keeps the banner at a 1200x263 aspect ratio once the view has been laid out. Called only for a
    // shown banner: a hidden one is never laid out and would repost forever.
    private void fixAspectRatio() {
        wrapperView.post(new Runnable() {
            @Override
            public void run() {
                int width = wrapperView.getWidth();
                if(width > 0) {
                    ViewGroup.LayoutParams lps = wrapperView.getLayoutParams();
                    lps.width = width;
                    // Integer math rounds down, so a 1080 px wide banner gets 1080 * 263 / 1200 =
                    // 236 px of height.
                    lps.height = width * 263 / 1200;
                    wrapperView.setLayoutParams(lps);
                } else {
                    fixAspectRatio();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Connectivity is checked before branching, so an offline tap only shows the network
        // toast. activateCode checks connectivity again on its own.
        if (NetworkUtils.isConnected(context)) {
            // A user for whom InputValidator.isBrowsingUser is true is sent to LaunchStarter, and
            // no code is redeemed.
            if(!InputValidator.isBrowsingUser(context)) {
                activateCode("6CBA6X94YF");
            } else {
                LaunchStarter.start(context);
            }
        } else
            ToastHelper.networkError(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_redeem, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wrapperView = view;
        // The activity is cached as the context for every later network, toast and prefs call, so
        // those calls rely on onViewCreated having run.
        context = getActivity();
        loadingDialog = new ImmersiveSpinnerDialog(context);
        codeActivator = new ActivationApi(context);
        // Otherwise the view keeps its layout visibility, gets no click listener and is never
        // resized.
        if (GalaxyTabS2Prefs.isGalaxyTabS2()) {
            view.setVisibility(View.VISIBLE);
            view.findViewById(R.id.dashboard_redeem_wrapper).setOnClickListener(this);
            fixAspectRatio();
        }
    }

    private void activateCode(final String activationCode) {
        if (NetworkUtils.isConnected(context)) {
            showLoading();
            codeActivator.activateCode(activationCode, new ActivationApi.ResultListener() {
                @Override
                public void onError(int errorCode, String response) {
                    // On failure the chain stops here: the error goes to ActivationApi.handleError
                    // and the spinner is dismissed.
                    codeActivator.handleError(errorCode);
                    hideLoading();
                }

                @Override
                public void onSuccess(String response) {
                    // The spinner stays up on success, and addCodeToAccount dismisses it when its
                    // own call finishes.
                    addCodeToAccount(activationCode);
                }
            });
        } else ToastHelper.networkError(context);
    }

    private void addCodeToAccount(final String activationCode) {
        if (NetworkUtils.isConnected(context))
            UserApi.addCode(context, UserPrefs.get(context),
                    activationCode, Build.SERIAL, new ApiRequests.ResponseCallback() {
                        @Override
                        public void onError(int errorCode, String response) {
                            // Error 1012 is handled exactly like success, and every other code
                            // goes to ApiRequests.handleRESTError.
                            if (errorCode == 1012) {
                                GalaxyTabS2Prefs.set(context, "galaxy_tab_s2_popup", true);
                                EventBus.post(new ViewSettings.CodeHolder(activationCode));
                            } else ApiRequests.handleRESTError(context, errorCode);
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String response) {
                            GalaxyTabS2Prefs.set(context, "galaxy_tab_s2_popup", true);
                            EventBus.post(new ViewSettings.CodeHolder(activationCode));
                            hideLoading();
                        }
                    });
        else {
            // On this offline path no callback will run, so the spinner shown by activateCode has
            // to be dismissed here.
            hideLoading();
            ToastHelper.networkError(context);
        }
    }
}
