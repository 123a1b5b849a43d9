/* Stand-in for the Facebook SDK 3.x sign-in service (see Session): the "me" request. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Answers on the main thread with the signed-in user, or null when the session is not open. */
    public void executeAsync() {
        final GraphUser user = session.isOpened() ? Session.signedInUser : null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(user, new Response(user)));
    }
}
