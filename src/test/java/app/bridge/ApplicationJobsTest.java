/*
 * Robolectric tests that drive the app with text commands on the Application and View channels
 * through Start.deliver, then check the answers the engine records or the Android state the
 * command changed. The HTTP tests run real local servers on free ports and read the HTTPResult
 * answer; the HTTPS test makes a self-signed certificate with keytool and checks that such a
 * server is still refused. Other tests cover commands that lack their params, finishing the app,
 * the clipboard, keeping the screen on and opening the store page.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import engine.Engine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import jp.co.mellenex.abyss.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

/** The engine's commands on the Application channel. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationJobsTest {
    MainActivity activity;

    @Before
    public void launch() {
        // Each test starts from a newly launched activity.
        activity = Start.launch().get();
    }

    /** A server on 127.0.0.1 answering 201 with "method body user-agent header"; returns its port. */
    static HttpServer server() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The echo puts method, body, User-Agent and X-Test into one string; e.g. POST with
            // body k=v and agent ua gives "POST k=v ua h".
            byte[] out = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + " " + exchange.getRequestHeaders().getFirst("User-Agent") + " " + exchange.getRequestHeaders().getFirst("X-Test")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Delivers HTTP for that method and url with that body and returns the answer as "status size body". */
    static String http(String method, String url, String body) {
        // Clearing first stops an earlier HTTPResult from satisfying the await.
        Engine.sent.clear();
        // The line carries key=value params and, after <<, a body whose size is given by length;
        // header_field_0 sends X-Test with value h, which the server echoes.
        Start.deliver("Application HTTP user_agent=ua basic_auth_user= basic_auth_pass= header_field_size=1 header_field_0=X-Test:h self_signed=true method="
                + method + " url=" + url + " length=" + body.length() + " << " + body);
        Engine.Message result = Start.await("View", "HTTPResult");
        // A missing body prints as null, e.g. "0 0 null" for a failed request.
        return result.params.get("status_code") + " " + result.params.get("size") + " " + (result.data == null ? null : new String(result.data, StandardCharsets.UTF_8));
    }

    @Test
    public void httpAnswersHttpResultWithStatusSizeAndBody() throws Exception {
        HttpServer server = server();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        try {
            // 9 is the byte count of "GET  ua h"; the empty body leaves two spaces after GET.
            assertEquals("201 9 GET  ua h", http("GET", url, ""));
            // 13 is the byte count of "POST k=v ua h".
            assertEquals("201 13 POST k=v ua h", http("POST", url, "k=v"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void httpToAnUnreachableServerAnswersStatusZero() throws Exception {
        HttpServer server = server();
        // Stopping the server first leaves its port closed, so the request cannot connect and
        // answers status 0, size 0 and no data.
        server.stop(0);
        assertEquals("0 0 null", http("GET", "http://127.0.0.1:" + server.getAddress().getPort() + "/", ""));
    }

    /** A key store holding a new self-signed certificate for localhost, made by the JDK's keytool. */
    static KeyStore selfSigned() throws Exception {
        File file = File.createTempFile("self", ".p12");
        // The temp file only supplies a unique path; it is deleted so that keytool creates the
        // store there itself.
        file.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", file.getPath(), "-storepass", "secret",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-alias", "s", "-validity", "2").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, "secret".toCharArray());
        }
        return store;
    }

    @Test
    public void httpsWithSelfSignedStillChecksTheCertificateTheHostAndThePin() throws Exception {
        KeyStore store = selfSigned();
        // The server presents the self-signed key; it needs no trust managers of its own.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // Even with self_signed=true the request fails with status 0, because the unknown
            // certificate is refused.
            assertEquals("0 0 null", http("GET", "https://localhost:" + server.getAddress().getPort() + "/", ""));
        } finally {
            server.stop(0);
        }
        Certificate cert = store.getCertificate("s");
        // Every method of this proxy session returns the one-certificate array, which covers
        // getPeerCertificates.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[] {SSLSession.class}, (proxy, method, args) -> new Certificate[] {cert});
        // The certificate names localhost, so any other host name must fail.
        assertFalse(new NonEmptyHostnameVerifier(null).verify("other.test", session));
        HttpRequestTask task = new HttpRequestTask();
        // A single byte is no certificate and gives an empty array, not an exception.
        assertEquals(0, task.buildTrustManagers(new ByteArrayInputStream(new byte[] {1})).length);
        assertTrue(task.buildTrustManagers(new ByteArrayInputStream(cert.getEncoded()))[0] instanceof X509TrustManager);
    }

    @Test
    public void commandsWithoutTheirParamsAreIgnored() {
        // HTTP lacks user_agent and the header params; the other commands lack their text, flag or
        // other params.
        Start.deliver("Application HTTP method=GET url=http://127.0.0.1:1/ length=0 << ");
        Start.deliver("Application Copy");
        Start.deliver("Application DeviceSleep");
        Start.deliver("View Capture");
        Start.deliver("View ChangeFps");
        Start.deliver("View SetEnabledMultiTouch");
        // settle gives any asynchronous answer time to arrive before the test checks that none
        // came.
        Start.settle(300);
        assertTrue(Engine.sent("View", "HTTPResult").isEmpty() && Engine.sent("View", "Captured").isEmpty());
        assertFalse(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    @Test
    public void finishAppFinishesTheActivity() {
        Start.deliver("Application FinishApp");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        Start.deliver("Application Copy text=hello");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deviceSleepFalseKeepsTheScreenOnAndTrueLetsItSleep() {
        // Masking the window flags isolates FLAG_KEEP_SCREEN_ON; flag=false forbids sleep, so the
        // bit must be set.
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        Start.deliver("Application DeviceSleep flag=false");
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        Start.deliver("Application DeviceSleep flag=true");
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void reviewOpensTheStoreUrl() {
        // With store_scheme_url and package_name empty, the test expects ACTION_VIEW on store_url.
        Start.deliver("Application Review store_url=market://details?id=app store_scheme_url= package_name=");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=app", intent.getAction() + " " + intent.getDataString());
    }
}
