/*
 * Turns each analytics event into JSON, runs it through an ordered list of handlers that add or
 * check fields, and sends the resulting string over a channel. The constructor itself reports a
 * session-start event, so the channel must be able to send by then. startClosing reports a
 * session-end event before closing the channel. login inserts a user handler at the front of the
 * list.
 */
package com.v1.ralnevan.android.analytics.internal;

import com.v1.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.JSONBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventReporterSession implements IEventReporterSession {

	private IStringChannel stringChannel;
	private ArrayList<IJSONObjectHandler> modifiers = new ArrayList<IJSONObjectHandler>();

	public EventReporterSession(IStringChannel stringChannel, Iterable<IJSONObjectHandler> modifiers)
			throws EventReportException {
		initSession(stringChannel, modifiers);
	}

	public EventReporterSession(IStringChannel stringChannel, Iterable<IJSONObjectHandler> modifiers, long userId,
			String gamerTag) throws EventReportException {
        // The user handler goes first, ahead of the supplied handlers.
        this.modifiers.add(new EventUserMetaDataHandler(userId, gamerTag));
		initSession(stringChannel, modifiers);
	}

	private void initSession(IStringChannel stringChannel, Iterable<IJSONObjectHandler> modifiers)
			throws EventReportException {
		this.stringChannel = stringChannel;
		for (final IJSONObjectHandler modifier : modifiers) {
			this.modifiers.add(modifier);
		}
		// A fresh session-id handler for each session, appended after the supplied handlers.
		this.modifiers.add(new EventSessionMetaDataHandler());
		// Sent during construction, so a failure here makes the constructor throw.
		report(new SessionStartEvent());

	}

    /**
     * A session holds at most one user handler; one added at construction also counts.
     */
    public void login(long userId, String gamerTag) throws AlreadyLoggedInException {
        for (final IJSONObjectHandler modifier : modifiers) {
            if (modifier instanceof EventUserMetaDataHandler) {
                throw new AlreadyLoggedInException("User already logged in");
            }
        }
        // Inserted at the front, the same position the user-aware constructor uses.
        modifiers.add(0, new EventUserMetaDataHandler(userId, gamerTag));
    }

	public void report(IAnalyticsEvent event) throws EventReportException {
		final String jsonRequestStr;
		try {
			// Any exception while building the JSON or running a handler, including a validation
			// failure, aborts the report before anything is sent.
			final JSONObject json = new JSONBuilder().toJSONObject(event);
			for (final IJSONObjectHandler modifier : modifiers) {
				modifier.process(json);
			}
			jsonRequestStr = json.toString();
		} catch (final Exception exc) {
			throw new EventReportException("Error constructing event request", exc);
		}
		try {
			stringChannel.send(jsonRequestStr);
		} catch (final Exception exc) {
			throw new EventReportException("Error sending event", exc);
		}
	}

	@Override
	public void startClosing() throws Exception {
		synchronized (this) {
			// The end event must go out before the channel starts closing, because a closed
			// channel may drop it.
			report(new SessionEndEvent());
			stringChannel.startClosing();
		}
	}

	@Override
	public boolean waitUntilClosed(long timeOutMillis) throws Exception {
		return stringChannel.waitUntilClosed(timeOutMillis);
	}

	@Override
	public boolean isOpen() {
		return stringChannel.isOpen();
	}

}
