/*
 * execute runs doInBackground off the UI thread, which builds the query string, chooses GET or
 * POST, and reads the reply. onPostExecute then runs on the UI thread and calls back with the same
 * which. A null result means an error, and errorCode, set in the background step, carries its code
 * across to onPostExecute.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.belnedor.sdk.center.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * One request to ApiRequest.URLS[which]: a form POST for the POST_CODES, a GET with the
 * parameters in the query otherwise. Values go as given (callers encode the ones that need it).
 * The reply text goes to onSuccess; a connection that can't be made gives onSuccess the
 * game_sdk_win_net_error text; an HTTP error status or a time-out goes to onError (408 for a
 * time-out).
 */
public class HttpTask extends AsyncTask<Void, Void, Object> {

    public interface ResponseCallback {
        void onSuccess(int which, Object obj);

        void onError(int which, int errorCode);
    }

    /**
     * In milliseconds, applied separately to connecting and to reading, so one request can wait up
     * to about 30 s.
     */
    private static final int TIMEOUT = 15000;

    private Context context;
    private int which;
    private ResponseCallback callback;
    private Map<String, String> params;
    /**
     * Set only on the paths that return null, and read in onPostExecute.
     */
    private int errorCode;

    public HttpTask(Context context, int which, ResponseCallback callback, Map<String, String> params) {
        this.context = context;
        this.which = which;
        this.callback = callback;
        this.params = params;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null value are left out entirely rather than sent empty.
            if (entry.getValue() == null)
                continue;
            if (query.length() > 0)
                query.append('&');
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        boolean post = false;
        // Scans every code, so which is sent as a POST if any entry matches it.
        for (int code : ApiRequest.POST_CODES) {
            post |= code == which;
        }
        String url = ApiRequest.URLS[which];
        // A POST, or a request with no parameters, keeps the URL unchanged.
        if (!post && query.length() > 0) {
            // The joiner depends on the URL's end: "api.php" gets "?", "api.php?a=1" gets "&", and
            // "api.php?" or "api.php?a=1&" get nothing.
            url += url.indexOf('?') == -1 ? "?" : (url.endsWith("&") || url.endsWith("?") ? "" : "&");
            url += query;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an error carrying that
            // status.
            if (status != HttpURLConnection.HTTP_OK) {
                errorCode = status;
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            errorCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            return null;
        } catch (IOException e) {
            Utils.E("HttpTask " + which + " " + e);
            // Other I/O failures, such as an unknown host, reach onSuccess carrying this localized
            // error text in place of a reply.
            return ResourceUtil.getString(context, "game_sdk_win_net_error");
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // With no callback the result is dropped.
        if (callback == null)
            return;
        if (result == null) {
            callback.onError(which, errorCode);
        } else {
            callback.onSuccess(which, result);
        }
    }
}
