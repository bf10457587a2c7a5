// Stand-in for the HTTPS push service that HomeActivity posts to, which can't be had here. It listens on
// 127.0.0.1:443 with the certificate in push.p12 (made for the service's host name); the settings in pom.xml
// (jdk.net.hosts.file, javax.net.ssl.trustStore) point that host name at this machine and trust the certificate.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServer {
    /** A message that the service accepted. */
    public static class Message {
        public final String key, topic, title, text;
        public final JSONObject data;

        Message(String key, String topic, JSONObject notification, JSONObject data) {
            this.key = key;
            this.topic = topic;
            this.title = notification == null ? null : notification.optString("title", null);
            this.text = notification == null ? null : notification.optString("text", null);
            this.data = data;
        }
    }

    private static final String PATH = "/fcm/send";
    /**
     * This server takes only a "to" of the form /topics/name; the real legacy service also takes a
     * device registration token in "to", which this server answers with an InvalidTopic error.
     */
    private static final Pattern TOPIC = Pattern.compile("/topics/([A-Za-z0-9_.~%-]+)");

    private final Set<String> keys;
    private final List<Message> received = new CopyOnWriteArrayList<>();
    private final AtomicLong lastMessageId = new AtomicLong();
    private HttpsServer server;

    /** A service that accepts the given server keys. */
    public PushServer(String... keys) {
        this.keys = new HashSet<>(Arrays.asList(keys));
    }

    public void start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(PATH, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The messages accepted so far, oldest first. */
    public List<Message> received() {
        return received;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String key = authorization != null && authorization.startsWith("key=") ? authorization.substring(4) : null;
        if (!"POST".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
            answer(exchange, 404, "{\"error\":\"NotFound\"}");
        } else if (!keys.contains(key)) {
            answer(exchange, 401, "{\"error\":\"Unauthorized\"}");
        } else {
            try {
                JSONObject push = new JSONObject(body);
                Matcher topic = TOPIC.matcher(push.optString("to"));
                if (!topic.matches()) {
                    answer(exchange, 200, "{\"error\":\"InvalidTopic\"}");
                    return;
                }
                long messageId = lastMessageId.incrementAndGet();
                received.add(new Message(key, topic.group(1),
                        push.optJSONObject("notification"), push.optJSONObject("data")));
                answer(exchange, 200, new JSONObject().put("message_id", messageId).toString());
            } catch (JSONException e) {
                answer(exchange, 400, "{\"error\":\"InvalidJson\"}");
            }
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
