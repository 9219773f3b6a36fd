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
        server.clearReceived();
    }

    public static synchronized HttpStandIn server() {
        return server;
    }

    public static synchronized PlatformServer platform() {
        return platform;
    }

    /** host:port of the servers. */
    public static String host() {
        return "localhost:" + System.getProperty("standin.port", "18531");
    }
}
