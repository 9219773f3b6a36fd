/*
 * Stand-in: starts the stand-in servers on this machine, once per JVM, on the port that the
 * "standin.port" setting names (the port that the app's gameServer string and the SDK's
 * "ralnevan.serverHost" setting point at).
 */
package standin;

public final class StandIns {

    private static final java.util.List<String> AD_TRACKING = java.util.Arrays.asList("/a/conversion",
            "/v1/cpi/startup", "/ads/receiver.php", "/conversion");

    private static HttpStandIn server;
    private static PlatformServer platform;
    private static GameServer game;

    /** The SDK's web pages: the bridge's Router, the JSUIWindow calls, and the page's title. */
    private static final String SDK_PAGE = "<html><head><script>\n"
            + "var Router = { callbacks: {}, next: 0,\n"
            + "  call: function(className, methodName, args, callback) {\n"
            + "    var id = String(Router.next++); Router.callbacks[id] = callback; args.push(id);\n"
            + "    location.href = 'mbg-bridge:///' + encodeURIComponent(JSON.stringify([{className: className,"
            + " methodName: methodName, parameterValues: args}]));\n"
            + "  },\n"
            + "  incomingMessages: function(messages) { messages.forEach(function(m) {\n"
            + "    var callback = Router.callbacks[m.callback]; delete Router.callbacks[m.callback];\n"
            + "    if (callback) { callback.apply(null, m.parameterValues); } }); },\n"
            + "  unblockLocationChange: function() {} };\n"
            + "</script></head><body onload=\"JSUIWindow.documentLoaded()\"><h1>%s</h1>\n"
            + "<button onclick=\"JSUIWindow.dismissWindow()\">Close</button></body></html>";

    private StandIns() {
    }

    /** Starts the servers if they are not running, with empty state. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = new HttpStandIn(Integer.parseInt(System.getProperty("standin.port", "18531")));
            server.addHandler(new HttpStandIn.Handler() {
                @Override
                public HttpStandIn.Response handle(HttpStandIn.Request request) throws Exception {
                    return platform().handle(request);
                }
            });
            server.addHandler(new HttpStandIn.Handler() {
                @Override
                public HttpStandIn.Response handle(HttpStandIn.Request request) throws Exception {
                    return game().handle(request);
                }
            });
            server.addHandler(new HttpStandIn.Handler() {
                @Override
                public HttpStandIn.Response handle(HttpStandIn.Request request) {
                    java.util.regex.Matcher page = java.util.regex.Pattern
                            .compile("^/android/2/[a-z]+/pages/([a-z_]+)\\.html$").matcher(request.path);
                    return page.matches() ? HttpStandIn.Response.html(String.format(SDK_PAGE, page.group(1))) : null;
                }
            });
            // The ad networks' tracking URLs: each request is kept by the server; the answer is plain.
            server.addHandler(new HttpStandIn.Handler() {
                @Override
                public HttpStandIn.Response handle(HttpStandIn.Request request) {
                    return AD_TRACKING.contains(request.path) ? HttpStandIn.Response.json("{\"success\":true}") : null;
                }
            });
        }
        reset();
    }

    /** Stops the servers, as if the hosts could not be reached; {@link #start} brings them back. */
    public static synchronized void stop() throws Exception {
        server.close();
        server = null;
    }

    /** Forgets what the servers were told. */
    public static synchronized void reset() {
        platform = new PlatformServer();
        game = new GameServer(platform);
        server.clearReceived();
        server.clearFaults();
    }

    public static synchronized HttpStandIn server() {
        return server;
    }

    public static synchronized GameServer game() {
        return game;
    }

    public static synchronized PlatformServer platform() {
        return platform;
    }

    /** host:port of the servers. */
    public static String host() {
        return "localhost:" + System.getProperty("standin.port", "18531");
    }
}
