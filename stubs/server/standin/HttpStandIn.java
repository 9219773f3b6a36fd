/*
 * Stand-in: the HTTP(S) side of the stand-in servers. It stands in for the hosts that the app and
 * the SDK reach (platform, bank, analytics, web view pages, game server); it is not their code.
 * One port on this machine takes plain HTTP and TLS alike (told apart by the first byte), so that
 * a URL's scheme may be http or https for the same host:port. The TLS key is stubs/tls/standin.p12.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Accepts connections on the loopback address and reads one request per connection, each on its
 * own daemon thread. A first byte of 0x16 starts TLS over the same socket with the key file from
 * the standin.tls directory; any other first byte is read as plain HTTP. Each request, with its
 * headers, its Content-Length or chunked body, and its query and form parameters, is recorded. It
 * is then offered to the fault handlers and after them to the others, in the order they were
 * added. The first non-null response is written with Connection: close. If no handler answers, the
 * reply is a 404 JSON body, and a thrown exception gives a 500. A read error just closes the
 * socket.
 */
public class HttpStandIn {

    /** A request as the server read it; parameters are the query's and a form body's together. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final String body;
        public final boolean secure;

        Request(String method, String target, String body, boolean secure, Map<String, String> headers) {
            this.method = method;
            int q = target.indexOf('?');
            this.path = q < 0 ? target : target.substring(0, q);
            this.headers.putAll(headers);
            this.body = body;
            this.secure = secure;
            if (q >= 0) {
                parse(target.substring(q + 1), params);
            }
            String type = this.headers.get("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body, params);
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        static void parse(String form, Map<String, String> into) {
            for (String pair : form.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                try {
                    into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        /** Further header lines, such as "Set-Cookie: name=value; Path=/". */
        public final List<String> headers = new ArrayList<String>();

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        public static Response json(Object json) {
            return new Response(200, "application/json", String.valueOf(json));
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html);
        }

        public static Response status(int status, String body) {
            return new Response(status, "application/json", body);
        }
    }

    public interface Handler {
        /** The answer, or null when the request is not this handler's. */
        Response handle(Request request) throws Exception;
    }

    private final List<Handler> handlers = new ArrayList<Handler>();
    private final List<Handler> faults = new ArrayList<Handler>();
    private final List<Request> received = new ArrayList<Request>();
    private final ServerSocket serverSocket;
    private final SSLContext tls;

    public HttpStandIn(int port) throws Exception {
        // The JDK's own TLS, whatever provider the test host puts first.
        tls = SSLContext.getInstance("TLS", "SunJSSE");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyFile());
        try {
            keys.load(in, "standin".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, "standin".toCharArray());
        tls.init(kmf.getKeyManagers(), null, null);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        serverSocket.setReuseAddress(true);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static File keyFile() {
        String dir = System.getProperty("standin.tls", "stubs/tls");
        return new File(dir, "standin.p12");
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void addHandler(Handler handler) {
        handlers.add(handler);
    }

    /** A handler asked before the others, as a fault in front of the servers would be; until clearFaults. */
    public synchronized void addFault(Handler fault) {
        faults.add(fault);
    }

    public synchronized void clearFaults() {
        faults.clear();
    }

    /** The requests received so far, oldest first. */
    public synchronized List<Request> getReceived() {
        return new ArrayList<Request>(received);
    }

    public synchronized void clearReceived() {
        received.clear();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "stand-in request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try {
            PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 1);
            int first = in.read();
            if (first < 0) {
                socket.close();
                return;
            }
            boolean secure = first == 0x16;
            InputStream input;
            OutputStream output;
            if (secure) {
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket,
                        new ByteArrayInputStream(new byte[] {(byte) first}), true);
                ssl.setUseClientMode(false);
                input = ssl.getInputStream();
                output = ssl.getOutputStream();
            } else {
                in.unread(first);
                input = in;
                output = socket.getOutputStream();
            }
            Request request = read(input, secure);
            if (request != null) {
                write(output, answer(request));
            }
            socket.close();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    private Response answer(Request request) {
        List<Handler> current;
        synchronized (this) {
            received.add(request);
            current = new ArrayList<Handler>(faults);
            current.addAll(handlers);
        }
        try {
            for (Handler handler : current) {
                Response response = handler.handle(request);
                if (response != null) {
                    return response;
                }
            }
            return Response.status(404, "{\"Error\":{\"Code\":\"404\",\"Message\":\"No such resource\"}}");
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(500, "{\"error\":500,\"error_msg\":\"" + e + "\"}");
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                bytes.write(c);
            }
        }
        return c < 0 && bytes.size() == 0 ? null : new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Request read(InputStream in, boolean secure) throws IOException {
        String requestLine = line(in);
        if (requestLine == null || requestLine.length() == 0) {
            return null;
        }
        String[] parts = requestLine.split(" ");
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        String header;
        while ((header = line(in)) != null && header.length() > 0) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            int size;
            while ((size = Integer.parseInt(line(in).trim(), 16)) > 0) {
                body.write(readFully(in, size));
                line(in);
            }
            line(in);
        } else if (headers.containsKey("Content-Length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("Content-Length"))));
        }
        return new Request(parts[0], parts[1], new String(body.toByteArray(), StandardCharsets.UTF_8), secure, headers);
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        int read = 0;
        while (read < size) {
            int n = in.read(data, read, size - read);
            if (n < 0) {
                throw new IOException("Body ended early");
            }
            read += n;
        }
        return data;
    }

    private static void write(OutputStream out, Response response) throws IOException {
        String head = "HTTP/1.1 " + response.status + " " + (response.status < 300 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + response.contentType + "\r\n" + "Content-Length: " + response.body.length + "\r\n";
        for (String header : response.headers) {
            head += header + "\r\n";
        }
        head += "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }
}
