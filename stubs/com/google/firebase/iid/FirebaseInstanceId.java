// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (firebase-iid): no Firebase
// service here, so the app instance gets its id and messaging token on this device: made once at random
// and kept in the app's preferences (as the real one keeps them) until the app's data is cleared.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.android.gms.appid";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.call(new Callable<InstanceIdResult>() {
            @Override
            public InstanceIdResult call() {
                return load();
            }
        });
    }

    private static synchronized InstanceIdResult load() {
        Context context = ActivityThread.currentApplication();
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        String token = preferences.getString("token", null);
        if (id == null || token == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            token = id + ":APA91b" + UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("id", id).putString("token", token).commit();
        }
        final String instanceId = id;
        final String instanceToken = token;
        return new InstanceIdResult() {
            @Override
            public String getId() {
                return instanceId;
            }

            @Override
            public String getToken() {
                return instanceToken;
            }
        };
    }
}
