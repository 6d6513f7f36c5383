// Replacement for the web that the app calls (the RSS hosts, cloud storage, the Google and YouTube
// APIs, article pages and images), none of which can be reached here. It answers every host from
// files: <root>/<host>/<path>, where a path ending in "/" reads "index" in that folder and the query
// is ignored; 404 when there is no file. The app's code is unchanged: the JVM's proxy settings
// point its plain requests at one local server and its https CONNECT tunnels at another, and the
// build's trust store (target/web-trust.p12) makes the client trust the second one's certificate.
package com.valdator.bangladeshnews.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public class WebReplacement implements AutoCloseable {

    /** The system property that names the folder the answers come from. */
    public static final String ROOT_PROPERTY = "web.root";

    /** Held here, so the quieter level set on it is not lost when the logging system lets it go. */
    private static final Logger MOCK_WEB_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final File root;
    private final MockWebServer plain = new MockWebServer();
    private final MockWebServer secure = new MockWebServer();

    private WebReplacement(File root) {
        this.root = root;
    }

    /** Starts on the folder that the web.root property names, stubs/sites by default. */
    public static WebReplacement start() throws IOException {
        return start(new File(System.getProperty(ROOT_PROPERTY, "stubs/sites")));
    }

    public static WebReplacement start(File root) throws IOException {
        MOCK_WEB_SERVER_LOG.setLevel(Level.WARNING);
        WebReplacement web = new WebReplacement(root);
        web.plain.setDispatcher(web.new FileDispatcher(false));
        web.plain.start();
        web.secure.useHttps(sslContext().getSocketFactory(), true);
        // HTTP/1.1 keeps the Host header that names the tunnelled host.
        web.secure.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        web.secure.setDispatcher(web.new FileDispatcher(true));
        web.secure.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(web.plain.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(web.secure.getPort()));
        return web;
    }

    public File getRoot() {
        return root;
    }

    /** The number of requests that reached the replacement. */
    public int getRequestCount() {
        return plain.getRequestCount() + secure.getRequestCount();
    }

    @Override
    public void close() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        plain.shutdown();
        secure.shutdown();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream("target/web-key.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, "changeit".toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("The web replacement's key (target/web-key.p12) is unusable", e);
        }
    }

    private class FileDispatcher extends Dispatcher {
        private final boolean tunnel;

        FileDispatcher(boolean tunnel) {
            this.tunnel = tunnel;
        }

        @Override
        public MockResponse peek() {
            // A tunnel starts TLS once its CONNECT has been answered.
            return tunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
            if ("CONNECT".equals(request.getMethod())) {
                // Every CONNECT is accepted, whatever host it names.
                return new MockResponse();
            }
            String host;
            String path;
            if (tunnel) {
                // The port is dropped, so every port of a host reads from the same folder.
                host = request.getHeader("Host").replaceFirst(":\\d+$", "");
                path = request.getPath();
            } else {
                // A proxied request names the whole URL in its request line.
                URI uri = URI.create(request.getRequestLine().split(" ")[1]);
                host = uri.getHost();
                path = uri.getRawPath();
            }
            path = path.replaceFirst("\\?.*$", "");
            if (path.isEmpty() || path.endsWith("/")) {
                path += "index";
            }
            File file = new File(new File(root, host), path);
            if (!file.isFile()) {
                return new MockResponse().setResponseCode(404);
            }
            try {
                return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500);
            }
        }
    }
}
