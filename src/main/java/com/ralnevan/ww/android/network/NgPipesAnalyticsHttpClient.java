/*
 * Sends prepared HTTP requests to an analytics host on a background thread pool. The constructor
 * fixes the host and a content type; report hands a request to sendRequest, which stamps fixed
 * headers, sets the client's body charset, submits the work and, when a context is given, records
 * the pending Future against that context.
 */
package com.ralnevan.ww.android.network;

import android.content.Context;

import com.ralnevan.global.android.models.JSONBuilder;
import com.ralnevan.ww.android.loopj.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.json.JSONException;

/**
 * HTTP client implementation for NgPipes Analytics Service
 */
public class NgPipesAnalyticsHttpClient extends AbstractHttpClient {

    @SuppressWarnings("unused")
    private static final String tag = "RalnevanHttpClient";

    public NgPipesAnalyticsHttpClient( HttpHost server ){
        super();
        // Used by report as the Content-Type header value, not as an Accept header.
        this.m_accept = "application/json+batch";
        this.server = server;
    }

    protected void sendRequest( DefaultHttpClient client, HttpHost server, BasicHttpEntityEnclosingRequest request, String contentType, AsyncHttpResponseHandler responseHandler, Context context ){
        request.addHeader( "X-Ngpipes-Api", "1.0" );
        request.addHeader( "Content-Type", contentType );
        request.addHeader( "If-None-Match", "0" );
        // Set on the client's parameters rather than on the request, so it stays in force for
        // later requests made through the same client object.
        client.getParams().setParameter( "http.protocol.content-charset", "UTF-8" );
        Future<?> request1 = getThreadPool().submit( new HttpRequest( client, server, request, responseHandler ) );
        if( context != null ){
            // One list per context, created on first use; weak references let finished Futures be
            // collected while the map still holds the list.
            List<WeakReference<Future<?>>> list = getRequestMap().get( context );
            if( list == null ){
                list = new LinkedList<WeakReference<Future<?>>>();
                getRequestMap().put( context, list );
            }

            list.add( new WeakReference<Future<?>>( request1 ) );
        }
    }

    public void report( BasicHttpEntityEnclosingRequest request1, AsyncHttpResponseHandler responseHandler ) throws JSONException, JSONBuilder.JSONConversionException, UnsupportedEncodingException{
        // Passes a null context, so reported requests are never added to the request map.
        sendRequest( getHttpClient(), server, request1, m_accept, responseHandler, null );
    }


    private HttpHost server;
    private final String m_accept;
}
