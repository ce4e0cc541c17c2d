package com.midanix.keyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Test helper: a MockWebServer that the JVM's http proxy points at. It answers each request by
 * the longest URL prefix set in answers and records the requested URLs.
 */
public class StoreServer extends Dispatcher {
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final MockWebServer mServer = new MockWebServer();

    public StoreServer() throws IOException {
        mServer.setDispatcher(this);
        mServer.start();
        System.setProperty("http.proxyHost", mServer.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
        System.setProperty("https.proxyHost", mServer.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(mServer.getPort()));
    }

    /**
     * Makes every connection a CONNECT tunnel with TLS, using the test key store that surefire's
     * javax.net.ssl.trustStore also names, for the https hosts.
     */
    public void useHttps() throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        keys.load(StoreServer.class.getResourceAsStream("/store-tls.jks"), "changeit".toCharArray());
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        mServer.useHttps(context.getSocketFactory(), true);
        mServer.setProtocols(Collections.singletonList(Protocol.HTTP_1_1)); // keeps the Host header
    }

    public void stop() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        mServer.shutdown();
    }

    /** MockWebServer peeks before a tunnel's request whether it ends by upgrading to TLS. */
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        String url = request.getRequestLine().split(" ")[1];
        if (url.startsWith("/")) { // inside a CONNECT tunnel
            url = "https://" + request.getHeader("Host") + url;
        }
        requests.add(url);
        String best = null;
        for (String prefix : answers.keySet()) {
            if (url.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(answers.get(best));
    }

    public boolean requested(String prefix) {
        for (String url : requests) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** A JSON list of n themes numbered from first, with every field the parsers read. */
    public static String themes(int first, int n) {
        StringBuilder json = new StringBuilder("[");
        for (int i = first; i < first + n; i++) {
            json.append(i == first ? "" : ",").append("{\"name\":\"Theme ").append(i)
                    .append("\",\"desc\":\"d\",\"tags\":[\"cute\"],\"cover_url\":\"/c.png\",\"preview_urls\":\"/p1.png;/p2.png\"")
                    .append(",\"recommend_cover_url\":\"/r.png\",\"downloads\":").append(100 - i)
                    .append(",\"id\":\"").append(i).append("\",\"bundle_id\":\"pkg.theme").append(i)
                    .append("\",\"theme_uuid\":\"uuid-").append(i).append("\",\"prj_code\":\"P").append(i).append("\"}");
        }
        return json.append("]").toString();
    }

    /** Runs the main looper until the condition holds (answers arrive off the main thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }
}
