/*
 * A stand-in for the school's back end: the server that the app reaches as app-server.example,
 * api.example, sync-server.example and server.example on port 8080, over HTTPS with the JVM's default
 * SSL context (its key is javax.net.ssl.keyStore: stub.p12 of stubs/start-prosody.sh). It is written
 * from the app's callers (HttpAsynctask, Util.executeHttpPost, ResponseHandler, SplashscreenActivity, TabActivity,
 * LeaveFragment, SyncAdapter, ChatAdapter), not from any real server. It binds 127.0.0.1:8080, reads
 * its school from stubs/school.json, keeps what it is sent in memory and serves stubs/files/ over GET.
 *
 * Wire format: POST to any path ending in /Receiver, form body Request=<url-encoded JSON> holding
 * {txnCode, txnMsg (the request's own JSON)}; the reply is {txnCode, resCode, resMsg, txnMsg}.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {

    private static final Path DIR = Paths.get("stubs");
    // The key of the app's responses (SecurityAES type 2): phone numbers and message bodies.
    private static final String KEY = "h3Nd6Ys1Kv5Bj0Ue";
    private static final DateTimeFormatter LEAVE_DATE =
            DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final Gson gson = new Gson();

    private static HttpsServer server;
    private static JsonArray participants, calendar;
    private static final Map<String, List<String>> requests = new HashMap<>();
    private static final Map<String, List<JsonObject>> statuses = new HashMap<>();
    private static final Map<String, Set<Integer>> calendarSent = new HashMap<>();
    private static final List<JsonObject> leaves = new ArrayList<>();
    private static final List<String> feedback = new ArrayList<>();

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        start();
    }

    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) {
            return;
        }
        JsonObject data = JsonParser.parseString(Files.readString(DIR.resolve("school.json"))).getAsJsonObject();
        participants = data.getAsJsonArray("participants");
        calendar = data.getAsJsonArray("calendar");
        // Replies leave at once (TCP_NODELAY) rather than after the client's delayed ACK, some 40 ms each.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", SchoolServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The txnMsg of every request received with that code, oldest first. */
    public static synchronized List<String> requests(String txnCode) {
        return new ArrayList<>(requests.getOrDefault(txnCode, List.of()));
    }

    /** The status beans (user_id, msgId, status, paymentDate) posted with 104 for that message. */
    public static synchronized List<JsonObject> statuses(String msgId) {
        return new ArrayList<>(statuses.getOrDefault(msgId, List.of()));
    }

    /** The leaves stored by 107, each with its leaveId. */
    public static synchronized List<JsonObject> leaves() {
        return new ArrayList<>(leaves);
    }

    /** The texts sent with 108. */
    public static synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** AES text of the response key, as the app's SecurityAES type 2 reads it. */
    public static String encrypt(String text) {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, text.getBytes(UTF_8)));
    }

    private static String decrypt(String text) {
        return new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), UTF_8);
    }

    private static byte[] aes(int mode, byte[] in) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
            return cipher.doFinal(in);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int code = 404;
        byte[] body = new byte[0];
        String type = null;
        if (method.equals("GET") && path.startsWith("/files/") && Files.isRegularFile(DIR.resolve(path.substring(1)))) {
            code = 200;
            body = Files.readAllBytes(DIR.resolve(path.substring(1)));
            type = URLConnection.guessContentTypeFromName(path);
        } else if (method.equals("POST") && path.endsWith("/Receiver")) {
            code = 200;
            body = receive(formField(new String(exchange.getRequestBody().readAllBytes(), UTF_8), "Request")).getBytes(UTF_8);
            type = "application/json; charset=UTF-8";
        }
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            }
        }
        return null;
    }

    private static synchronized String receive(String request) {
        JsonObject res = new JsonObject();
        try {
            JsonObject req = JsonParser.parseString(request).getAsJsonObject();
            String txnCode = str(req, "txnCode");
            String txnMsg = str(req, "txnMsg");
            res.addProperty("txnCode", txnCode);
            requests.computeIfAbsent(txnCode, k -> new ArrayList<>()).add(txnMsg);
            switch (txnCode) {
                case "101": verify(parse(txnMsg), res); break;
                case "102": participantsOfSchool(parse(txnMsg), res); break;
                case "104":
                    JsonObject status = parse(txnMsg);
                    statuses.computeIfAbsent(str(status, "msgId"), k -> new ArrayList<>()).add(status);
                    reply(res, "001", "Status updated", txnMsg);
                    break;
                case "105": reply(res, "001", "Deleted", txnMsg); break;
                case "106": calendarRows(parse(txnMsg), res); break;
                case "107": leave(parse(txnMsg), res); break;
                case "108":
                    feedback.add(str(parse(txnMsg), "description"));
                    reply(res, "001", "Thank you for your feedback", null);
                    break;
                default: reply(res, "004", "Unknown transaction " + txnCode, null);
            }
        } catch (RuntimeException e) {
            reply(res, "003", "The request could not be read", null);
        }
        return gson.toJson(res);
    }

    // 101: the participant with that mobile number (id) and user id (username).
    private static void verify(JsonObject verify, JsonObject res) {
        JsonObject p = find("phoneNo", str(verify, "id"));
        if (p == null) {
            reply(res, "005", "Your mobile number is not registered with the school.", null);
        } else if (!Objects.equals(str(p, "username"), str(verify, "username"))) {
            reply(res, "008", "Invalid User ID for this mobile number.", null);
        } else {
            reply(res, "001", "Verified", gson.toJson(sent(p, true)));
        }
    }

    // 102: the users and groups of the requester's school, but the requester itself.
    private static void participantsOfSchool(JsonObject requester, JsonObject res) {
        JsonObject me = find("id", str(requester, "id"));
        if (me == null) {
            reply(res, "005", "Participant not found.", null);
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : participants) {
            JsonObject p = e.getAsJsonObject();
            if (p != me && Objects.equals(str(p, "client_id"), str(me, "client_id"))) {
                list.add(sent(p, false));
            }
        }
        reply(res, "001", "Success", gson.toJson(list));
    }

    // 106: the school's calendar; F gives all rows, H the rows not yet sent to that phone.
    private static void calendarRows(JsonObject requester, JsonObject res) {
        String phone = decrypt(str(requester, "phoneNo"));
        JsonObject me = find("phoneNo", phone);
        if (me == null || !Objects.equals(str(me, "client_id"), str(requester, "client_id"))) {
            reply(res, "005", "Participant not found.", null);
            return;
        }
        Set<Integer> sentRows = calendarSent.computeIfAbsent(phone, k -> new HashSet<>());
        boolean full = "F".equals(str(requester, "calendar_sync"));
        JsonArray rows = new JsonArray();
        for (int i = 0; i < calendar.size(); i++) {
            JsonObject row = calendar.get(i).getAsJsonObject();
            if (Objects.equals(str(row, "client_id"), str(me, "client_id")) && (full || !sentRows.contains(i))) {
                sentRows.add(i);
                rows.add(dated(row));
            }
        }
        reply(res, "001", "Success", gson.toJson(rows));
    }

    // A data row gives its days as month (0 = this month, 1 = next) with start_day and end_day.
    private static JsonObject dated(JsonObject row) {
        JsonObject out = row.deepCopy();
        YearMonth month = YearMonth.now().plusMonths(out.remove("month").getAsInt());
        out.addProperty("start_date", month.atDay(out.remove("start_day").getAsInt()) + " " + str(row, "start_time"));
        out.addProperty("end_date", month.atDay(out.remove("end_day").getAsInt()) + " " + str(row, "end_time"));
        return out;
    }

    // 107: a leave of a user of that school, dates dd/MM/yyyy in order, a reason of 5+ characters.
    private static void leave(JsonObject leave, JsonObject res) {
        JsonObject user = find("id", str(leave, "userId"));
        String problem = null;
        if (user == null || "G".equals(str(user, "type")) || !Objects.equals(str(user, "client_id"), str(leave, "clientId"))) {
            problem = "No such user in this school.";
        } else if (str(leave, "leaveReason") == null || str(leave, "leaveReason").trim().length() < 5) {
            problem = "Please give the reason for the leave.";
        } else if (!"H".equals(str(leave, "leaveType")) && !"F".equals(str(leave, "leaveType"))) {
            problem = "Unknown leave type.";
        } else {
            try {
                if (LocalDate.parse(str(leave, "leaveEndDate"), LEAVE_DATE).isBefore(LocalDate.parse(str(leave, "leaveStartDate"), LEAVE_DATE))) {
                    problem = "The leave ends before it starts.";
                }
            } catch (DateTimeParseException e) {
                problem = "Invalid leave dates.";
            }
        }
        if (problem != null) {
            reply(res, "002", problem, null);
            return;
        }
        JsonObject stored = leave.deepCopy();
        stored.addProperty("leaveId", String.valueOf(leaves.size() + 1));
        stored.addProperty("userName", str(user, "name"));
        stored.addProperty("leaveStatus", 0);
        leaves.add(stored);
        reply(res, "001", "Your leave request has been posted.", gson.toJson(stored));
    }

    // A participant as it goes out: the phone number AES text, the XMPP password only to its owner.
    private static JsonObject sent(JsonObject p, boolean own) {
        JsonObject out = p.deepCopy();
        if (str(p, "phoneNo") != null) {
            out.addProperty("phoneNo", encrypt(str(p, "phoneNo")));
        }
        if (!own) {
            out.remove("password");
        }
        return out;
    }

    private static JsonObject find(String field, String value) {
        for (JsonElement e : participants) {
            if (value != null && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void reply(JsonObject res, String resCode, String resMsg, String txnMsg) {
        res.addProperty("resCode", resCode);
        res.addProperty("resMsg", resMsg);
        res.addProperty("txnMsg", txnMsg);
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
