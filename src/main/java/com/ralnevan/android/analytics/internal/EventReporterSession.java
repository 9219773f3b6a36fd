/*
 * Converts each event to a JSON object and passes it through an ordered list of handlers that add
 * metadata. The result is sent as a string over a string channel. Construction fills the list: an
 * optional user handler, then the supplied handlers, then a session handler whose ID becomes the
 * session ID. It then reports a session-start event at once, so a failing channel makes the
 * constructor throw. startClosing reports a session-end event and then closes the channel.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.models.JSONBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phone's view on a persistent network connection to the server. All events are
 * transmitted with this sessionId.
 */
public class EventReporterSession implements IEventReporterSession {

    // output
    private String sessionId;
    private IStringChannel stringChannel;
    // do NOT modify and send them at the same time, the list iterators are not safe for concurrent modification
    private ArrayList<IJSONObjectHandler> modifiers = new ArrayList<IJSONObjectHandler>();

    /**
     * The user handler is added before the supplied handlers, so it runs first. A later login on
     * this session throws.
     */
    public EventReporterSession(IStringChannel stringChannel, Iterable<IJSONObjectHandler> modifiersIn, long userId, String userName, String gameName) throws IEventReporter.EventReportException {
        this.modifiers.add(new EventUserMetaDataHandler(userId, userName));
        initSession(stringChannel, modifiersIn, gameName);
    }

    public EventReporterSession(IStringChannel stringChannel, Iterable<IJSONObjectHandler> modifiersIn, String gameName) throws IEventReporter.EventReportException {
        initSession(stringChannel, modifiersIn, gameName);
    }
    private void initSession(IStringChannel stringChannel, Iterable<IJSONObjectHandler> modifiersIn, String gameName) throws IEventReporter.EventReportException {
        this.stringChannel = stringChannel;
        // Supplied handlers are appended in the iteration order of modifiersIn.
        for (IJSONObjectHandler modifier : modifiersIn) {
            modifiers.add(modifier);
        }
        // make sure our session info modifier comes last
        EventSessionMetaDataHandler sessionHandler = new EventSessionMetaDataHandler(gameName);
        // JSONObject.put overwrites existing keys, so for any key set by several handlers, the
        // value from this last handler is the one sent.
        modifiers.add(sessionHandler);
        sessionId = sessionHandler.getSessionId();
        // Any reporting or sending failure here propagates out of the constructor.
        report(new SessionStartEvent());
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void login(long userId, String userName)
        throws IEventReporterSession.AlreadyLoggedInException {
        // Allows at most one user per session, whether that user was set by the constructor or by
        // an earlier login.
        if (getUserMetaDataHandler() != null) {
            throw new IEventReporterSession.AlreadyLoggedInException("User already logged in");
        }
        // Appended after the session handler, so on later events it runs last.
        modifiers.add(new EventUserMetaDataHandler(userId, userName));
    }

    /**
     * Gets meta handler.
     * @return The EventUserMetaDataHandler managed by this session.
     */
    public EventUserMetaDataHandler getUserMetaDataHandler() {
        // Linear scan that returns the first user handler found, or null when no user is set.
        for (IJSONObjectHandler modifier : modifiers) {
            if (modifier instanceof EventUserMetaDataHandler) {
                return (EventUserMetaDataHandler) modifier;
            }
        }
        return null;
    }

    /**
     * Create asynchronous report request.
     */
    @Override
    public void report(IAnalyticsEvent event) throws IEventReporter.EventReportException {
        try {
            // Conversion failures are wrapped so callers see only EventReportException.
            report(new JSONBuilder().toJSONObject(event));
        } catch (JSONBuilder.JSONConversionException e) {
            throw new IEventReporter.EventReportException("Error constructing event request", e);
        }
    }

    @Override
    public void report(String eventJson) throws IEventReporter.EventReportException {
        try {
            // Malformed JSON text is reported as a construction error; nothing is sent.
            report(new JSONObject(eventJson));
        } catch (JSONException e) {
            throw new IEventReporter.EventReportException("Error constructing event request", e);
        }
    }

    /**
     * Handlers change the given object in place. The first handler exception stops the remaining
     * handlers and skips sending. Building and sending errors are wrapped with different messages
     * so they can be told apart.
     */
    protected void report(JSONObject request) throws IEventReporter.EventReportException {
        String jsonRequestStr;
        try {
            for (IJSONObjectHandler modifier : modifiers) {
                modifier.process(request);
            }
            jsonRequestStr = request.toString();
        } catch (Exception exc) {
            throw new IEventReporter.EventReportException("Error constructing event request", exc);
        }

        try {
            stringChannel.send(jsonRequestStr);
        } catch (Exception exc) {
            throw new IEventReporter.EventReportException("Error sending event", exc);
        }
    }

    @Override
    public void startClosing() throws Exception {
        synchronized (this) {
            try {
                // The finally block starts closing the channel even when the end event fails; the
                // report's exception still propagates afterwards.
                report(new SessionEndEvent());
            } finally {
                stringChannel.startClosing();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralnevan.android.analytics.internal.IEventReporterSession#waitUntilClosed(long)
     */
    @Override
    public boolean waitUntilClosed(long timeOutMillis)
    throws Exception {
        return stringChannel.waitUntilClosed(timeOutMillis);
    }

    @Override
    public boolean isOpen() {
        return stringChannel.isOpen();
    }
}
