/*
 * Opens LaunchActivity from the given context, passing a boolean extra named browser set to true.
 */
package com.taldaro.session;

import android.content.Context;
import android.content.Intent;

import com.taldaro.launch.login.LaunchActivity;

public class LaunchStarter {
    public static void start(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("browser", true);
        context.startActivity(intent);
    }
}
