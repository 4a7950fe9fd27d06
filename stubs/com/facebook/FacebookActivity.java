// Stand-in for the Facebook SDK's com.facebook.FacebookActivity, the Facebook sign-in screen: the person
// types the e-mail and name of their Facebook account (filled in from the account signed in last) and
// continues, which grants the permissions the app asked for and returns an access token; cancel or Back
// returns RESULT_CANCELED. Views are tagged "email", "first_name", "last_name", "continue", "cancel".
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.internal.FacebookServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class FacebookActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    static final String EXTRA_ACCESS_TOKEN = "com.facebook.access_token";

    private EditText email;
    private EditText firstName;
    private EditText lastName;

    /** The intent that opens this screen asking for the given permissions. */
    public static Intent newIntent(Context context, Collection<String> permissions) {
        return new Intent(context, FacebookActivity.class)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
    }

    /** The token an OK result carries, or null. */
    public static AccessToken getAccessToken(Intent result) {
        String json = result != null ? result.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        try {
            return json != null ? AccessToken.createFromJSONObject(new JSONObject(json)) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        title.setTextSize(20);
        layout.addView(title);
        email = field(layout, "email", "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        firstName = field(layout, "first_name", "First name", InputType.TYPE_CLASS_TEXT);
        lastName = field(layout, "last_name", "Last name", InputType.TYPE_CLASS_TEXT);
        button(layout, "continue", "Continue", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        button(layout, "cancel", "Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        setContentView(layout);

        AccessToken current = AccessToken.getCurrentAccessToken();
        JSONObject account = current != null ? FacebookServer.getProfile(current.getUserId()) : null;
        if (account != null) {
            email.setText(account.optString("email"));
            firstName.setText(account.optString("first_name"));
            lastName.setText(account.optString("last_name"));
        }
    }

    private EditText field(LinearLayout layout, String tag, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    private void button(LinearLayout layout, String tag, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setTag(tag);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    private void signIn() {
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        // The screen asks for no password; the trimmed e-mail and names go straight to
        // FacebookServer.signIn with the requested permissions. The SDK's screen instead signs in
        // through Facebook's own login.
        AccessToken token = FacebookServer.signIn(email.getText().toString().trim(),
                firstName.getText().toString().trim(), lastName.getText().toString().trim(),
                permissions != null ? permissions : new ArrayList<String>());
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, token.toJSONObject().toString()));
        finish();
    }
}
