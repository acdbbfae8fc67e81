/*
 * Stand-in for the app's servers, which can't be had here: news-portal.example (news groups and
 * pages of news, and the files they point at), newsportal.example (block check, visit log) and
 * api-server.example (SMS code, its verification, device registration; over TLS alone). It
 * answers by path, whatever the host, from news.json and files/ beside this file, read again on
 * every request. The app's addresses stay as they are: a run points them here with
 * -Dhttp.proxyHost/-Dhttp.proxyPort, and its https addresses with -Dhttps.proxyHost/-Dhttps.proxyPort
 * at the tunnel (see startTunnel).
 *
 * It also plays the SMS gateway TELEXM: GET /gateway/sms?mobile=N gives the SMS that carries the
 * code made for N. GET /records gives the visits and devices that the app has reported.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=backend.NewsBackend [-Dexec.args="port dir"]
 * (the tunnel on the next port, with the key that the build writes to target/backend-tls.p12).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NewsBackend {
    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    private final File dir;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final JsonArray visits = new JsonArray();
    private final JsonArray devices = new JsonArray();
    private final SecureRandom random = new SecureRandom();

    public NewsBackend(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18480;
        File dir = new File(args.length > 1 ? args[1] : "stubs/backend");
        NewsBackend backend = new NewsBackend(dir);
        backend.start(port);
        backend.startTunnel(port + 1, new File("target/backend-tls.p12"), "changeit");
        System.out.println("Backend stand-in on 127.0.0.1:" + port + " (https tunnel on " + (port + 1) + "), data from " + dir);
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serve(server);
        return server;
    }

    private void serve(HttpServer server) {
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /**
     * The same answers over TLS, with the key in the PKCS12 file, behind an HTTP CONNECT tunnel on
     * this port: the way an https proxy hands a connection on to a server.
     */
    public void startTunnel(int port, File keyStore, String password) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IOException("No TLS key in " + keyStore, e);
        }
        serve(https);
        ServerSocket tunnel = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                Socket client = tunnel.accept();
                daemon(() -> connect(client, https.getAddress().getPort()));
            }
        });
    }

    /** Answers one CONNECT request, whatever host it names, then pipes bytes both ways to the TLS server. */
    private static void connect(Socket client, int port) throws IOException {
        InputStream in = client.getInputStream();
        int lastFour = 0;
        int c;
        while (lastFour != 0x0D0A0D0A && (c = in.read()) >= 0) {  // up to the blank line that ends the request
            lastFour = lastFour << 8 | c;
        }
        Socket server = new Socket("127.0.0.1", port);
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        daemon(() -> pipe(server.getInputStream(), client));
        pipe(in, server);
    }

    private static void pipe(InputStream from, Socket to) throws IOException {
        try (to) {
            from.transferTo(to.getOutputStream());
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
                // the other side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // A form in a POST's body counts as much as the query.
        query.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.startsWith("/admin/Users/") && !(exchange instanceof HttpsExchange)) {
            // The user API, which takes codes, numbers and tokens, is served over TLS alone.
            send(exchange, 403, "text/plain", "Use https".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/files/")) {
            File file = new File(new File(dir, "files"), path.substring("/files/".length()));
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
            return;
        }
        JsonObject answer = answer(path, query);
        if (answer == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, Map<String, String> query) throws IOException {
        JsonObject data = data();
        switch (path) {
            case "/newsadmin/webservice.php":
                if (!"getAllNewsGroup".equals(query.get("do"))) {
                    return null;
                }
                JsonObject groups = new JsonObject();
                groups.addProperty("ResponseCode", "1");
                groups.addProperty("ResponseMsg", "Success");
                groups.add("NewsGroup", data.getAsJsonArray("groups"));
                return groups;
            case "/newsadmin/News/apiGetNews":
                return newsPage(data, query.get("page"), null);
            case "/newsadmin/News/apiGetNewsGroupWise":
                return newsPage(data, query.get("page"), query.get("newsGroupId"));
            case "/portaladmin/Users/api_checkUserBlockedorNot":
                JsonObject user = new JsonObject();
                user.addProperty("isblocked", contains(data.getAsJsonArray("blocked_devices"), query.get("device_id")));
                JsonObject blocked = status("Success", "User found");
                blocked.add("userdetails", user);
                return blocked;
            case "/portaladmin/Users/api_logUserVisitDetails":
                record(visits, query);
                return status("Success", "Visit logged");
            case "/admin/Users/registerDevice":
                record(devices, query);
                return status("Success", "Device registered");
            case "/admin/Users/V2sendActivationCode":
                String mobile = query.get("mobile");
                if (mobile == null || mobile.isEmpty()) {
                    return status("Failure", "Mobile number is missing");
                }
                codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return status("Success", "The code is sent by SMS");
            case "/admin/Users/V2codeVerification":
                String code = codes.get(String.valueOf(query.get("mobile")));
                if (code != null && code.equals(query.get("activation_code"))) {
                    return status("Success", "Your mobile number is verified");
                }
                return status("Failure", "The code is wrong");
            case "/gateway/sms":
                String sent = codes.get(String.valueOf(query.get("mobile")));
                if (sent == null) {
                    return null;
                }
                JsonObject sms = new JsonObject();
                sms.addProperty("sender", "TELEXM");
                sms.addProperty("body", "Your Telex Landmark code is " + sent);
                return sms;
            case "/records":
                JsonObject records = new JsonObject();
                synchronized (this) {
                    records.add("visits", visits.deepCopy());
                    records.add("devices", devices.deepCopy());
                }
                return records;
            default:
                return null;
        }
    }

    /** The page'th slice (from 1) of the news, of one group or of all, each with its group's name and colour. */
    private static JsonObject newsPage(JsonObject data, String page, String groupId) {
        int size = data.get("page_size").getAsInt();
        int from = (Integer.parseInt(page) - 1) * size;
        Map<String, JsonObject> groups = new HashMap<>();
        for (JsonElement group : data.getAsJsonArray("groups")) {
            groups.put(group.getAsJsonObject().get("id").getAsString(), group.getAsJsonObject());
        }
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonElement element : data.getAsJsonArray("news")) {
            JsonObject news = element.getAsJsonObject();
            String newsGroupId = news.get("news_group_id").getAsString();
            if (groupId != null && !groupId.equals(newsGroupId)) {
                continue;
            }
            if (index++ < from || list.size() == size) {
                continue;
            }
            JsonObject group = groups.get(newsGroupId);
            JsonObject item = news.deepCopy();
            item.add("news_group_name", group == null ? null : group.get("group_name"));
            item.add("news_group_textcolor", group == null ? null : group.get("groupTextColor"));
            for (String key : new String[]{"share_text_new", "content_url", "content_thumb_url"}) {
                if (!item.has(key)) {
                    item.add(key, key.equals("share_text_new") ? null : gson.toJsonTree(""));
                }
            }
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("News_List", list);
        return answer;
    }

    private JsonObject data() throws IOException {
        try (Reader reader = new FileReader(new File(dir, "news.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private synchronized void record(JsonArray records, Map<String, String> query) {
        records.add(gson.toJsonTree(query));
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseStatus", status);
        answer.addProperty("responseMessage", message);
        return answer;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
