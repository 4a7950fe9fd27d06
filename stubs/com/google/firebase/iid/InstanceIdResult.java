// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (firebase-iid): the app instance's
// id and its messaging token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
