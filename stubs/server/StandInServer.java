// Stand-in for the servers the app names (files.config-host.example, media.example, git.example,
// fonts.gstatic.com): one HTTPS server on 127.0.0.1:443 that serves the files lying in its data folder,
// stubs/server-data (-Dstandin.data), as <data>/<host>/<URL path>, and 404 for anything else; it writes no
// replies of its own. The test JVM's hosts file (-Djdk.net.hosts.file=stubs/server/hosts) points those hosts at
// 127.0.0.1, and its trust store (-Djavax.net.ssl.trustStore=stubs/server/standin.p12) holds the server's key and
// self-signed certificate, which the server presents. The surefire argLine sets these, and turns Robolectric's
// Conscrypt off (-Drobolectric.conscryptMode=OFF): with Conscrypt first, the JDK's TLS fails to start.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static HttpsServer server;

    private StandInServer() {
    }

    /**
     * Starts the server, once. A port already taken (by the server started in another Robolectric sandbox,
     * whose class loader has its own copy of this class, or by another test JVM) is taken to be it serving.
     */
    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) {
            return;
        }
        Path data = Paths.get(System.getProperty("standin.data")).toAbsolutePath().normalize();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> serve(data, exchange));
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        https.start();
        server = https;
    }

    /** Stops the server this class started, so that later tests run with no server, as before. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(Path data, HttpExchange exchange) throws IOException {
        try (exchange) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            Path file = data.resolve(host + exchange.getRequestURI().getPath()).normalize();
            if (host.isEmpty() || !file.startsWith(data) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = Files.probeContentType(file);
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            long size = Files.size(file);
            // -1: no body; 0 would mean a chunked body
            exchange.sendResponseHeaders(200, head || size == 0 ? -1 : size);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            }
        }
    }
}
