/*
 * Stand-in for the app's remote content host (schoolhub.example), which can't be had here: a
 * small HTTP server on 127.0.0.1 that serves the files of a folder (stubs/host/www) under the
 * paths that the app requests, and answers a missing file with 404 and a short error page, as a
 * web server does. use() also points every https URL opened in this JVM at it, keeping the path,
 * so that ServiceHandler's requests and Picasso's image loads reach it while the URLs in
 * CustomWindow stay as they are. The main code knows nothing of it.
 */
package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class ContentHost {
    /** System properties, since each Robolectric sandbox loads this class anew. */
    public static final String PORT = "stubhost.port";
    private static final String INSTALLED = "stubhost.installed";

    private ContentHost() {
    }

    /** Starts the server on the folder once per JVM and sends https requests to it. */
    public static synchronized void use(File root) throws IOException {
        if (System.getProperty(PORT) == null) {
            System.setProperty(PORT, String.valueOf(start(root.getCanonicalFile())));
        }
        if (System.getProperty(INSTALLED) == null) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    int port = Integer.parseInt(System.getProperty(PORT));
                    return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
                }
            });
            System.setProperty(INSTALLED, "true");
        }
    }

    private static int start(File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> serve(root, exchange));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-host");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        byte[] body;
        int status = 200;
        if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", type(file.getName()));
        } else {
            status = 404;
            body = "<html><head><title>404 Not Found</title></head><body><h1>Not Found</h1><p>The requested URL was not found on this server.</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String type(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }
}
