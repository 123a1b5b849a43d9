/*
 * Stand-in for the Facebook SDK 3.x sign-in service, which is not rebuilt here. No Facebook
 * account is signed in on this machine: opening a session reports a closed state, and no cached
 * session can be opened. Only a test's own call to signInForTest sets a signed-in user, whom
 * Request.newMeRequest then hands to its callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static Session activeSession;
    static GraphUser signedInUser;

    private SessionState state = SessionState.CREATED;

    public Session(Context context) {
    }

    /** For tests only: the Facebook user that is signed in on the device, or none with null id. */
    public static void signInForTest(String id, String name, String email) {
        if (id == null) {
            signedInUser = null;
            return;
        }
        final Map<String, Object> properties = new HashMap<>();
        properties.put("id", id);
        properties.put("name", name);
        properties.put("email", email);
        signedInUser = new GraphUser() {
            public String getId() { return id; }
            public String getName() { return name; }
            public String getUsername() { return null; }
            public Object getProperty(String propertyName) { return properties.get(propertyName); }
        };
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (signedInUser == null) {
            return null;
        }
        Session session = new Session(activity);
        session.state = SessionState.OPENED;
        setActiveSession(session);
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        state = signedInUser != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
        if (openRequest.callback != null) {
            openRequest.callback.call(this, state, null);
        }
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }
}
