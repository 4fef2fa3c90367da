/*
 * A lazily created, synchronized singleton whose GET blocks the calling thread, so Android
 * requires it to run off the main thread. The query string is built from the Bundle's pairs, and
 * the reply body is read in full and decoded as UTF-8.
 */
package com.zaltedex.smc.sdk.http;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 简单的 HTTP 客户端
 */
public class SimpleHttpClient
{

    /**
     * Ten seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;

    private static SimpleHttpClient instance;

    public static synchronized SimpleHttpClient INSTANCE()
    {
        if (instance == null)
        {
            instance = new SimpleHttpClient();
        }
        return instance;
    }

    /**
     * GET: the bundle's pairs, URL-encoded, are the query; returns the reply text.
     */
    public String sendGetMessage(String url, Bundle params) throws IOException
    {
        StringBuilder query = new StringBuilder();
        for (String key : params.keySet())
        {
            // The first pair gets '?' and later pairs '&'. For example, a=1 and b="x y" give
            // ?a=1&b=x+y. An empty bundle adds nothing, so the URL is used as given.
            query.append(query.length() == 0 ? '?' : '&')
                    .append(URLEncoder.encode(key, "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try
        {
            // For status codes of 400 and above, getInputStream throws an IOException, so such
            // replies reach the caller as exceptions rather than text.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;)
            {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        }
        finally
        {
            // Runs whether the read succeeded or threw.
            conn.disconnect();
        }
    }
}
