// Stand-in for the operator's API server (registration, status and credentials endpoints),
// used by the tests only. It runs as an HTTP proxy on 127.0.0.1: HTTPS requests arrive through
// CONNECT tunnels and get a leaf certificate from a throw-away CA that only the JVM trust store
// properties set by start() trust. close() restores those properties.
package stubs;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class OperatorApiServer implements Closeable
{
    /** Strong reference, so the OFF level is not lost when the logger is garbage-collected. */
    private static final Logger MOCK_WEB_SERVER_LOGGER = Logger.getLogger(MockWebServer.class.getName());
    private static final String[] PROPERTIES = {"https.proxyHost", "https.proxyPort", "http.proxyHost", "http.proxyPort",
        "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};

    private final HttpUrl registrationUrl, statusUrl, credentialsUrl;
    private final String username, password;
    private final Date expiry;
    private final Map<String, String> savedProperties = new LinkedHashMap<>();
    private volatile boolean loggedIn;
    private volatile boolean registrationPossible = true;
    private volatile boolean credentialsRefused;
    private MockWebServer server;
    private File trustStore;

    public OperatorApiServer(final String registrationUrl, final String statusUrl, final String credentialsUrl)
    {
        this.registrationUrl = parse(registrationUrl);
        this.statusUrl = parse(statusUrl);
        this.credentialsUrl = parse(credentialsUrl);
        final String reg = this.registrationUrl.encodedPath(), st = this.statusUrl.encodedPath(), cr = this.credentialsUrl.encodedPath();
        if (reg.equals(st) || reg.equals(cr) || st.equals(cr))
            throw new IllegalArgumentException("the three endpoint URLs must have different paths"); // URLs not echoed
        username = "user-" + Long.toHexString(new SecureRandom().nextLong() >>> 1);
        password = UUID.randomUUID().toString();
        // Whole seconds, as the date pattern carries no milliseconds.
        expiry = new Date((System.currentTimeMillis() / 1000L + 30L * 24L * 60L * 60L) * 1000L);
    }

    public synchronized void start() throws IOException, GeneralSecurityException
    {
        MOCK_WEB_SERVER_LOGGER.setLevel(Level.OFF); // it would log every "CONNECT host:443"
        final HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).build();
        final HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(ca);
        for (final HttpUrl url : new HttpUrl[] {registrationUrl, statusUrl, credentialsUrl})
            leaf.addSubjectAlternativeName(url.host());
        final HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
            .heldCertificate(leaf.build(), ca.certificate()).build();

        final String storePassword = UUID.randomUUID().toString();
        final KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("operator-test-ca", ca.certificate()); // the CA only, no private key
        trustStore = File.createTempFile("operator-api-ca", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) { store.store(out, storePassword.toCharArray()); }

        server = new MockWebServer();
        server.useHttps(serverCertificates.sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher()
        {
            @Override public MockResponse dispatch(final RecordedRequest request) { return answer(request); }

            @Override public MockResponse peek() // each CONNECT is followed by TLS
            {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        final String port = Integer.toString(server.getPort());
        final String[] values = {"127.0.0.1", port, "127.0.0.1", port, trustStore.getAbsolutePath(), storePassword, "PKCS12"};
        for (int i = 0; i < PROPERTIES.length; i++)
        {
            savedProperties.put(PROPERTIES[i], System.getProperty(PROPERTIES[i]));
            System.setProperty(PROPERTIES[i], values[i]);
        }
    }

    /** The user has logged in on the portal page (which the WebView would have shown). */
    public void portalLogin() { loggedIn = true; }

    public void setRegistrationPossible(final boolean possible) { registrationPossible = possible; }

    /** The credentials endpoint answers 403, even after the portal login. */
    public void refuseCredentials() { credentialsRefused = true; }

    public String username() { return username; }

    public String password() { return password; }

    public Date expiry() { return new Date(expiry.getTime()); }

    @Override
    public synchronized void close() throws IOException
    {
        try { if (server != null) server.shutdown(); }
        finally
        {
            server = null;
            for (final Map.Entry<String, String> entry : savedProperties.entrySet())
            {
                if (entry.getValue() == null) System.clearProperty(entry.getKey());
                else System.setProperty(entry.getKey(), entry.getValue());
            }
            savedProperties.clear();
            if (trustStore != null && !trustStore.delete()) trustStore.deleteOnExit();
            trustStore = null;
        }
    }

    private MockResponse answer(final RecordedRequest request)
    {
        if ("CONNECT".equals(request.getMethod())) return new MockResponse();
        // Origin-form "/path?query" inside a tunnel, absolute-form "http://host/path?query" when proxied.
        // Read from the request line, as getPath() turns an absolute-form target into "/".
        final String[] line = request.getRequestLine().split(" ");
        final String target = line.length > 1 ? line[1] : "";
        final boolean tunnelled = target.startsWith("/");
        final HttpUrl url = HttpUrl.parse(tunnelled ? "http://localhost" + target : target);
        final MockResponse response = respond(url == null ? "" : url.encodedPath());
        // A plain proxied connection must not be reused: the server would upgrade it to TLS next.
        return tunnelled ? response : response.setHeader("Connection", "close").setSocketPolicy(SocketPolicy.DISCONNECT_AT_END);
    }

    private MockResponse respond(final String path)
    {
        if (path.equals(statusUrl.encodedPath()))
            return json(200, "{\"IsAutoLoginActive\": " + loggedIn + ", \"IsInternetServiceActive\": " + loggedIn + "}");
        if (path.equals(registrationUrl.encodedPath()))
            return json(200, "{\"IsAppRegistrationPossibleAtLocation\": " + registrationPossible + "}");
        if (!path.equals(credentialsUrl.encodedPath())) return new MockResponse().setResponseCode(404);
        // The app deserializes the body before it checks the status, so a refusal needs JSON too.
        if (!loggedIn || credentialsRefused) return json(403, "{\"MessageId\": null, \"Message\": null}");
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return json(200, "{\"Username\": \"" + username + "\", \"Password\": \"" + password + "\", \"ExpiryDateTime\": \""
            + format.format(expiry) + "\", \"MessageId\": \"0\", \"Message\": \"\"}");
    }

    private static MockResponse json(final int code, final String body)
    {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private static HttpUrl parse(final String url)
    {
        final HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("not an http or https URL"); // URL not echoed
        return parsed;
    }
}
