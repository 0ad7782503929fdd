/*
 * Stand-in for the QuickBlox Android SDK, which no registry serves: a small working client of the
 * chat part of the stub server (stubs/stubserver), with only the members that the app calls.
 */
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.exception.QBResponseException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The client's requests: posted off the main thread, answered on it. */
public final class QBServer {

    /** One request; params receives extra values for the callback's Bundle. */
    public interface Request<T> {
        T run(Bundle params) throws Exception;
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private QBServer() {
    }

    public static <T> void async(final Request<T> request, final QBEntityCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bundle params = new Bundle();
                try {
                    final T result = request.run(params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result, params);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e instanceof QBResponseException ? (QBResponseException) e
                                    : new QBResponseException(String.valueOf(e.getMessage())));
                        }
                    });
                }
            }
        });
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Posts the key/value pairs to the chat server. IOException: the server can't be reached;
     * QBResponseException: it answered with an error.
     */
    public static JSONObject call(String path, Object... keyValues) throws IOException, QBResponseException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(QBSettings.getInstance().getServerUrl() + path).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            JSONObject json = new JSONObject(body.size() == 0 ? "{}" : body.toString("UTF-8"));
            if (status >= 400) {
                throw new QBResponseException(json.optString("message", "Error " + status));
            }
            return json;
        } catch (org.json.JSONException e) {
            throw new QBResponseException("Unreadable answer: " + e.getMessage());
        } finally {
            connection.disconnect();
        }
    }
}
