package com.lorlanix.app.utils.qb;

import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.lorlanix.app.R;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Logs each chat connection event and tells the user on the given view when the connection is
 * lost and when it is back. The view may be null (activities hand over their toolbar before it
 * exists); then nothing is shown.
 */
public class VerboseQbChatConnectionListener implements ConnectionListener {

    private static final String TAG = VerboseQbChatConnectionListener.class.getSimpleName();
    private final View rootView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VerboseQbChatConnectionListener(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void connected(XMPPConnection connection) {
        Log.i(TAG, "connected()");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        Log.i(TAG, "authenticated()");
    }

    @Override
    public void connectionClosed() {
        Log.i(TAG, "connectionClosed()");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i(TAG, "connectionClosedOnError(): " + e.getLocalizedMessage());
        show(R.string.connection_lost);
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.i(TAG, "reconnectingIn(): " + seconds);
    }

    @Override
    public void reconnectionSuccessful() {
        Log.i(TAG, "reconnectionSuccessful()");
        show(R.string.connection_restored);
    }

    @Override
    public void reconnectionFailed(Exception error) {
        Log.i(TAG, "reconnectionFailed(): " + error.getLocalizedMessage());
    }

    private void show(final int messageId) {
        if (rootView != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(rootView, messageId, Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }
}
