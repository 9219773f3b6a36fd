/*
 * Keeps one analytics session: it builds an ordered list of event processors, takes the session id
 * from a SessionIdEvent appended after the caller's processors, and sends a SessionStartEvent as
 * soon as it is built. Every report, whether an IAnalyticsEvent or raw JSON, becomes a JSONObject
 * that each processor's validate is called on in list order before the sender transmits it as a
 * string. logIn adds a LoginEvent at most once per session, and shutdown sends a LogoutEvent
 * before closing the sender.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.models.JSONBuilder;
import com.ralnevan.ww.android.network.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventReportSession implements IEventReporterSession {

  private EventSender sender;
  private String sessionId;
  /**
   * Order matters for validation: an optional LoginEvent from the constructor, then the caller's
   * processors, then the SessionIdEvent, then any LoginEvent added later by logIn.
   */
  private ArrayList<EventProcessor> processors = new ArrayList<EventProcessor>();

  public EventReportSession(EventSender sender,
      Iterable<EventProcessor> eventProcessors, long loginTimeEpoch, String loginId,
      String userSuppliedSessionId) throws IEventReporter.EventReportException {
    // Added before initialize runs, so this processor already sees the SessionStartEvent, and a
    // later logIn on this session throws.
    processors.add(new LoginEvent(loginTimeEpoch, loginId));
    initialize(sender, eventProcessors, userSuppliedSessionId);
  }

  public EventReportSession(EventSender sender,
      Iterable<EventProcessor> eventProcessors, String userSuppliedSessionId)
      throws IEventReporter.EventReportException {
    initialize(sender, eventProcessors, userSuppliedSessionId);
  }

  private void initialize(EventSender sender,
      Iterable<EventProcessor> eventProcessors, String userSuppliedSessionId)
      throws IEventReporter.EventReportException {
    this.sender = sender;
    for (EventProcessor processor : eventProcessors) {
      processors.add(processor);
    }

    SessionIdEvent sessionIdEvent = new SessionIdEvent(userSuppliedSessionId);
    processors.add(sessionIdEvent);
    sessionId = sessionIdEvent.getSessionId();
    // Runs only after sender and sessionId are set, because report needs the sender; a failure
    // here makes the constructor throw.
    report(new SessionStartEvent());
  }

  @Override public final String getSessionId() {
    return this.sessionId;
  }

  @Override public final void logIn(long loginTimeEpoch, String loginId)
      throws AlreadyLoggedInException {
    LoginEvent currentLogin = null;

    // The whole list is scanned, so a LoginEvent from either the constructor or an earlier logIn
    // blocks a second login.
    for (EventProcessor eventProcessor : processors) {
      if (eventProcessor instanceof LoginEvent) {
        currentLogin = (LoginEvent) eventProcessor;
        break;
      }
    }

    if (currentLogin != null) {
      throw new AlreadyLoggedInException("User already logged in");
    } else {
      LoginEvent loginEvent = new LoginEvent(loginTimeEpoch, loginId);
      processors.add(loginEvent);
    }
  }

  @Override public final void report(IAnalyticsEvent event)
      throws IEventReporter.EventReportException {
    JSONObject payload;
    try {
      payload = new JSONBuilder().toJSONObject(event);
    } catch (JSONBuilder.JSONConversionException e) {
      throw new IEventReporter.EventReportException("Error constructing event request", e);
    }
    sendPayload(payload);
  }

  @Override public final void reportJson(String json) throws IEventReporter.EventReportException {
    try {
      // Only a parse error is wrapped here; an EventReportException thrown by sendPayload is not a
      // JSONException and passes through unchanged.
      sendPayload(new JSONObject(json));
    } catch (JSONException e) {
      throw new IEventReporter.EventReportException("Error constructing event request", e);
    }
  }

  private void sendPayload(JSONObject payload) throws IEventReporter.EventReportException {
    String payloadJson;
    try {
      for (EventProcessor processor : processors) {
        processor.validate(payload);
      }
      payloadJson = payload.toString();
    } catch (Exception e) {
      throw new IEventReporter.EventReportException("Error constructing event request", e);
    }
    try {
      sender.send(payloadJson, new ResponseHandler() {});
    } catch (Exception e) {
      throw new IEventReporter.EventReportException("Error sending event", e);
    }
  }

  @Override public final void shutdown() throws Exception {
    synchronized (this) {
      try {
        report(new LogoutEvent());
      } finally {
        sender.shutdown();
      }
    }
  }

  @Override public final boolean isActive() {
    return sender.isOpen();
  }
}
