/*
 * Sends each request on a thread pool and reports back through the handler. sendRequest turns the
 * HttpRequest into an Apache request below the base URL, adds the User-Agent, then queues a task.
 * On a pool thread, execute replays that request over HttpURLConnection, sends the client's
 * cookies, and reads the whole answer into memory. It stores the Set-Cookie values back into the
 * same store and wraps the answer as an Apache response. Clients without a pool of their own share
 * one static pool, while each client keeps its own cookie store.
 */
package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.util.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Sends {@link HttpRequest}s below a base URL on a thread pool and hands each answer to an
 * {@link AsyncHttpResponseHandler}, which calls back on the thread that created it.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * Created on the first send that needs it and then shared by every client whose threadPool is
     * null.
     */
    private static ThreadPoolExecutor defaultThreadPool;

    private ThreadPoolExecutor threadPool;
    /**
     * With the default "", the request path is used as the whole URL.
     */
    private String baseURL = "";
    /**
     * Each client has its own store; setCookieStore only affects sends made after it, because
     * sendRequest captures the store when it queues a send.
     */
    private CookieStore cookieStore = new BasicCookieStore();
    private String userAgent;

    public HttpClient() {
    }

    private static synchronized ThreadPoolExecutor getDefaultThreadPool() {
        if (defaultThreadPool == null) {
            // At most four requests run at once and the rest wait in the unbounded queue; with
            // core timeout allowed, all four threads end after 30 idle seconds.
            defaultThreadPool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            defaultThreadPool.allowCoreThreadTimeOut(true);
        }
        return defaultThreadPool;
    }

    public void setThreadPool(ThreadPoolExecutor threadPool) {
        this.threadPool = threadPool;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /** Adds the headers that every request of this client carries. */
    void addHeaders(HttpUriRequest uriRequest) {
        // No header is set when userAgent is null, so the connection's default User-Agent applies.
        if (userAgent != null) {
            uriRequest.setHeader("User-Agent", userAgent);
        }
    }

    /**
     * Sends the request below the base URL. The Apache request is built now, so later changes to
     * the request do not reach this send. The transport is the platform's HttpURLConnection; the
     * answer reaches the handler as an Apache response.
     */
    public void sendRequest(final HttpRequest httpRequest, final AsyncHttpResponseHandler responseHandler) {
        final HttpUriRequest uriRequest = httpRequest.getUriRequest(baseURL);
        addHeaders(uriRequest);
        MLog.d(TAG, "Sending " + uriRequest.getRequestLine());
        // Captured here so that a later setCookieStore cannot move this send's cookies to another
        // store.
        final CookieStore cookies = cookieStore;
        (threadPool != null ? threadPool : getDefaultThreadPool()).execute(new Runnable() {
            @Override
            public void run() {
                // The handler gets start first, then either the response or the failure, and
                // finish always through finally; an unchecked exception skips both response and
                // failure but still reaches finish.
                responseHandler.sendStartMessage();
                try {
                    responseHandler.sendResponseMessage(execute(uriRequest, cookies));
                } catch (IOException e) {
                    MLog.e(TAG, "Request failed: " + uriRequest.getRequestLine(), e);
                    responseHandler.sendFailureMessage(e, null, httpRequest);
                } finally {
                    responseHandler.sendFinishMessage();
                }
            }
        });
    }

    private static HttpResponse execute(HttpUriRequest request, CookieStore cookies) throws IOException {
        URL url = request.getURI().toURL();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(request.getMethod());
        // Copies every Apache header, including the User-Agent from addHeaders, before the
        // connection is opened.
        for (Header header : request.getAllHeaders()) {
            connection.setRequestProperty(header.getName(), header.getValue());
        }
        StringBuilder cookieHeader = new StringBuilder();
        // Every cookie in the store is joined into one header, whatever its domain or path;
        // cookies a=1 and b=2 give "a=1; b=2".
        for (Cookie cookie : cookies.getCookies()) {
            cookieHeader.append(cookieHeader.length() == 0 ? "" : "; ").append(cookie.getName()).append('=')
                    .append(cookie.getValue());
        }
        if (cookieHeader.length() > 0) {
            connection.setRequestProperty("Cookie", cookieHeader.toString());
        }
        try {
            // Only POST and PUT requests with a non-null entity write a body; GET and DELETE never
            // do.
            if (request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
                HttpEntity body = ((HttpEntityEnclosingRequest) request).getEntity();
                if (body.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                connection.setDoOutput(true);
                // getOutputStream connects, so all request properties must already be set at this
                // point.
                OutputStream out = connection.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // For status 400 and above the body comes from the error stream, because
            // getInputStream throws for those codes; the error stream may be null, which leaves
            // the content empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0;) {
                        content.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
            if (setCookies != null) {
                for (String setCookie : setCookies) {
                    // Only the name=value part before the first ';' is kept; "sid=abc; Path=/x;
                    // HttpOnly" becomes cookie sid=abc with the request host as domain and path
                    // "/". Entries with no name (eq <= 0) are skipped.
                    String pair = setCookie.split(";", 2)[0];
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                        cookie.setDomain(url.getHost());
                        cookie.setPath("/");
                        cookies.addCookie(cookie);
                    }
                }
            }
            // The status line always reads HTTP/1.1, and the body is a byte copy that stays
            // readable after disconnect.
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status,
                    connection.getResponseMessage()));
            ByteArrayEntity entity = new ByteArrayEntity(content.toByteArray());
            entity.setContentType(connection.getContentType());
            response.setEntity(entity);
            return response;
        } finally {
            // Runs on success and on failure alike, after the body has been fully copied.
            connection.disconnect();
        }
    }
}
