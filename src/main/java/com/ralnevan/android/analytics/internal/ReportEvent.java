/*
 * Analytics event carrying an event id and an arbitrary JSON payload, both marked for JSON output
 * under the names evid and evpl; the constructor logs both values, and getEventPayload returns an
 * empty Payload.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.models.JSONField;
import com.ralnevan.global.android.models.JSONSerializable;

import org.json.JSONObject;

@JSONSerializable public final class ReportEvent extends BaseEvent {
  @JSONField(name = "evid") public final String eventId;
  @JSONField(name = "evpl") public final JSONObject payload;

  public ReportEvent(String eventId, JSONObject payload) {
    Logger.info("GamesListEvent", "Reporting event " + eventId + " with payload " + payload);
    this.eventId = eventId;
    this.payload = payload;
  }

  @Override public final String getEventId() {
    return eventId;
  }

  @Override public final IAnalyticsEvent.Payload getEventPayload() {
    return new IAnalyticsEvent.Payload() {
    };
  }
}
