// Part of the stand-in for the app's back end (used by tests and local runs; not shipped in the app).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The push service's hub: POST /{hub}/messages/ over HTTPS on 127.0.0.1, with a
 * self-signed certificate that the JDK's keytool makes when the hub starts. It checks the
 * shared-access signature made from its connection string, records each message and delivers
 * nothing further.
 */
public final class PushHub {
    /** One message as received: ServiceBusNotification-Format, -Tags and the body. */
    public static final class Message {
        public final String format, tags, body;

        Message(String format, String tags, String body) {
            this.format = format;
            this.tags = tags;
            this.body = body;
        }
    }

    private static final String KEY_NAME = "DefaultFullSharedAccessSignature";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    public final String name;
    public final List<Message> received = new CopyOnWriteArrayList<>();
    private final String key;
    private final KeyStore store;
    private final HttpsServer server;

    private PushHub(String name) throws Exception {
        this.name = name;
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        key = Base64.getEncoder().encodeToString(bytes);
        File file = File.createTempFile("pushhub", ".p12");
        file.delete();
        file.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "hub", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/" + name + "/messages", this::serve);
        server.start();
    }

    public static PushHub start(String name) {
        try {
            return new PushHub(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Endpoint=sb://127.0.0.1:PORT/;SharedAccessKeyName=...;SharedAccessKey=... */
    public String connectionString() {
        return "Endpoint=sb://127.0.0.1:" + server.getAddress().getPort() + "/;SharedAccessKeyName=" + KEY_NAME
                + ";SharedAccessKey=" + key;
    }

    /** A TLS context that trusts this hub's certificate, for its clients. */
    public SSLContext clientContext() {
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("hub", store.getCertificate("hub"));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trust.getTrustManagers(), null);
            return ssl;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status;
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if (!signed(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else {
                // Any format and tags are recorded just as sent, even when the header is absent
                // (as null) or holds an unknown format, whereas the real notification hub rejects
                // a send without a valid ServiceBusNotification-Format.
                received.add(new Message(exchange.getRequestHeaders().getFirst("ServiceBusNotification-Format"),
                        exchange.getRequestHeaders().getFirst("ServiceBusNotification-Tags"),
                        new String(body, StandardCharsets.UTF_8)));
                status = 201;
            }
            exchange.sendResponseHeaders(status, -1);
        }
    }

    /** "SharedAccessSignature sr=URI&sig=HMAC&se=EXPIRY&skn=KEYNAME": the key's signature of "URI\nEXPIRY", unexpired. */
    private boolean signed(String header) {
        String prefix = "SharedAccessSignature ";
        if (header == null || !header.startsWith(prefix)) {
            return false;
        }
        Map<String, String> parts = new HashMap<>();
        for (String part : header.substring(prefix.length()).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                parts.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getEncoder().encodeToString(
                    mac.doFinal((parts.get("sr") + "\n" + parts.get("se")).getBytes(StandardCharsets.UTF_8)));
            return KEY_NAME.equals(parts.get("skn"))
                    && expected.equals(URLDecoder.decode(parts.get("sig"), StandardCharsets.UTF_8))
                    && Long.parseLong(parts.get("se")) > System.currentTimeMillis() / 1000
                    && URLDecoder.decode(parts.get("sr"), StandardCharsets.UTF_8)
                    .startsWith("https://127.0.0.1:" + server.getAddress().getPort() + "/" + name.toLowerCase());
        } catch (Exception e) {
            return false;
        }
    }
}
