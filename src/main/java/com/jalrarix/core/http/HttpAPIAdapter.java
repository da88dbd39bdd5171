package com.jalrarix.core.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrarix.core.application.BaseApplication;
import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.reflect.ReflectUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's HTTP API. Requests go through java.net.HttpURLConnection (so the JVM's proxy
 * settings apply); parameters are encoded and replies decoded with CHARENCODE. JSON replies are
 * turned into beans with ReflectUtil.copy.
 */
public abstract class HttpAPIAdapter {

    /**
     * Twenty seconds, used for both the connect and the read timeout. It is also the fallback for
     * a timeoutMs of 0 or less.
     */
    private static final int DEFAULT_TIMEOUT = 20 * 1000;

    /** Charset of request parameters and reply bodies, given by setCharEncode(). */
    protected String CHARENCODE;

    private Context context;

    public HttpAPIAdapter(BaseApplication app) {
        this.context = app;
        // This runs inside the constructor, so a subclass override runs before the subclass's own
        // fields are set and must not read them.
        CHARENCODE = setCharEncode();
    }

    /**
     * The charset for CHARENCODE; UTF-8 unless a subclass says otherwise.
     */
    public String setCharEncode() {
        return "UTF-8";
    }

    /**
     * The newest version the server offers, or null.
     */
    public abstract VersionInfo getAppNewVersion();

    /**
     * GET url?params; the reply body, or null when the status is not 200.
     */
    public String get(String url, List<NameValuePair> params) throws IOException {
        return get(url, params, DEFAULT_TIMEOUT);
    }

    /**
     * As get(url, params), with timeoutMs for connecting and for reading; 0 means the default.
     */
    public String get(String url, List<NameValuePair> params, int timeoutMs) throws IOException {
        String fullUrl = url;
        if (params != null && !params.isEmpty()) {
            // Uses '&' when url already has a query. For example, "a?x=1" plus y=2 gives
            // "a?x=1&y=2".
            fullUrl = url + (url.indexOf('?') >= 0 ? "&" : "?")
                    + URLEncodedUtils.format(params, CHARENCODE);
        }
        CorePreferences.DEBUG("GET " + fullUrl);
        HttpURLConnection conn = open(fullUrl, timeoutMs);
        try {
            return readBody(conn);
        } finally {
            // disconnect in finally releases the connection even when reading throws.
            conn.disconnect();
        }
    }

    /**
     * Multipart POST of entity to url; the reply body, or null when the status is not 200.
     */
    public String post(String url, MultipartEntity entity) throws IOException {
        CorePreferences.DEBUG("POST multipart " + url);
        HttpURLConnection conn = open(url, DEFAULT_TIMEOUT);
        try {
            // setDoOutput and the method must be set before getOutputStream, which connects.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The entity's content type carries the multipart boundary, so it has to come from the
            // entity.
            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = conn.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * GET with the parameters of a map; the raw reply body.
     */
    public String getWithString(String url, Map<String, String> params)
            throws HtppApiException, NetworkUnavailableException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // params must not be null; a null map throws NullPointerException here.
        for (Map.Entry<String, String> e : params.entrySet()) {
            list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        // No JSON parsing happens; the body is returned as it was received.
        return request(url, list, null, false);
    }

    /**
     * GET, then the JSON object of the reply copied into a new instance of bean's class.
     */
    public <T> T getWithObject(String url, List<NameValuePair> params, T bean)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // bean must not be null; only its runtime class is used.
        return toObject(request(url, params, null, false), bean);
    }

    /**
     * Form-encoded POST of params, then the JSON object of the reply copied into a new instance
     * of bean's class.
     */
    public <T> T postWithObject(String url, List<NameValuePair> params, T bean)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {
        return toObject(request(url, params, null, true), bean);
    }

    /**
     * Multipart POST, then the JSON object of the reply copied into a new instance of bean's
     * class.
     */
    public <T> T postWithObject(String url, MultipartEntity entity, T bean)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {
        return toObject(request(url, null, entity, true), bean);
    }

    /**
     * GET, then each object of the JSON array of the reply copied into a new instance of bean's
     * class.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getWithList(String url, List<NameValuePair> params, T bean)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {
        String body = request(url, params, null, false);
        try {
            // An empty array gives an empty list. A reply that is not an array becomes
            // HttpParseException.
            JSONArray array = new JSONArray(body);
            List<T> list = new ArrayList<T>();
            for (int i = 0; i < array.length(); i++) {
                // One element that is not an object, or cannot fill the class, fails the whole
                // list.
                list.add((T) ReflectUtil.copy(bean.getClass(), array.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            throw new HttpParseException("reply of " + url + " is not a JSON array", e);
        } catch (ReflectException e) {
            throw new HttpParseException("cannot fill " + bean.getClass().getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T toObject(String body, T bean) throws HttpParseException {
        try {
            return (T) ReflectUtil.copy(bean.getClass(), new JSONObject(body));
        } catch (JSONException e) {
            throw new HttpParseException("reply is not a JSON object", e);
        } catch (ReflectException e) {
            throw new HttpParseException("cannot fill " + bean.getClass().getName(), e);
        }
    }

    /**
     * Sends a GET of params (post false), else a multipart POST of entity when there is one, else
     * a form POST of params; returns the reply body.
     */
    private String request(String url, List<NameValuePair> params, MultipartEntity entity,
            boolean post) throws HtppApiException, NetworkUnavailableException {
        // Checked first, so no connection is tried without an active network.
        checkNetwork();
        String body;
        try {
            if (!post) {
                // The post flag picks the method; entity is looked at only for a POST.
                body = get(url, params);
            } else if (entity != null) {
                body = post(url, entity);
            } else {
                body = postForm(url, params);
            }
        } catch (IOException e) {
            // Every IOException, including a timeout or a refused connection, is reported as
            // NetworkUnavailableException.
            throw new NetworkUnavailableException(e);
        }
        // A null body means readBody saw a status other than 200.
        if (body == null) {
            throw new HtppApiException("HTTP request failed: " + url);
        }
        return body;
    }

    private String postForm(String url, List<NameValuePair> params) throws IOException {
        // A null params list posts an empty body.
        String form = params == null ? "" : URLEncodedUtils.format(params, CHARENCODE);
        CorePreferences.DEBUG("POST " + url + " " + form);
        HttpURLConnection conn = open(url, DEFAULT_TIMEOUT);
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=" + CHARENCODE);
            OutputStream out = conn.getOutputStream();
            try {
                // Encoded with CHARENCODE so the bytes match the charset named in the header.
                out.write(form.getBytes(CHARENCODE));
            } finally {
                out.close();
            }
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    private void checkNetwork() throws NetworkUnavailableException {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new NetworkUnavailableException("no active network");
        }
    }

    private HttpURLConnection open(String url, int timeoutMs) throws IOException {
        // A timeout of 0 or below falls back to DEFAULT_TIMEOUT.
        int timeout = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        // Caches are off so that each call reaches the server.
        conn.setUseCaches(false);
        return conn;
    }

    private String readBody(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        // Any status other than 200, for example 201 or 304, returns null, and request turns that
        // into HtppApiException. The error body is not read.
        if (status != HttpURLConnection.HTTP_OK) {
            CorePreferences.ERROR("HTTP " + status + " from " + conn.getURL());
            return null;
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The whole body is buffered before decoding, so a multibyte character split between
            // two reads is still decoded correctly.
            return new String(out.toByteArray(), CHARENCODE);
        } finally {
            in.close();
        }
    }
}
