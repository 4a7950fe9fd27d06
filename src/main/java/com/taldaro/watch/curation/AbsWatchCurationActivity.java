/*
 * Fetches one curation's detail from the network and passes the parsed playlist to the subclass
 * through showCuration, with a spinner dialog on screen while the request runs.
 * loadAfterTransition can put the fetch off until the window's shared-element enter transition
 * ends. It returns false when there is no such transition, or on releases before Lollipop, so the
 * caller knows to load right away. The dialog is created in onCreate and dismissed in onDestroy,
 * and showLoading and hideLoading do nothing while it is still null.
 */
package com.taldaro.watch.curation;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.UserApi;
import com.taldaro.api.VideoParser;
import com.taldaro.device.NetworkUtils;
import com.taldaro.media.ToastHelper;
import com.taldaro.model.Playlist;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.view.TraceCompatActivity;

public abstract class AbsWatchCurationActivity extends TraceCompatActivity {

  private ImmersiveSpinnerDialog progressDialog;

  /**
   * Returns true only when a listener was attached; the caller must then not load on its own,
   * since the listener starts the one fetch when the transition ends.
   */
  protected boolean loadAfterTransition(final int id) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final Transition transition = getWindow().getSharedElementEnterTransition();
      if (transition != null) {
        transition.addListener(new Transition.TransitionListener() {
          @Override
          public void onTransitionStart(Transition transition) {
          }

          @Override
          public void onTransitionEnd(Transition transition) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              // The listener removes itself before loading, so a later run of the same transition
              // object cannot start a second fetch.
              transition.removeListener(this);
              loadCuration(id);
            }
          }

          @Override
          public void onTransitionCancel(Transition transition) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              // A cancelled transition only detaches the listener; no fetch is started on this
              // path.
              transition.removeListener(this);
            }
          }

          @Override
          public void onTransitionPause(Transition transition) {
          }

          @Override
          public void onTransitionResume(Transition transition) {
          }
        });
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    progressDialog = new ImmersiveSpinnerDialog(this);
  }

  @Override
  protected void onDestroy() {
    // Dismissing before super.onDestroy keeps a showing dialog from outliving its activity's
    // window.
    hideLoading();
    super.onDestroy();
  }

  protected void loadCuration(int curationId) {
    // When offline, only a toast is shown: no spinner and no callback, so showCuration is not
    // called.
    if (NetworkUtils.isConnected(this)) {
      showLoading();
      UserApi.request(this,
          ApiUrls.Endpoints.VideoEndpoints.curationDetail(curationId),
          new ApiRequests.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
              // Error code 1011 skips the shared REST error handler, and every other code goes
              // through it; the spinner is hidden in both cases.
              if (code != 1011) {
                ApiRequests.handleRESTError(AbsWatchCurationActivity.this.getApplicationContext(), code);
              }
              hideLoading();
            }

            @Override
            public void onSuccess(String response) {
              // The parsed result is shown before the spinner is dismissed, so the grid is filled
              // by the time it disappears.
              showCuration(VideoParser.parseCuration(response));
              hideLoading();
            }
          });
    } else {
      ToastHelper.networkError(this);
    }
  }

  protected void hideLoading() {
    // The isShowing checks make repeated hide or show calls harmless.
    Dialog dialog = progressDialog;
    if (dialog != null && dialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  protected void showLoading() {
    Dialog dialog = progressDialog;
    if (dialog != null && !dialog.isShowing()) {
      progressDialog.show();
    }
  }

  protected abstract void showCuration(Playlist curation);

}
