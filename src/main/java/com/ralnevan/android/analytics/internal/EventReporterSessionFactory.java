package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.ServerMode;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.util.RequestStorage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.json.JSONObject;

/**
 * Makes the analytics sessions of an app. Each session sends through its own sender to the pipes
 * endpoint of the mode's analytics host, and every event passes the device, time and session
 * handlers and then the size rules of {@link PayloadSizeValidator}. Requests that fail are kept in
 * one store and sent again when the next session starts.
 */
public class EventReporterSessionFactory {

    private final Context context;
    private final HttpHost server;
    private final RequestStorage requestStorage;
    private final EventDeviceMetaHandler deviceHandler;
    private long userId;
    private String userName;

    public EventReporterSessionFactory(Context context, ServerMode serverMode)
            throws IEventReporter.EventReportException {
        String host = ServerMode.host(serverMode == ServerMode.PRODUCTION ? "analytics.example" : "analytics-sandbox.example");
        try {
            server = HttpHost.create("https://" + host);
        } catch (IllegalArgumentException e) {
            throw new IEventReporter.EventReportException("Error getting http host", e);
        }
        this.context = context;
        requestStorage = new RequestStorage(context, null) {
            @Override
            public void addRequest(String type, HttpRequest request) {
                // An HTTP error answer comes without the request: there is nothing to keep.
                if (request != null) {
                    super.addRequest(type, request);
                }
            }
        };
        deviceHandler = new EventDeviceMetaHandler(context);
    }

    /** Sessions made after this carry the user. */
    public synchronized void setUser(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public IEventReporterSession newEventReporterSession(String gameName) throws IEventReporter.EventReportException {
        List<IJSONObjectHandler> handlers = new ArrayList<IJSONObjectHandler>();
        handlers.add(deviceHandler);
        handlers.add(new EventTimeHandler());
        handlers.add(new IJSONObjectHandler() {
            private final PayloadSizeValidator validator = new PayloadSizeValidator();

            @Override
            public void process(JSONObject targetObj) throws Exception {
                validator.validate(targetObj);
            }
        });
        NGPipesSender sender = new NGPipesSender(server, context, requestStorage);
        IEventReporterSession session;
        synchronized (this) {
            session = userName == null ? new EventReporterSession(sender, handlers, gameName)
                    : new EventReporterSession(sender, handlers, userId, userName, gameName);
        }
        sender.retryFailedRequests();
        return session;
    }
}
