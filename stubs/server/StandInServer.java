package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's server, which can't be had: a small HTTP server on this machine that
 * serves the app's REST API under /api (R.string.server_url points here) and does its work in
 * memory: accounts and sessions, devices and their pass codes, phone-number countries, the
 * contact, SMS and call-log sync stores, the network of members with their stars, messages to
 * members and log uploads. Bodies are JSON with the app's payload field names. A session is sent
 * back in the PPL-Authorization header; missing or expired sessions and wrong passwords get 401,
 * an e-mail or phone number already taken 409, bad input 400.
 *
 * Start (see README): mvn -B -q compile exec:java -Dexec.mainClass=server.StandInServer
 * [-Dexec.args="port sessionMinutes"]; the web-service tests start one each.
 */
public class StandInServer {

    public static final int PORT = 18089;
    private static final String API_VERSION = "1";
    private static final String[] SYNC_KINDS = {"contacts", "contactId", "contact", "calllogs", "callLogId", "callLog",
            "sms", "smsId", "sms"};

    public static class User {
        public String id, email, password, resetCode;
        public boolean confirmed;
        public int stars, badges;
        long networkVersion;
        public final Map<String, Device> devices = new LinkedHashMap<>();
        /** Sync stores by kind ("contacts", "calllogs", "sms"), each row by its object's id. */
        public final Map<String, Map<String, Row>> stores = new HashMap<>();
        final Map<String, Member> network = new HashMap<>();

        Map<String, Row> store(String kind) {
            return stores.computeIfAbsent(kind, k -> new LinkedHashMap<>());
        }
    }

    public static class Device {
        public String id, type, phoneNumber, countryISOCode, passCode, gcmId;
        public boolean phoneConfirmed, primary;
        public int battery = -1;
        public final List<String> logs = new ArrayList<>();
        /** SMS the server asks this device to send for its user (to non-members), by sms id. */
        public final Map<String, JsonObject> smsRequests = new LinkedHashMap<>();
    }

    public static class Row {
        public final long seq;
        public final String action;
        public final JsonObject object;

        Row(long seq, String action, JsonObject object) {
            this.seq = seq;
            this.action = action;
            this.object = object;
        }
    }

    /** A text the server sent by SMS from its own number. */
    public static class Text {
        public final String to, text;

        Text(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    private static class Member {
        final int stars;
        final long version;
        final boolean deleted;

        Member(int stars, long version, boolean deleted) {
            this.stars = stars;
            this.version = version;
            this.deleted = deleted;
        }
    }

    private static class Session {
        final String userId, deviceId;
        final long expires;

        Session(String userId, String deviceId, long expires) {
            this.userId = userId;
            this.deviceId = deviceId;
            this.expires = expires;
        }
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Reply {
        final int status;
        final JsonElement body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final int sessionMinutes;
    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Text> outbox = new ArrayList<>();
    private long seq = 0;

    public StandInServer(int port, int sessionMinutes) throws IOException {
        this.sessionMinutes = sessionMinutes;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/api", this::handle);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The account with this e-mail, as the server holds it; null if there is none. */
    public synchronized User user(String email) {
        for (User user : users.values()) {
            if (user.email.equals(email)) return user;
        }
        return null;
    }

    /** The SMS the server sent from its own number (pass codes), oldest first. */
    public synchronized List<Text> outbox() {
        return new ArrayList<>(outbox);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        int minutes = args.length > 1 ? Integer.parseInt(args[1]) : 60;
        new StandInServer(port, minutes).start();
        System.out.println("Stand-in server on http://localhost:" + port + "/api");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String[] path = exchange.getRequestURI().getRawPath().substring("/api".length()).replaceAll("^/+|/+$", "").split("/");
            for (int i = 0; i < path.length; i++) {
                path[i] = URLDecoder.decode(path[i], "UTF-8");
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), text);
            }
        } catch (Failure failure) {
            JsonObject message = new JsonObject();
            message.addProperty("message", failure.getMessage());
            reply = new Reply(failure.status, message);
        } catch (RuntimeException e) {
            JsonObject message = new JsonObject();
            message.addProperty("message", String.valueOf(e));
            reply = new Reply(500, message);
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("PPL-Version", API_VERSION);
        // One request a connection: the stand-in is restarted on the same port, and a client that
        // kept a connection to the one before would send its next request nowhere.
        headers.set("Connection", "close");
        reply.headers.forEach(headers::set);
        byte[] bytes = reply.body == null ? null : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        if (bytes != null) headers.set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply.status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply route(String method, String[] p, Headers headers, String text) {
        if (is(method, p, "POST", "authentication")) return login(json(text), headers);
        if (is(method, p, "POST", "users")) return register(json(text), headers);
        if (is(method, p, "POST", "users", "password", "forgot")) return forgotPassword(json(text));
        if (is(method, p, "GET", "numbers", "*", "country")) return country(p[1]);
        if (p.length < 2 || !p[0].equals("users")) throw new Failure(404, "no such route");

        User user = authenticate(headers, p[1]);
        String type = headers.getFirst("Content-Type");
        JsonObject body = type != null && type.startsWith("application/json") ? json(text) : new JsonObject();
        if (is(method, p, "GET", "users", "*")) return ok(userPayload(user));
        if (is(method, p, "DELETE", "users", "*")) return deleteUser(user);
        if (is(method, p, "PUT", "users", "*", "password")) return changePassword(user, headers, body);
        if (is(method, p, "PUT", "users", "*", "confirm")) return confirmAccount(user, body);
        if (is(method, p, "POST", "users", "*", "sms")) return sendSms(user, headers, body);
        if (is(method, p, "GET", "users", "*", "hmp", "network")) return ok(network(user));
        if (is(method, p, "POST", "users", "*", "hmp", "network", "rate")) return rate(user, body);
        if (is(method, p, "GET", "users", "*", "hmp", "contacts", "sync", "deltas", "*")) return ok(networkDeltas(user, number(p[6])));
        for (int k = 0; k < SYNC_KINDS.length; k += 3) {
            String kind = SYNC_KINDS[k];
            if (is(method, p, "POST", "users", "*", kind, "sync", "full")) return ok(sync(user, k, body, 0));
            if (is(method, p, "PUT", "users", "*", kind, "sync", "full", "pages", "*")) return ok(sync(user, k, body, seq));
            if (is(method, p, "POST", "users", "*", kind, "sync", "deltas")) return ok(sync(user, k, body, cursor(body)));
        }
        if (p.length < 4 || !p[2].equals("devices")) throw new Failure(404, "no such route");

        Device device = user.devices.get(p[3]);
        if (device == null) throw new Failure(404, "no such device");
        if (is(method, p, "PUT", "users", "*", "devices", "*", "phone_number")) return updatePhoneNumber(user, device, body);
        if (is(method, p, "PUT", "users", "*", "devices", "*", "phone_number", "resend_passcode")) return sendPassCode(device);
        if (is(method, p, "PUT", "users", "*", "devices", "*", "phone_number", "confirm")) return confirmPhoneNumber(device, body);
        if (is(method, p, "PUT", "users", "*", "devices", "*", "gcm")) {
            device.gcmId = required(body, "gcmId");
            return noContent();
        }
        if (is(method, p, "PUT", "users", "*", "devices", "*", "v2", "primary")) {
            for (Device other : user.devices.values()) other.primary = other == device;
            return noContent();
        }
        if (is(method, p, "PUT", "users", "*", "devices", "*", "battery")) {
            device.battery = (int) number(required(body, "status"));
            return noContent();
        }
        if (is(method, p, "PUT", "users", "*", "devices", "*", "sms", "*", "status")) return confirmSmsSent(user, device, p[5], body);
        if (is(method, p, "POST", "users", "*", "devices", "*", "logs")) {
            device.logs.add(text);
            return noContent();
        }
        throw new Failure(404, "no such route");
    }

    // ----- accounts and sessions

    private Reply register(JsonObject body, Headers headers) {
        String email = required(body, "email").trim().toLowerCase(Locale.ROOT);
        String password = required(body, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Failure(400, "invalid e-mail");
        if (user(email) != null) throw new Failure(409, "e-mail already registered");
        User user = new User();
        user.id = newId();
        user.email = email;
        user.password = password;
        users.put(user.id, user);
        return session(user, headers, 201);
    }

    private Reply login(JsonObject body, Headers headers) {
        User user = user(String.valueOf(str(body, "email")).trim().toLowerCase(Locale.ROOT));
        if (user == null || !user.password.equals(str(body, "password"))) throw new Failure(401, "wrong e-mail or password");
        return session(user, headers, 200);
    }

    /** Opens a session on the device that the request names, or on a new device of the user. */
    private Reply session(User user, Headers headers, int status) {
        Device device = user.devices.get(String.valueOf(headers.getFirst("PPL-DeviceId")));
        if (device == null) {
            device = new Device();
            device.id = newId();
            device.type = headers.getFirst("PPL-DeviceType");
            user.devices.put(device.id, device);
        }
        String token = newId();
        sessions.put(token, new Session(user.id, device.id, System.currentTimeMillis() + sessionMinutes * 60_000L));
        JsonObject session = new JsonObject();
        session.addProperty("authorizationLength", String.valueOf(sessionMinutes));
        session.addProperty("authorizationToken", token);
        session.addProperty("deviceId", device.id);
        session.addProperty("userId", user.id);
        Reply reply = new Reply(status, session);
        reply.headers.put("PPL-Authorization", token);
        reply.headers.put("PPL-Authorization-Length", String.valueOf(sessionMinutes));
        reply.headers.put("PPL-UserId", user.id);
        reply.headers.put("PPL-DeviceId", device.id);
        return reply;
    }

    private Session session(Headers headers) {
        String token = headers.getFirst("PPL-Authorization");
        return sessions.get(token != null ? token : String.valueOf(headers.getFirst("PPL-Authentication")));
    }

    private User authenticate(Headers headers, String userId) {
        Session session = session(headers);
        if (session == null || session.expires <= System.currentTimeMillis()) throw new Failure(401, "no valid session");
        if (!session.userId.equals(userId) || !users.containsKey(userId)) throw new Failure(401, "session of another user");
        return users.get(userId);
    }

    private Reply forgotPassword(JsonObject body) {
        User user = user(required(body, "email").trim().toLowerCase(Locale.ROOT));
        if (user == null) throw new Failure(404, "no account with this e-mail");
        user.resetCode = String.format("%06d", random.nextInt(1_000_000));
        return noContent();
    }

    private Reply changePassword(User user, Headers headers, JsonObject body) {
        String newPassword = required(body, "newPassword");
        if (!"true".equals(headers.getFirst("PPL-Transparent")) && !user.password.equals(str(body, "currentPassword"))) {
            throw new Failure(401, "wrong current password");
        }
        user.password = newPassword;
        return noContent();
    }

    private Reply confirmAccount(User user, JsonObject body) {
        if (!user.email.equalsIgnoreCase(required(body, "email"))) throw new Failure(400, "not this account's e-mail");
        user.confirmed = true;
        return noContent();
    }

    private Reply deleteUser(User user) {
        users.remove(user.id);
        sessions.values().removeIf(s -> s.userId.equals(user.id));
        relink(Collections.emptySet());
        return noContent();
    }

    private JsonObject userPayload(User user) {
        String phone = phoneOf(user);
        JsonObject payload = new JsonObject();
        payload.addProperty("id", user.id);
        payload.addProperty("email", user.email);
        payload.addProperty("phoneNumber", phone);
        payload.addProperty("isEmailConfirmed", String.valueOf(user.confirmed));
        payload.addProperty("isPhoneConfirmed", String.valueOf(phone != null));
        payload.addProperty("credit", "0");
        return payload;
    }

    // ----- phone numbers

    private Reply country(String number) {
        PhoneNumber parsed = parse(number.startsWith("+") ? number : "+" + number);
        String region = phones.getRegionCodeForNumber(parsed);
        if (region == null) region = phones.getRegionCodeForCountryCode(parsed.getCountryCode());
        String iso3 = null;
        try {
            iso3 = new Locale("", region).getISO3Country();
        } catch (MissingResourceException e) {
            // not a country
        }
        if (iso3 == null || iso3.length() != 3) throw new Failure(400, "no country for this number");
        JsonObject payload = new JsonObject();
        payload.addProperty("countryCode", iso3);
        return ok(payload);
    }

    private Reply updatePhoneNumber(User user, Device device, JsonObject body) {
        PhoneNumber number = parse(required(body, "phoneNumber"));
        String iso3 = required(body, "countryISOCode");
        String region = null;
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getISO3Country().equals(iso3)) region = code;
        }
        if (region == null || phones.getCountryCodeForRegion(region) != number.getCountryCode() || !phones.isPossibleNumber(number)) {
            throw new Failure(400, "number and country don't match");
        }
        String e164 = phones.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        for (User other : users.values()) {
            if (other != user && e164.equals(phoneOf(other))) throw new Failure(409, "number taken by another account");
        }
        device.phoneNumber = e164;
        device.countryISOCode = iso3;
        device.phoneConfirmed = false;
        device.passCode = String.format("%04d", random.nextInt(10_000));
        return sendPassCode(device);
    }

    private Reply sendPassCode(Device device) {
        if (device.passCode == null || device.phoneConfirmed) throw new Failure(400, "no pass code to send");
        outbox.add(new Text(device.phoneNumber, "Your pass code: " + device.passCode));
        return noContent();
    }

    private Reply confirmPhoneNumber(Device device, JsonObject body) {
        if (device.passCode == null || !device.passCode.equals(str(body, "passCode"))) throw new Failure(400, "wrong pass code");
        device.phoneConfirmed = true;
        device.passCode = null;
        relink(Collections.emptySet());
        return noContent();
    }

    private String phoneOf(User user) {
        for (Device device : user.devices.values()) {
            if (device.phoneConfirmed) return device.phoneNumber;
        }
        return null;
    }

    /** The member, other than the user, whose confirmed number this is. */
    private User memberWith(String number, User user) {
        for (User other : users.values()) {
            String phone = phoneOf(other);
            if (other != user && phone != null && number != null) {
                PhoneNumberUtil.MatchType match = phones.isNumberMatch(phone, number);
                if (match == PhoneNumberUtil.MatchType.EXACT_MATCH || match == PhoneNumberUtil.MatchType.NSN_MATCH) return other;
            }
        }
        return null;
    }

    private PhoneNumber parse(String number) {
        try {
            return phones.parse(number, "ZZ");
        } catch (NumberParseException e) {
            throw new Failure(400, "not a phone number: " + number);
        }
    }

    // ----- sync stores

    /**
     * Applies the uploaded rows, then answers with the store's rows changed after `since` that
     * the device doesn't have yet (all but those it just sent as they are; those it sent and the
     * server changed come as updates) and a new cursor.
     */
    private JsonObject sync(User user, int k, JsonObject body, long since) {
        String kind = SYNC_KINDS[k], idField = SYNC_KINDS[k + 1], objectField = SYNC_KINDS[k + 2];
        Map<String, Row> store = user.store(kind);
        List<Row> sent = new ArrayList<>();
        Set<String> sentIds = new HashSet<>();
        JsonArray rows = body.has("rows") && body.get("rows").isJsonArray() ? body.getAsJsonArray("rows") : new JsonArray();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            String id = required(row, idField), action = required(row, "action");
            JsonObject object = row.has(objectField) && row.get(objectField).isJsonObject() ? row.getAsJsonObject(objectField) : null;
            if (!action.matches("CREATE|UPDATE|DELETE") || (object == null && !action.equals("DELETE"))) {
                throw new Failure(400, "incomplete row " + id);
            }
            Row stored = new Row(++seq, action, action.equals("DELETE") ? null : object);
            store.put(id, stored);
            sent.add(stored);
            sentIds.add(id);
        }
        if (kind.equals("contacts")) relink(new HashSet<>(sent));

        List<Map.Entry<String, Row>> changed = new ArrayList<>();
        for (Map.Entry<String, Row> entry : store.entrySet()) {
            if (entry.getValue().seq > since && !sent.contains(entry.getValue())) changed.add(entry);
        }
        changed.sort((a, b) -> Long.compare(a.getValue().seq, b.getValue().seq));
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, Row> entry : changed) {
            JsonObject row = new JsonObject();
            // A row that the device has just sent and the server then changed is an update to it.
            row.addProperty("action", sentIds.contains(entry.getKey()) && entry.getValue().object != null ? "UPDATE" : entry.getValue().action);
            row.addProperty(idField, entry.getKey());
            if (entry.getValue().object != null) row.add(objectField, entry.getValue().object);
            answer.add(row);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("lastUpdated", String.valueOf(seq));
        payload.add("rows", answer);
        return payload;
    }

    private long cursor(JsonObject body) {
        String lastUpdated = str(body, "lastUpdated");
        return lastUpdated == null || lastUpdated.isEmpty() ? 0 : number(lastUpdated);
    }

    /**
     * Points each stored contact at the member whose number it holds (mellariaUserId). A contact
     * that changes becomes an UPDATE row, but for one just uploaded, which keeps its action.
     */
    private void relink(Set<Row> uploaded) {
        for (User user : users.values()) {
            for (Map.Entry<String, Row> entry : user.store("contacts").entrySet()) {
                Row row = entry.getValue();
                if (row.object == null) continue;
                User member = null;
                if (row.object.has("phones") && row.object.get("phones").isJsonArray()) {
                    for (JsonElement phone : row.object.getAsJsonArray("phones")) {
                        String number = str(phone.getAsJsonObject(), "phoneNumber");
                        if (member == null) member = memberWith(number, user);
                    }
                }
                String memberId = member == null ? null : member.id;
                if (!Objects.equals(memberId, str(row.object, "mellariaUserId"))) {
                    JsonObject contact = row.object.deepCopy();
                    contact.addProperty("mellariaUserId", memberId);
                    entry.setValue(new Row(++seq, uploaded.contains(row) ? row.action : "UPDATE", contact));
                }
            }
        }
    }

    // ----- network and messages

    private JsonObject network(User user) {
        JsonObject payload = new JsonObject();
        payload.addProperty("userId", user.id);
        payload.addProperty("stars", user.stars);
        payload.addProperty("badges", user.badges);
        payload.addProperty("version", user.networkVersion);
        return payload;
    }

    /** A rating of a guest's stay on the user's phone: its stars go to the user, one badge per stay. */
    private Reply rate(User user, JsonObject body) {
        required(body, "guestId");
        long start = number(required(body, "stayStart")), end = number(required(body, "stayEnd"));
        int rating = (int) number(required(body, "rating"));
        if (end < start || rating < 0) throw new Failure(400, "not a stay rating");
        user.stars += rating;
        user.badges++;
        user.networkVersion = System.currentTimeMillis();
        return noContent();
    }

    /** The user's member contacts with their stars, changed or gone since `time` (epoch ms). */
    private JsonObject networkDeltas(User user, long time) {
        long now = System.currentTimeMillis();
        Map<String, Integer> current = new HashMap<>();
        for (Map.Entry<String, Row> entry : user.store("contacts").entrySet()) {
            JsonObject contact = entry.getValue().object;
            User member = contact == null ? null : users.get(String.valueOf(str(contact, "mellariaUserId")));
            if (member != null) current.put(entry.getKey(), member.stars);
        }
        current.forEach((id, stars) -> {
            Member known = user.network.get(id);
            if (known == null || known.deleted || known.stars != stars) user.network.put(id, new Member(stars, now, false));
        });
        user.network.replaceAll((id, known) -> current.containsKey(id) || known.deleted ? known : new Member(0, now, true));

        JsonArray deletes = new JsonArray(), updates = new JsonArray();
        user.network.forEach((id, member) -> {
            if (member.version < time) return;
            if (member.deleted) {
                deletes.add(id);
            } else {
                JsonObject hmpContact = new JsonObject();
                hmpContact.addProperty("contactId", id);
                hmpContact.addProperty("stars", member.stars);
                hmpContact.addProperty("version", member.version);
                updates.add(hmpContact);
            }
        });
        JsonObject payload = new JsonObject();
        payload.addProperty("time", now);
        payload.add("deletes", deletes);
        payload.add("updates", updates);
        return payload;
    }

    /**
     * A member gets the message in their SMS store; anyone else gets it from the sender's primary
     * phone, which the server asks to send it (SEND_SMS). The sender's store holds it either way.
     */
    private Reply sendSms(User user, Headers headers, JsonObject body) {
        String to = required(body, "phoneNumber"), text = required(body, "text");
        long now = System.currentTimeMillis();
        User member = memberWith(to, user);
        String id = newId();
        user.store("sms").put(id, new Row(++seq, "CREATE", sms(id, user.id, text, to, "OUTGOING",
                member != null ? "SENT" : "PENDING", now, str(body, "contactId"))));
        if (member != null) {
            String inId = newId();
            member.store("sms").put(inId, new Row(++seq, "CREATE", sms(inId, member.id, text, phoneOf(user), "INCOMING",
                    "RECEIVED", now, null)));
        } else {
            Device sender = user.devices.get(session(headers).deviceId);
            for (Device device : user.devices.values()) {
                if (device.primary) sender = device;
            }
            JsonObject request = new JsonObject();
            request.addProperty("smsId", id);
            request.addProperty("phoneNumber", to);
            request.addProperty("text", text);
            request.addProperty("contactId", str(body, "contactId"));
            sender.smsRequests.put(id, request);
        }
        return noContent();
    }

    private JsonObject sms(String id, String userId, String text, String phoneNumber, String type, String status, long created,
                           String contactId) {
        JsonObject sms = new JsonObject();
        sms.addProperty("id", id);
        sms.addProperty("userId", userId);
        sms.addProperty("text", text);
        sms.addProperty("phoneNumber", phoneNumber);
        sms.addProperty("contactId", contactId);
        sms.addProperty("type", type);
        sms.addProperty("status", status);
        sms.addProperty("isRead", false);
        sms.addProperty("isInternal", true);
        sms.addProperty("created", created);
        sms.addProperty("version", 1);
        return sms;
    }

    private Reply confirmSmsSent(User user, Device device, String smsId, JsonObject body) {
        JsonObject request = device.smsRequests.get(smsId);
        if (request == null) throw new Failure(404, "no such SMS request");
        request.addProperty("status", required(body, "status"));
        Row row = user.store("sms").get(smsId);
        if (row != null && row.object != null) {
            JsonObject sms = row.object.deepCopy();
            sms.addProperty("status", "SENT");
            sms.addProperty("deviceId", device.id);
            user.store("sms").put(smsId, new Row(++seq, "UPDATE", sms));
        }
        return noContent();
    }

    // ----- helpers

    private static boolean is(String method, String[] path, String expectedMethod, String... pattern) {
        if (!method.equals(expectedMethod) || path.length != pattern.length) return false;
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) return false;
        }
        return true;
    }

    private static JsonObject json(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(400, "not a JSON object");
        }
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String required(JsonObject object, String field) {
        String value = str(object, field);
        if (value == null || value.isEmpty()) throw new Failure(400, field + " is missing");
        return value;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new Failure(400, "not a number: " + text);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply noContent() {
        return new Reply(204, null);
    }
}
