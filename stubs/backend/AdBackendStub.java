/*
 * Stand-in for the SDK's ad backend, which can't be had here: an ad service is not rebuilt. It
 * serves on 127.0.0.1, HTTPS on port 443 (certificate in stubs/backend.p12) and HTTP on port 80
 * (stubs/hosts points the backend's host names here), what the SDK asks for:
 *   POST /      campaign stats of an app key, counted from stubs/campaigns.txt
 *   POST /tab   the key's campaign names, comma-separated, as a sliding tab's text
 *   POST /hits  one event; kept in memory for the tests and answered 201
 *   GET  /SDKFiles/android_icons_1.3.zip   a zip of the placeholder PNGs in stubs/icons/
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdBackendStub {
    private static final File DIR = new File("stubs");
    private static final Pattern APP_KEY = Pattern.compile("\"app_key\"\\s*:\\s*\"([^\"]*)\"");
    private static final List<String> HITS = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    /** Starts the server once; a start that finds the port held by this JVM's own server goes on. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            if (Boolean.getBoolean("backend.stub.running")) {
                return;
            }
            throw e;
        }
        server.createContext("/", AdBackendStub::handle);
        server.start();
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        tls.createContext("/", AdBackendStub::handle);
        tls.start();
        System.setProperty("backend.stub.running", "true");
    }

    /** TLS with stubs/backend.p12, a self-signed certificate for the backend's host names. */
    private static SSLContext tlsContext() throws IOException {
        try (FileInputStream in = new FileInputStream(new File(DIR, "backend.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "stubpass".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "stubpass".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The JSON bodies of the events received on /hits, oldest first. */
    public static List<String> hits() {
        synchronized (HITS) {
            return new ArrayList<String>(HITS);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if ("POST".equals(exchange.getRequestMethod()) && "/".equals(path)) {
            List<String> campaigns = campaigns(appKey(body));
            if (campaigns == null) {
                send(exchange, 200, "{\"error\": \"unknown app_key\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int fresh = 0;
            for (String name : campaigns) {
                if (name.endsWith("*")) {
                    fresh++;
                }
            }
            send(exchange, 200, ("{\"info\": {\"campaigns_total\": " + campaigns.size()
                    + ", \"campaigns_new\": " + fresh + "}}").getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(exchange.getRequestMethod()) && "/tab".equals(path)) {
            List<String> campaigns = campaigns(appKey(body));
            StringBuilder text = new StringBuilder();
            for (String name : campaigns == null ? Collections.<String>emptyList() : campaigns) {
                text.append(text.length() == 0 ? "" : ",").append(name.replace("*", ""));
            }
            send(exchange, 200, ("{\"text\": \"" + text.toString().replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(exchange.getRequestMethod()) && "/hits".equals(path)) {
            HITS.add(body);
            send(exchange, 201, "{}".getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(exchange.getRequestMethod()) && "/SDKFiles/android_icons_1.3.zip".equals(path)) {
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            send(exchange, 200, iconArchive());
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static String appKey(String body) {
        Matcher matcher = APP_KEY.matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The key's campaign names, a new one ending in '*', or null for a key the data lacks. */
    private static List<String> campaigns(String appKey) throws IOException {
        for (String line : Files.readAllLines(new File(DIR, "campaigns.txt").toPath(), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (line.startsWith("#") || colon < 0 || !line.substring(0, colon).trim().equals(appKey)) {
                continue;
            }
            List<String> names = new ArrayList<String>();
            for (String name : line.substring(colon + 1).split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
            return names;
        }
        return null;
    }

    private static byte[] iconArchive() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File icon : new File(DIR, "icons").listFiles()) {
                zip.putNextEntry(new ZipEntry("icons/" + icon.getName()));
                zip.write(Files.readAllBytes(icon.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
