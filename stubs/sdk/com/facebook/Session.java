/*
 * Stand-in for the Facebook SDK (3.x) session. Opening it with the login UI starts the Facebook
 * login activity for result; its answer, handed back through onActivityResult, opens the session
 * with the access token or closes it as failed, and the status callbacks are told.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<StatusCallback> callbacks = new ArrayList<>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * The context is ignored, while the real constructor reads the app id from the manifest.
     */
    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, Fragment fragment, boolean allowLoginUI, StatusCallback callback) {
        Session session = getActiveSession();
        if (session == null || session.state.isClosed()) {
            session = new Session(activity);
            setActiveSession(session);
        }
        session.addCallback(callback);
        if (!allowLoginUI) {
            return null;
        }
        session.state = SessionState.OPENING;
        // The fragment is ignored, so the result goes to the activity's onActivityResult, while
        // the real SDK starts the login from the fragment.
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        return session;
    }

    public synchronized void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            accessToken = token;
            state = SessionState.OPENED;
        } else {
            accessToken = null;
            state = SessionState.CLOSED_LOGIN_FAILED;
        }
        for (StatusCallback callback : new ArrayList<>(callbacks)) {
            callback.call(this, state, null);
        }
        return true;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
