/*
 * Screen for changing the password. It has three input fields and a done action in the toolbar.
 * submitChangePassword checks the new password locally, then sends the current and new passwords
 * to the server with a spinner showing. It closes the screen with a toast on success and hands
 * errors to the shared REST error handler. The crash and analytics wrappers are set up in onCreate
 * and released in onDestroy.
 */
package com.taldaro.setting;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.media.InputValidator;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.CrashReporter;

public class ChangePasswordActivity extends AppCompatActivity {

    private EditText retypePasswordInput;
    private EditText currentPasswordInput;
    private EditText newPasswordInput;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists because the toolbar was installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        currentPasswordInput = (EditText) findViewById(R.id.edit_current_password);
        newPasswordInput = (EditText) findViewById(R.id.edit_new_password);
        retypePasswordInput = (EditText) findViewById(R.id.edit_retype_password);

        // The same dp-based padding is applied to all three fields.
        int padding = ScreenUtils.dpToPx(this, 10);
        currentPasswordInput.setPadding(padding, padding, padding, padding);
        newPasswordInput.setPadding(padding, padding, padding, padding);
        retypePasswordInput.setPadding(padding, padding, padding, padding);
        // Paired with the release calls in onDestroy.
        CrashReporter.init(this);
        AnalyticsTracker.init(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CrashReporter.release(this);
        AnalyticsTracker.release(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_done:
                submitChangePassword();
                break;
            default:
                break;
        }
        // The superclass result is returned even after an item has been handled here.
        return super.onOptionsItemSelected(item);
    }

    private void submitChangePassword() {
        // Only the new password is validated and compared with the retyped copy; the current
        // password goes to the server unchecked. If either check fails, nothing is sent.
        if(InputValidator.isValidPassword(this, newPasswordInput.getText().toString()) &&
                InputValidator.isMatchNewPassword(this, newPasswordInput.getText().toString(),
                        retypePasswordInput.getText().toString())) {
            if(NetworkUtils.isConnected(this)) {
                // A new spinner is created for each submission and dismissed in whichever callback
                // runs.
                final ImmersiveSpinnerDialog spinner = new ImmersiveSpinnerDialog(this);
                spinner.show();
                UserApi.changePassword(this, UserPrefs.get(this),
                        currentPasswordInput.getText().toString(),
                        newPasswordInput.getText().toString(), new ApiRequests.ResponseCallback() {
                            @Override
                            public void onError(int code, String message) {
                                ApiRequests.handleRESTError(getApplicationContext(), code);
                                spinner.dismiss();
                            }

                            @Override
                            public void onSuccess(String response) {
                                Toast.makeText(getApplicationContext(),
                                        R.string.setting_change_password_success,
                                        Toast.LENGTH_SHORT).show();
                                // The activity finishes first and the spinner is dismissed right
                                // after, so the dialog does not stay on screen.
                                finish();
                                spinner.dismiss();
                            }
                        });
            } else {
                Toast.makeText(this, getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
