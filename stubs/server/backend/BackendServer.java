/*
 * Stand-in for the app's backend server (the real one can't be had). It speaks VolleyRequest's protocol on
 * 127.0.0.1:8000 and does the work of every call over an in-memory store (BackendStore) seeded from
 * stubs/backend.json. It also serves the app downloads, placeholder images and the captive-portal page.
 *
 *   POST /transferconfigif/interfaceCall, /filerecsysif/interfaceCall.if (multipart): form field `json`
 *        = {msgId, useraccount, sid, tid, rid, tver, sver, data, signature}; signature = RSA(DES key),
 *        data = DES(gson({"body": ...})); the reply is DES({"header":…,"body":…}) or plain "03009".
 *   GET  /apk/<id>.apk   the app's package (Content-Length; "Range: bytes=N-" gives 206 with the rest)
 *   GET  /img/<name>     a small PNG;  GET /goods/<id>.html  the goods' detail page
 *   GET  /statistics     the usage statistics counted so far, {"name|typeId": count}
 *   GET  /portal, /portal/login   the captive portal: a page naming the login page, and the login form
 *   GET  /account        {"swifi_account", "public_rsa_key"}: what a login would save (used by TestSupport)
 *   GET  /reset          the store starts again from the data file (TestSupport.signIn, so each test starts alike)
 *
 * Alone: mvn -q -B test-compile && java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar backend.BackendServer
 */
package backend;

import static backend.BackendStore.s;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer {
    public static final int PORT = 8000;
    /** The app's host name for this stand-in (stubs/hosts points it here): the base of every address it hands out. */
    static final String HOST = "http://transferconfig.service.example:" + PORT;
    /** Interfaces VolleyRequest signs with its built-in key, whose private half this stand-in doesn't hold. */
    static final Set<String> BUILT_IN_KEY_TIDS = Set.of("IF00021001", "IF00021002", "IF00021003", "IF00021004",
            "IF00051004", "IF00051005", "IF00081001");

    final KeyPair keys;
    private final String dataFile;
    volatile BackendStore store;
    private final HttpServer http;

    public BackendServer(String dataFile) throws Exception {
        System.setProperty("java.awt.headless", "true");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        this.dataFile = dataFile;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/transferconfigif/interfaceCall", this::call);
        http.createContext("/filerecsysif/interfaceCall.if", this::call);
        http.createContext("/apk/", this::apk);
        http.createContext("/img/", this::image);
        http.createContext("/portal", this::portal);
        http.createContext("/goods/", ex -> {
            try {
                send(ex, 200, "text/html; charset=UTF-8", store.goodsPage(ex.getRequestURI().getPath().replaceAll("^/goods/|\\.html$", "")));
            } catch (BackendStore.Refused e) {
                send(ex, 404, "text/plain", e.getMessage());
            }
        });
        http.createContext("/statistics", ex -> send(ex, 200, "application/json", new Gson().toJson(store.statistics())));
        http.createContext("/reset", ex -> {
            reset();
            send(ex, 200, "text/plain", "reset");
        });
        http.createContext("/account", ex -> send(ex, 200, "application/json", new Gson().toJson(account())));
        http.createContext("/", ex -> send(ex, 404, "text/plain", "not found"));
    }

    /** Throws away what the calls changed: the store starts again from the data file. */
    public void reset() throws IOException {
        store = new BackendStore(JsonParser.parseString(Files.readString(Paths.get(dataFile))).getAsJsonObject(), HOST, keys);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? args[0] : "stubs/backend.json");
        server.start();
        System.out.println("Backend stand-in on 127.0.0.1:" + PORT + "; sign-in: " + new Gson().toJson(server.account()));
    }

    /** The preferences a login would save: the stand-in's account and its public key (Base64 X.509). */
    public JsonObject account() {
        JsonObject o = new JsonObject();
        o.addProperty("swifi_account", store.account());
        o.addProperty("public_rsa_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        return o;
    }

    // ---- the request protocol ----

    private void call(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String json = type.startsWith("multipart/") ? multipartField(raw, type, "json") : formField(raw, "json");
        String reply;
        try {
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
            String tid = s(request, "tid");
            String desKey = BUILT_IN_KEY_TIDS.contains(tid) ? null : rsaDecrypt(s(request, "signature"));
            if (desKey == null) {
                send(ex, 200, "text/plain", "03009");
                return;
            }
            JsonObject data = JsonParser.parseString(des(Cipher.DECRYPT_MODE, s(request, "data"), desKey)).getAsJsonObject();
            JsonObject body = data.has("body") && data.get("body").isJsonObject() ? data.getAsJsonObject("body") : new JsonObject();
            reply = des(Cipher.ENCRYPT_MODE, store.reply(tid, s(request, "useraccount"), body).toString(), desKey);
        } catch (Exception e) {
            System.err.println("backend stand-in: bad request " + json + ": " + e);
            send(ex, 400, "text/plain", "bad request: " + e);
            return;
        }
        send(ex, 200, "text/plain; charset=UTF-8", reply);
    }

    /** The DES key string inside the signature, or null when this stand-in's private key can't open it. */
    private String rsaDecrypt(String signature) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(rsa.doFinal(Base64.getMimeDecoder().decode(signature)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String des(int mode, String text, String base64Key) throws Exception {
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(mode, new SecretKeySpec(Base64.getMimeDecoder().decode(base64Key), "DES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(des.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(des.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String formField(byte[] raw, String name) {
        for (String pair : new String(raw, StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String multipartField(byte[] raw, String contentType, String name) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!m.find()) {
            return "";
        }
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + m.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd > 0 && part.substring(0, headEnd).contains("name=\"" + name + "\"")) {
                String value = part.substring(headEnd + 4);
                value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    // ---- downloads, images, portal ----

    private void apk(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/apk/".length());
        byte[] bytes = store.apkBytes(name.replace(".apk", ""));
        if (bytes == null) {
            send(ex, 404, "text/plain", "no such app");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
            if (from >= bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, "text/plain", "");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            byte[] rest = new byte[to - from + 1];
            System.arraycopy(bytes, from, rest, 0, rest.length);
            send(ex, 206, "application/vnd.android.package-archive", rest);
        } else {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(ex, 200, "application/vnd.android.package-archive", bytes);
        }
    }

    private void image(HttpExchange ex) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(0x808080 | (ex.getRequestURI().getPath().hashCode() & 0x7f7f7f));
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        send(ex, 200, "image/png", bos.toByteArray());
    }

    /**
     * The captive portal on the hotspot. GET /portal answers what the hotspot answers any address: a page
     * naming its login page between single quotes. GET /portal/login is that login form; its inputs give the
     * access controller's address (nasIp) and the phone's (userIp) as WifiFragment's parser reads them.
     */
    private void portal(HttpExchange ex) throws IOException {
        String page;
        if (ex.getRequestURI().getPath().startsWith("/portal/login")) {
            page = "<html><head><title>HeiKuai</title></head><body>\n<form action=\"" + HOST + "/portal/login\" method=\"post\">"
                    + "<input id=\"nasIp\" name=\"nasIp\" type=\"hidden\" value=\"" + ex.getLocalAddress().getAddress().getHostAddress() + "\"/>"
                    + "<input id=\"userIp\" name=\"userIp\" type=\"hidden\" value=\"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\"/>"
                    + "<input id=\"submit\" type=\"submit\" value=\"Login\"/></form>\n</body></html>";
        } else {
            page = "<html><script>location.href='" + HOST + "/portal/login'</script></html>";
        }
        send(ex, 200, "text/html; charset=gb2312", page);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(type.contains("gb2312") ? "gb2312" : "UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
