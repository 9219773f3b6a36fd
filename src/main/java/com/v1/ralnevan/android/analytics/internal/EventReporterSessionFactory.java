/*
 * Builds event reporter sessions for a chosen target server, each with its own handler list and
 * HTTP sender. The app and device metadata handlers are created once and shared by every session.
 * The sequence, time, normalizer and validator handlers are new for each session, so sequence
 * numbers and elapsed time restart per session. The target server is resolved to a host each time
 * a session is made.
 */
package com.v1.ralnevan.android.analytics.internal;

import android.content.Context;

import com.v1.ralnevan.android.analytics.IEventReporter.EventReportException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;

public class EventReporterSessionFactory implements IEventReporterSessionFactory {
	public enum TargetServer {
		sandbox, production
	};

	private TargetServer targetServer;

	/**
	 * Region ids a caller can pass as regionId; this class does not read them itself.
	 */
	public final String regionIdUS = "US"; // EN; United States
	public final String regionIdCH = "CH"; // Simplified Chinese
	public final String regionIdJP = "JP"; // Japan

	/**
	 * Shared by all sessions from this factory.
	 */
	private List<IJSONObjectHandler> eventHandlers = new ArrayList<IJSONObjectHandler>();

	public EventReporterSessionFactory(TargetServer targetServer, String regionId, String appId, String appVersion,
			String ndkVersion, Context context) {
		this.targetServer = targetServer;
		eventHandlers.add(new EventAppMetaDataHandler(regionId, appId, appVersion, ndkVersion));
		eventHandlers.add(new EventDeviceMetaHandler(context));
	}

	/**
	 * Maps the target to an https host through the ServerMode helper. The default branch throws
	 * for any enum value without a case.
	 */
	static HttpHost getHttpHostFromTargetServer(TargetServer targetServer) throws Exception {
		HttpHost server;
		switch (targetServer) {
		case sandbox:
			server = HttpHost.create("https://" + com.ralnevan.global.android.ServerMode.host("analytics-sandbox.example"));
			break;
		case production:
			server = HttpHost.create("https://" + com.ralnevan.global.android.ServerMode.host("analytics.example"));
			break;
		default:
			throw new Exception("Unsupport target server value:" + targetServer.toString());
		}
		return server;
	}

	@Override
	public IEventReporterSession newEventReporterSession(long userId, String gamerTag) throws EventReportException {
		List<IJSONObjectHandler> handlers = getDefaultHandlers();
		IEventReporterSession result = new EventReporterSession(getDefaultSender(), handlers, userId, gamerTag);
		return result;
	}
	@Override
	public IEventReporterSession newEventReporterSession() throws EventReportException {
		List<IJSONObjectHandler> handlers = getDefaultHandlers();
		IEventReporterSession result = new EventReporterSession(getDefaultSender(), handlers);
		return result;
	}

	/**
	 * Handlers run in this order: shared metadata, then sequence number and time, then
	 * normalization, and validation last among these, so it checks the fields the earlier ones
	 * added.
	 */
	private List<IJSONObjectHandler> getDefaultHandlers() {
		List<IJSONObjectHandler> handlers = new ArrayList<IJSONObjectHandler>();

		handlers.addAll(eventHandlers);

		handlers.add(new EventSequenceNumberHandler());
		handlers.add(new EventTimeHandler());
		handlers.add(new EventPropertyNormalizerHandler());
		handlers.add(new EventValidateHandler());
		return handlers;
	}

	/**
	 * Host lookup failures are rewrapped as EventReportException, so callers see one exception
	 * type.
	 */
	protected IStringChannel getDefaultSender() throws EventReportException {
		HttpHost server = null;

		try {
			server = getHttpHostFromTargetServer(targetServer);
		} catch (Exception e) {
			throw new EventReportException("Error getting http host", e);
		}
		return new NGPipesSender(server);
	}

}
