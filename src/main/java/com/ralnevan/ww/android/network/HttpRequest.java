/*
 * A mutable description of one request that is turned into a concrete request only when it is
 * sent. Setters gather the method, path, query pairs, headers and body. getUrl joins them below a
 * base URL, and getUriRequest builds the matching Apache request from that URL. toJson and
 * fromJson carry the same fields through JSON. Only the header methods and getUriRequest are
 * synchronized.
 */
package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.util.Pair;
import com.ralnevan.ww.android.network.util.FormEntity;
import com.ralnevan.ww.android.network.util.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to one of the SDK's servers: method, path below the client's base URL, query
 * parameters, headers and an optional body. Query parameters always go into the URL; the path may
 * carry a query of its own.
 */
public class HttpRequest {

    /**
     * getUriRequest treats any method other than POST, PUT or DELETE (case ignored) as GET.
     */
    private String method = "GET";
    private String path = "";
    /**
     * A list, so keys may repeat and their order is kept in the URL.
     */
    private final List<Pair<String, String>> queryParams = new ArrayList<Pair<String, String>>();
    /**
     * setHeader keeps names unique, ignoring case.
     */
    private final List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
    private HttpEntity body;

    public HttpRequest() {
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // null is stored as "", so getUrl never appends "null".
        this.path = path == null ? "" : path;
    }

    public void addQueryParam(String key, String value) {
        queryParams.add(new Pair<String, String>(key, value));
    }

    public List<Pair<String, String>> getQueryParams() {
        // Returns the live list, so changes made through it change the request.
        return queryParams;
    }

    /** Sets a header, replacing any value it had. */
    public synchronized void setHeader(String name, String value) {
        // Removes every header with the same name, ignoring case; i-- re-checks the shifted index
        // so that two adjacent matches are both removed. The new value goes last.
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).getKey().equalsIgnoreCase(name)) {
                headers.remove(i--);
            }
        }
        headers.add(new Pair<String, String>(name, value));
    }

    public synchronized List<Pair<String, String>> getHeaders() {
        // A copy, so callers can iterate while another thread calls setHeader.
        return new ArrayList<Pair<String, String>>(headers);
    }

    public HttpEntity getBody() {
        return body;
    }

    public void setBody(HttpEntity body) {
        this.body = body;
    }

    public void setBody(FormEntity form) {
        try {
            this.body = form.toUrlEncodedFormEntity();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A form body of the parameters. */
    public void setBody(RequestParams params) {
        List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
        for (Pair<String, String> field : params.toListOfPairs()) {
            fields.add(new BasicNameValuePair(field.getKey(), field.getValue()));
        }
        try {
            // The parameters become a UTF-8 form-encoded body, in the order toListOfPairs gives
            // them.
            this.body = new UrlEncodedFormEntity(fields, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The URL of this request below the given base: base, path, then the query parameters. */
    public String getUrl(String baseUrl) {
        StringBuilder url = new StringBuilder(baseUrl == null ? "" : baseUrl).append(path);
        // If base or path already carries a '?', the parameters follow with '&': path "/u?x=1"
        // plus (a, "b c") gives "/u?x=1&a=b+c". A null value gives "a=".
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        try {
            for (Pair<String, String> param : queryParams) {
                url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    /** The Apache request for this request below the given base URL, with its headers. */
    public synchronized HttpUriRequest getUriRequest(String baseUrl) {
        String url = getUrl(baseUrl);
        HttpRequestBase request;
        if ("POST".equalsIgnoreCase(method)) {
            request = new HttpPost(url);
        } else if ("PUT".equalsIgnoreCase(method)) {
            request = new HttpPut(url);
        } else if ("DELETE".equalsIgnoreCase(method)) {
            request = new HttpDelete(url);
        } else {
            request = new HttpGet(url);
        }
        // A body set on a GET or DELETE request is not sent.
        if (body != null && request instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) request).setEntity(body);
        }
        for (Pair<String, String> header : headers) {
            request.setHeader(header.getKey(), header.getValue());
        }
        return request;
    }

    /** The request as JSON, so that it can be kept and sent again later. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Query parameters and headers become arrays of [key, value] pairs.
        json.put("method", method);
        json.put("path", path);
        json.put("query", pairsToJson(queryParams));
        json.put("headers", pairsToJson(getHeaders()));
        if (body != null) {
            // The body is kept as text and its content type is kept apart, because the text alone
            // does not carry it.
            json.put("body", RequestUtil.entityAsStringForDebugging(body));
            if (body.getContentType() != null) {
                json.put("contentType", body.getContentType().getValue());
            }
        }
        return json;
    }

    public static HttpRequest fromJson(JSONObject json) throws JSONException {
        HttpRequest request = new HttpRequest();
        request.setMethod(json.getString("method"));
        request.setPath(json.getString("path"));
        JSONArray query = json.getJSONArray("query");
        for (int i = 0; i < query.length(); i++) {
            // A pair without a second element reads back as a null value.
            request.addQueryParam(query.getJSONArray(i).getString(0), query.getJSONArray(i).optString(1, null));
        }
        JSONArray headers = json.getJSONArray("headers");
        for (int i = 0; i < headers.length(); i++) {
            // setHeader collapses any names that differ only in case, so the last one read wins.
            request.setHeader(headers.getJSONArray(i).getString(0), headers.getJSONArray(i).getString(1));
        }
        if (json.has("body")) {
            // The body always comes back as a UTF-8 string entity, whatever entity type it was
            // saved from; its content type is null if none was saved.
            StringEntity body = new StringEntity(json.getString("body"), "UTF-8");
            body.setContentType(json.optString("contentType", null));
            request.setBody(body);
        }
        return request;
    }

    private static JSONArray pairsToJson(List<Pair<String, String>> pairs) {
        JSONArray array = new JSONArray();
        for (Pair<String, String> pair : pairs) {
            array.put(new JSONArray().put(pair.getKey()).put(pair.getValue()));
        }
        return array;
    }
}
