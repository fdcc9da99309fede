// Stand-in server for the app's three services (activation PAS, push, sessions MAS) on this machine:
// a JDK HTTP server on loopback with its state in memory. It is not part of the app; tests start it
// on a free port, and `java -cp <jackson> StubServer.java [port]` starts it by hand (see the README).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The services' calls (the app's clients speak the same):
 * <pre>
 * PAS   POST /pas/api/v1/activations {"msisdn","language"}  -> activation link "sent by SMS"
 *       POST /pas/api/v1/activations/{refId}/finish          -> {"ocrakey","sessionid","smskey","pushApiVersion","msisdn"}
 * push  POST /push/api/v2/push  JSON:API {"data":{"type","attributes"}}: REGISTER_INITIALIZE_REQUEST,
 *       REGISTER_FINALIZE_REQUEST, FETCH_PAYLOAD_REQUEST, ACCEPT_TOUCH_REQUEST, UNREGISTER_REQUEST
 * MAS   POST /mas/api/v1/client/fetch-events {"sessionHandles"}, POST /mas/api/v1/client/send-event {"eventType","sessionHandle"}
 * operator  GET /stub/sms?msisdn=..   POST /stub/logins {"msisdn","authType",..}   GET /stub/logins/{id}
 * </pre>
 * Settings to point the app at it: pasBaseUri = base + "/pas", pushBaseUri = base + "/push", masBaseUri = base + "/mas".
 */
public final class StubServer {

    /** One device activated for a number: its keys, OCRA counter and push registration. */
    public static final class Device {
        final String msisdn;
        final byte[] ocraKey = random(32), sessionId = random(64), smsKey = random(16);
        long counter;           // next OCRA counter the device may use
        long smsCounter;        // counter (IV) of the last PUSH_OTP code
        String challenge;       // open registration challenge
        String authToken, pushToken;
        boolean pushEnabled;
        final LinkedBlockingQueue<Login> payloads = new LinkedBlockingQueue<>();
        Device(String msisdn) { this.msisdn = msisdn; }
    }

    /** A login an operator queued for a number; status QUEUED, DELIVERED, ACCEPTED or REJECTED. */
    public static final class Login {
        public final String id = hex(random(8)), msisdn, authType;
        public volatile String status = "QUEUED";
        public String sessionHandle, otp, username;
        ObjectNode attributes;
        Login(String msisdn, String authType) { this.msisdn = msisdn; this.authType = authType; }
    }

    /** A MAS session, live from its touch accept: ONGOING, CLOSING after a disconnect request, CLOSED. */
    static final class MasSession {
        String status = "ONGOING", username;
        long startedAt = now(), expiresAt = startedAt + 3600;
        Long closedAt;
        final List<ObjectNode> events = new ArrayList<>();
    }

    private record Reply(int status, String body) { }

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** How many counter values past the expected one a registration OTP may have used. */
    private static final int OTP_WINDOW = 10;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, String[]> activations = new ConcurrentHashMap<>(); // refId -> {msisdn, otp}
    private final Map<String, String> sms = new ConcurrentHashMap<>();           // msisdn -> last SMS
    private final Map<String, Device> devices = new ConcurrentHashMap<>();       // msisdn -> device
    private final Map<String, Login> logins = new ConcurrentHashMap<>();         // id -> login
    private final Map<String, MasSession> sessions = new ConcurrentHashMap<>();  // sessionHandle -> session

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server on loopback; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String base = server.baseUrl();
        System.out.println("[stub] listening on " + base + "; settings: pasBaseUri=" + base + "/pas pushBaseUri="
                + base + "/push masBaseUri=" + base + "/mas");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last activation SMS "sent" to a number, or null. */
    public String sms(String msisdn) {
        return sms.get(msisdn);
    }

    /** The push token (messaging registration id) that a number's device registered, or null. */
    public String pushToken(String msisdn) {
        Device device = devices.get(msisdn);
        return device == null ? null : device.pushToken;
    }

    public Login login(String id) {
        return logins.get(id);
    }

    /**
     * Queues a login for a registered number: TOUCH_ACCEPT (a random serverMessage and a session handle)
     * or PUSH_OTP (a random code encrypted with the device's SMS key). Null if the number has no device.
     */
    public synchronized Login queueLogin(String msisdn, String authType, String title, String displayText,
                                         String customerName, String username, String clientName)
            throws GeneralSecurityException {
        Device device = devices.get(msisdn);
        if (device == null || device.authToken == null) return null;
        Login login = new Login(msisdn, authType);
        ObjectNode attributes = JSON.createObjectNode().put("msisdn", msisdn);
        ObjectNode challenge = attributes.putObject("challenge").put("authType", authType).put("version", 1);
        attributes.putObject("title").put("en", title);
        if ("TOUCH_ACCEPT".equals(authType)) {
            login.sessionHandle = hex(random(16));
            login.username = username;
            challenge.put("serverMessage", Base64.getEncoder().encodeToString(random(32)));
            attributes.putObject("displayText").put("en", displayText);
            attributes.putObject("customerName").put("en", customerName);
            attributes.put("sessionHandle", login.sessionHandle).put("username", username)
                    .put("clientName", clientName).put("supportDM", true).put("requireAcceptInApp", false)
                    .put("userInactivityTimeoutMs", 60000).put("enableLocalAuth", false);
        } else if ("PUSH_OTP".equals(authType)) {
            login.otp = String.valueOf(100000 + RANDOM.nextInt(900000));
            long counter = ++device.smsCounter;
            Cipher cipher = Cipher.getInstance("AES/OFB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(device.smsKey, "AES"),
                    new IvParameterSpec(ByteBuffer.allocate(16).putLong(counter).array()));
            byte[] cipherText = cipher.doFinal(login.otp.getBytes(StandardCharsets.US_ASCII));
            challenge.put("serverMessage", JSON.createObjectNode()
                    .put("cipherText", Base64.getEncoder().encodeToString(cipherText)).put("iv", counter).toString());
        } else {
            return null;
        }
        login.attributes = attributes;
        logins.put(login.id, login);
        device.payloads.add(login);
        log("login " + login.id + " queued for " + msisdn + ": " + authType);
        return login;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] in = exchange.getRequestBody().readAllBytes();
            JsonNode body = in.length == 0 ? JSON.createObjectNode() : JSON.readTree(in);
            reply = route(exchange, exchange.getRequestMethod(), path, body);
        } catch (Exception e) {
            reply = new Reply(500, JSON.createObjectNode().put("error", String.valueOf(e)).toString());
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                reply.body.startsWith("{") ? "application/json" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(HttpExchange exchange, String method, String path, JsonNode body) throws Exception {
        String[] p = path.split("/");
        if (method.equals("POST") && path.equals("/pas/api/v1/activations")) {
            return startActivation(exchange, body);
        } else if (method.equals("POST") && p.length == 7 && path.startsWith("/pas/api/v1/activations/")
                && p[6].equals("finish")) {
            return finishActivation(p[5]);
        } else if (method.equals("POST") && path.equals("/push/api/v2/push")) {
            return push(body.path("data").path("type").asText(), body.path("data").path("attributes"));
        } else if (method.equals("POST") && path.equals("/mas/api/v1/client/fetch-events")) {
            return fetchEvents(body.path("sessionHandles"));
        } else if (method.equals("POST") && path.equals("/mas/api/v1/client/send-event")) {
            return sendEvent(body.path("eventType").asText(), body.path("sessionHandle").asText());
        } else if (method.equals("GET") && path.equals("/stub/sms")) {
            String raw = exchange.getRequestURI().getRawQuery();
            String msisdn = raw == null ? "" : URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8)
                    .replaceFirst("^msisdn=", "");
            String text = sms(msisdn);
            return text == null ? new Reply(404, "no SMS for " + msisdn) : new Reply(200, text);
        } else if (method.equals("POST") && path.equals("/stub/logins")) {
            Login login = queueLogin(body.path("msisdn").asText(), body.path("authType").asText(),
                    body.path("title").asText("Login request"), body.path("displayText").asText("Log in?"),
                    body.path("customerName").asText("Example Bank"), body.path("username").asText("user"),
                    body.path("clientName").asText("web"));
            return login == null ? new Reply(404, error("UNKNOWN_DEVICE", "no registered device or unknown authType"))
                    : new Reply(200, describe(login));
        } else if (method.equals("GET") && p.length == 4 && path.startsWith("/stub/logins/")) {
            Login login = logins.get(p[3]);
            return login == null ? new Reply(404, error("UNKNOWN_LOGIN", p[3])) : new Reply(200, describe(login));
        }
        return new Reply(404, error("NOT_FOUND", method + " " + path));
    }

    // ---- PAS ----

    private synchronized Reply startActivation(HttpExchange exchange, JsonNode body) {
        String msisdn = body.path("msisdn").asText();
        if (!msisdn.matches("\\+?[0-9]{6,15}")) {
            return new Reply(400, JSON.createObjectNode().put("error", "INVALID_MSISDN").toString());
        }
        String refId = hex(random(16));
        String otp = String.valueOf(100000 + RANDOM.nextInt(900000));
        activations.put(refId, new String[] {msisdn, otp});
        String finishUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pas/api/v1/activations/"
                + refId + "/finish";
        String text = "acmeauth://activate?r=" + refId + "&p=" + otp + "&u="
                + URLEncoder.encode(finishUrl, StandardCharsets.UTF_8) + " Activate Security";
        sms.put(msisdn, text);
        log("SMS to " + msisdn + ": " + text);
        return new Reply(200, JSON.createObjectNode().put("status", "SMS_SENT").toString());
    }

    private synchronized Reply finishActivation(String refId) {
        String[] activation = activations.remove(refId);
        if (activation == null) {
            return new Reply(404, JSON.createObjectNode().put("error", "UNKNOWN_REF_ID").toString());
        }
        Device device = new Device(activation[0]);
        devices.put(device.msisdn, device);
        log("activated " + device.msisdn);
        return new Reply(200, JSON.createObjectNode().put("ocrakey", hex(device.ocraKey))
                .put("sessionid", hex(device.sessionId)).put("smskey", hex(device.smsKey))
                .put("pushApiVersion", 2).put("msisdn", device.msisdn).toString());
    }

    // ---- push ----

    private Reply push(String type, JsonNode a) throws Exception {
        String msisdn = a.path("msisdn").asText();
        Device device;
        synchronized (this) {
            device = devices.get(msisdn);
            if (device == null) return new Reply(404, error("UNKNOWN_MSISDN", msisdn));
            if (type.equals("REGISTER_INITIALIZE_REQUEST")) {
                device.challenge = String.valueOf(10000000 + RANDOM.nextInt(90000000));
                return data("REGISTER_INITIALIZE_RESPONSE", JSON.createObjectNode().put("challenge", device.challenge));
            } else if (type.equals("REGISTER_FINALIZE_REQUEST")) {
                return finishRegistration(device, a.path("otp").asText(), a.path("uri").asText(),
                        a.path("pushAvailable").asBoolean());
            } else if (device.authToken == null || !device.authToken.equals(a.path("authToken").asText())) {
                return new Reply(401, error("INVALID_AUTH_TOKEN", "unknown token for " + msisdn));
            } else if (type.equals("ACCEPT_TOUCH_REQUEST")) {
                return acceptTouch(device, a.path("clientMessage").asText(), a.path("clientError").asText(null));
            } else if (type.equals("UNREGISTER_REQUEST")) {
                if (a.path("reset").asBoolean()) devices.remove(msisdn); else device.pushEnabled = false;
                log("unregistered " + msisdn + (a.path("reset").asBoolean() ? " (reset: device forgotten)" : ""));
                return data("UNREGISTER_RESPONSE", JSON.createObjectNode());
            } else if (!type.equals("FETCH_PAYLOAD_REQUEST")) {
                return new Reply(400, error("UNKNOWN_TYPE", type));
            }
        }
        // FETCH_PAYLOAD: the next queued login, waiting up to timeoutInMs for one
        long timeout = Math.min(a.path("timeoutInMs").asLong(0), 60000);
        Login login = timeout > 0 ? device.payloads.poll(timeout, TimeUnit.MILLISECONDS) : device.payloads.poll();
        if (login == null) return new Reply(200, "{}");
        login.status = "DELIVERED";
        return data("FETCH_PAYLOAD_RESPONSE", login.attributes);
    }

    private Reply finishRegistration(Device device, String otp, String pushToken, boolean pushAvailable)
            throws GeneralSecurityException {
        String challenge = device.challenge;
        device.challenge = null;
        if (challenge == null) return new Reply(400, error("NO_CHALLENGE", "no open challenge"));
        for (long c = device.counter; c <= device.counter + OTP_WINDOW; c++) {
            if (ocra(device.ocraKey, c, challenge, device.sessionId).equals(otp)) {
                device.counter = c + 1;
                device.authToken = hex(random(32));
                device.pushToken = pushToken;
                device.pushEnabled = pushAvailable;
                log("registered " + device.msisdn + " (counter " + c + ")");
                return data("REGISTER_FINALIZE_RESPONSE", JSON.createObjectNode().put("authToken", device.authToken));
            }
        }
        return new Reply(401, error("INVALID_OTP", "OTP does not match"));
    }

    private Reply acceptTouch(Device device, String clientMessage, String clientError) throws GeneralSecurityException {
        for (Login login : logins.values()) {
            if (login.msisdn.equals(device.msisdn) && login.status.equals("DELIVERED") && login.sessionHandle != null) {
                byte[] serverMessage = Base64.getDecoder().decode(
                        login.attributes.path("challenge").path("serverMessage").asText());
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(device.ocraKey, "HmacSHA256"));
                if (Base64.getEncoder().encodeToString(mac.doFinal(serverMessage)).equals(clientMessage)) {
                    login.status = clientError == null ? "ACCEPTED" : "REJECTED";
                    if (clientError == null) {
                        MasSession session = new MasSession();
                        session.username = login.username;
                        session.events.add(event("MS_ACCT_START").put("startedAt", session.startedAt)
                                .put("expiresAt", session.expiresAt));
                        sessions.put(login.sessionHandle, session);
                    }
                    log("login " + login.id + " " + login.status);
                    return data("ACCEPT_TOUCH_RESPONSE", JSON.createObjectNode());
                }
            }
        }
        return new Reply(401, error("INVALID_CLIENT_MESSAGE", "no delivered touch accept matches"));
    }

    // ---- MAS ----

    private synchronized Reply fetchEvents(JsonNode handles) {
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode events = reply.putArray("events"), infos = reply.putArray("sessionInformation");
        for (JsonNode h : handles) {
            MasSession session = sessions.get(h.asText());
            if (session == null) continue;
            for (ObjectNode e : session.events) {
                events.add(JSON.createObjectNode().put("eventType", e.remove("eventType").asText())
                        .put("sessionHandle", h.asText()).set("payload", e));
                if (e.has("closedAt")) {
                    session.status = "CLOSED";
                    session.closedAt = e.get("closedAt").asLong();
                }
            }
            session.events.clear();
            ObjectNode info = infos.addObject().put("sessionHandle", h.asText()).put("username", session.username)
                    .put("startedAt", session.startedAt).put("expiresAt", session.expiresAt).put("version", 1);
            if (session.closedAt != null) info.put("closedAt", session.closedAt);
        }
        return new Reply(200, reply.toString());
    }

    private synchronized Reply sendEvent(String eventType, String sessionHandle) {
        MasSession session = sessions.get(sessionHandle);
        if (!eventType.equals("MC_DISCONNECT_REQ") || session == null || !session.status.equals("ONGOING")) {
            return new Reply(404, JSON.createObjectNode().put("error", "NO_ONGOING_SESSION").toString());
        }
        session.status = "CLOSING";
        session.events.add(event("MS_ACCT_STOP").put("closedAt", now()).put("info", "Disconnected by user"));
        log("session " + sessionHandle + " closing");
        return new Reply(200, "{}");
    }

    // ---- helpers ----

    /** An event's payload; eventType travels in it until fetch-events builds the event. */
    private static ObjectNode event(String eventType) {
        return JSON.createObjectNode().put("eventType", eventType).put("version", 1);
    }

    /**
     * OCRA (RFC 6287) with the app's suite OCRA-1:HOTP-SHA256-{challenge length}:C-QN12-S064.
     */
    static String ocra(byte[] key, long counter, String challenge, byte[] sessionId) throws GeneralSecurityException {
        String suite = "OCRA-1:HOTP-SHA256-" + challenge.length() + ":C-QN12-S064";
        StringBuilder question = new StringBuilder(new BigInteger(challenge).toString(16));
        while (question.length() < 256) question.append('0');
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.writeBytes(suite.getBytes(StandardCharsets.US_ASCII));
        message.write(0);
        message.writeBytes(ByteBuffer.allocate(8).putLong(counter).array());
        message.writeBytes(HexFormat.of().parseHex(question));
        message.writeBytes(new byte[64 - sessionId.length]);
        message.writeBytes(sessionId);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] h = mac.doFinal(message.toByteArray());
        int o = h[h.length - 1] & 0xf;
        int binary = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        return String.format("%0" + challenge.length() + "d", binary % BigInteger.TEN.pow(challenge.length()).longValue());
    }

    private static Reply data(String type, JsonNode attributes) {
        ObjectNode doc = JSON.createObjectNode();
        doc.putObject("data").put("type", type).set("attributes", attributes);
        return new Reply(200, doc.toString());
    }

    private static String error(String code, String title) {
        ObjectNode doc = JSON.createObjectNode();
        doc.putArray("errors").addObject().put("code", code).put("title", title);
        return doc.toString();
    }

    private static String describe(Login login) {
        ObjectNode node = JSON.createObjectNode().put("loginId", login.id).put("msisdn", login.msisdn)
                .put("authType", login.authType).put("status", login.status);
        if (login.sessionHandle != null) node.put("sessionHandle", login.sessionHandle);
        if (login.otp != null) node.put("otp", login.otp);
        return node.toString();
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void log(String message) {
        System.out.println("[stub] " + message);
    }
}
