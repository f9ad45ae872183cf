/*
 * State lives only in this one in-memory instance, and start() runs every request while holding
 * its monitor, so requests are served one at a time and nothing outlives stop().
 */
package est.stub.auth;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the REST sign-in and profile service, its reference lists (countries, cities,
 * cars), the media site, the crash-report and feedback endpoints and the phone-login gateway, on
 * 127.0.0.1. It answers from what it was sent and what it holds: one seeded driver account
 * (login "driver", phone 79990000001, password "secret"), the tokens it issued, cards, phones,
 * e-mails, photos and reports sent to it. Errors are {"status":N,"message":...} with the HTTP codes
 * the app branches on (401 for a refused password or token).
 */
public class AuthServer {

    /** A running server; stop() ends it. */
    public static class Handle {
        final HttpServer server;
        final AuthServer state;

        Handle(HttpServer server, AuthServer state) {
            this.server = server;
            this.state = state;
        }

        public int port() {
            return server.getAddress().getPort();
        }

        /** Lets every issued access token lapse, as the service does when they expire. */
        public void expireAccessTokens() {
            synchronized (state) {
                state.accessTokens.clear();
            }
        }

        /** The number of requests received on the given path. */
        public int requests(String path) {
            synchronized (state) {
                Integer n = state.requestCounts.get(path);
                return n == null ? 0 : n;
            }
        }

        /** The last code sent to the given phone or e-mail, as the person would read it. */
        public String codeSentTo(String to) {
            synchronized (state) {
                return state.codes.get(to);
            }
        }

        /** The person as the service holds it (names, gender, birth date, picture tag, phones, e-mails). */
        public JsonObject person(long id) {
            synchronized (state) {
                return state.persons.get(id).deepCopy();
            }
        }

        /**
         * Holds another person, who signs in with the given e-mail or phone (digits) and password,
         * with no name yet and no other contact; returns the person's id.
         */
        public long addPerson(String login, String password) {
            synchronized (state) {
                long id = state.persons.size() + 1;
                JsonObject person = JsonParser.parseString("{\"first_name\":\"\",\"last_name\":\"\",\"phones\":[],\"emails\":[]}").getAsJsonObject();
                person.addProperty("person_id", id);
                if (login.contains("@")) {
                    person.getAsJsonArray("emails").add(JsonParser.parseString("{\"email\":\"" + login + "\",\"is_default\":true,\"is_verified\":true}"));
                } else {
                    addPhone(person, login, 7, true);
                }
                state.persons.put(id, person);
                state.passwords.put(id, password);
                state.drivers.put(id, new JsonObject());
                state.cards.put(id, new JsonArray());
                return id;
            }
        }

        /** Tells the service that the confirmation calls it asked for were answered: their phones are verified. */
        public void answerCalls() {
            synchronized (state) {
                for (Map.Entry<String, Long> call : state.calls.entrySet()) {
                    for (JsonElement p : state.persons.get(call.getValue()).getAsJsonArray("phones")) {
                        if (call.getKey().equals(str(p.getAsJsonObject(), "phone_number"))) p.getAsJsonObject().addProperty("is_verified", true);
                    }
                }
                state.calls.clear();
            }
        }

        /** Holds a second organization in every city, so that the driver chooses one from the list. */
        public void holdSecondOrganization() {
            synchronized (state) {
                state.secondOrganization = true;
            }
        }

        /** The crash reports and feedback messages received, each as its form fields. */
        public List<String> reports() {
            synchronized (state) {
                return new ArrayList<>(state.reports);
            }
        }

        /** Keeps the receipt of a card top-up (the dispatch stand-in's payment id and sum), as the fiscal service does. */
        public void addReceipt(long paymentId, double sum) {
            synchronized (state) {
                state.receipts.put(String.valueOf(paymentId), JsonParser.parseString(String.format(java.util.Locale.ROOT,
                        "{\"type\":\"Кассовый чек\",\"operation\":\"Приход\",\"taxation_type\":\"ОСН\","
                        + "\"organization_info\":{\"name\":\"Stand-in taxi\",\"site\":\"taxi.example\",\"inn\":\"7700000000\"},"
                        + "\"options\":{\"shift_number\":1,\"check_number\":%d,\"cash_desk_number\":\"1\",\"date\":\"%tFT%<tT\"},"
                        + "\"items\":[{\"name\":\"Пополнение счета\",\"quantity\":1,\"price\":%.2f,\"sum\":%<.2f}],"
                        + "\"total_sum\":{\"summary\":%<.2f,\"ecash\":%<.2f,\"without_nds\":%<.2f},"
                        + "\"fiscalization_device_info\":{\"kkt_reg_number\":\"0000000001\",\"fiscal_document_number\":%1$d,"
                        + "\"fiscal_drive_number\":\"9999000000000001\",\"fiscal_document_sign\":\"1234567890\",\"kkt_address\":\"000001\"},"
                        + "\"contacts\":{\"receiver\":\"driver\",\"sender\":\"taxi.example\",\"fns\":\"tax.example\"}}",
                        paymentId, new java.util.Date(), sum)).getAsJsonObject());
            }
        }

        public void stop() {
            server.stop(0);
        }
    }

    private final Gson gson = new Gson();
    final Map<String, Long> accessTokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    final Map<String, Integer> requestCounts = new HashMap<>();
    private final Map<Long, JsonObject> persons = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<Long, JsonObject> drivers = new HashMap<>();
    private final Map<Long, JsonArray> cards = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> photos = new HashMap<>();
    private final Map<String, JsonObject> receipts = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final Map<String, String> devicePhones = new HashMap<>();
    private final Map<String, Long> calls = new HashMap<>();
    private boolean secondOrganization;
    private Long lastLogin;
    private long nextCardId = 1;
    private String base;

    private AuthServer() {
        JsonObject person = new JsonObject();
        person.addProperty("person_id", 1);
        person.addProperty("login", "driver");
        person.addProperty("first_name", "Ivan");
        person.addProperty("last_name", "Petrov");
        person.add("phones", new JsonArray());
        person.add("emails", new JsonArray());
        persons.put(1L, person);
        passwords.put(1L, "secret");
        addPhone(person, "79990000001", 7, true);
        JsonObject email = new JsonObject();
        email.addProperty("email", "driver@example.org");
        email.addProperty("is_default", true);
        email.addProperty("is_verified", true);
        person.getAsJsonArray("emails").add(email);
        drivers.put(1L, new JsonObject());
        cards.put(1L, new JsonArray());
    }

    public static Handle start(int port) throws IOException {
        final AuthServer state = new AuthServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state.base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                synchronized (state) {
                    state.handle(exchange);
                }
            } catch (RuntimeException e) {
                // Any RuntimeException from a handler comes back as a 500 with the exception's
                // text as its message, for example a missing body field.
                state.send(exchange, 500, error(500, String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return new Handle(server, state);
    }

    public static void main(String[] args) throws IOException {
        Handle handle = start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        if (java.util.Arrays.asList(args).contains("two-organizations")) handle.holdSecondOrganization();
        System.out.println("auth stand-in on 127.0.0.1:" + handle.port());
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("answer")) handle.answerCalls();
        }
    }

    private static String error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o.toString();
    }

    private static String ok(JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", "OK");
        if (payload != null) {
            o.add("payload", payload);
        }
        return o.toString();
    }

    private void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static void addPhone(JsonObject person, String phone, long countryId, boolean verified) {
        JsonObject p = new JsonObject();
        p.addProperty("phone_number", phone);
        p.addProperty("country_id", countryId);
        p.addProperty("is_verified", verified);
        p.addProperty("is_default", person.getAsJsonArray("phones").size() == 0);
        person.getAsJsonArray("phones").add(p);
    }

    private JsonObject tokensFor(long personId) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, personId);
        refreshTokens.put(refresh, personId);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("refresh_token", refresh);
        return t;
    }

    private Long findPerson(String login, String email, String phone) {
        for (Map.Entry<Long, JsonObject> e : persons.entrySet()) {
            JsonObject p = e.getValue();
            if (login != null && login.equals(str(p, "login"))) return e.getKey();
            for (JsonElement m : p.getAsJsonArray("emails")) {
                if (email != null && email.equals(str(m.getAsJsonObject(), "email"))) return e.getKey();
            }
            for (JsonElement ph : p.getAsJsonArray("phones")) {
                String number = str(ph.getAsJsonObject(), "phone_number");
                if (phone != null && number != null && phone.replaceAll("\\D", "").equals(number)) return e.getKey();
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        byte[] raw = read(ex.getRequestBody());
        String text = new String(raw, StandardCharsets.UTF_8);
        requestCounts.merge(path, 1, Integer::sum);

        // plain-HTTP endpoints: crash reports, feedback, phone-login gateway, uploads
        if (path.equals("/dev/stacktrace/upload.php") || path.equals("/feedback/")) {
            reports.add(form(text).toString());
            send(ex, 200, "{\"status\":\"ok\"}");
            return;
        }
        if (path.equals("/pda/")) {
            String phone = q.get("id");
            if (!q.containsKey("pass")) {
                // The code is not random here. It is derived from the phone's hash, so the same
                // phone always gets the same code, and tests read it back through codeSentTo.
                codes.put(phone, String.valueOf(1000 + Math.abs(phone.hashCode()) % 9000));
                send(ex, 200, "{\"status\":\"ok\"}");
            } else if (q.get("pass").equals(codes.get(phone))) {
                // params: "3;imei;device id;phone;version" in Base64
                String[] params = new String(java.util.Base64.getDecoder().decode(q.get("params").replace(' ', '+')), StandardCharsets.UTF_8).split(";");
                // Only params[2], the device id, is used, to key the phone. The IMEI and version
                // fields are read past.
                devicePhones.put(params[2], phone.replaceAll("\\D", ""));
                send(ex, 200, "{\"status\":\"ok\",\"text\":\"Registered\"}");
            } else {
                send(ex, 200, "{\"status\":\"error\",\"errors\":[{\"text\":\"Wrong code\"}]}");
            }
            return;
        }
        if (path.startsWith("/upload/")) {
            if (method.equals("PUT")) {
                uploads.put(path, raw);
                String tag = Integer.toHexString(java.util.Arrays.hashCode(raw));
                ex.getResponseHeaders().set("ETag", "\"" + tag + "\"");
                // a person's avatar, uploaded to the address image/persons/photo gave, is the person's picture
                for (Map.Entry<String, String> photo : photos.entrySet()) {
                    if (photo.getValue().endsWith(path) && photo.getKey().endsWith("/avatar"))
                        persons.get(Long.parseLong(photo.getKey().split("/")[0])).addProperty("profile_picture_tag", tag);
                }
                send(ex, 200, "");
            } else {
                byte[] data = uploads.get(path);
                ex.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
                if (data != null) ex.getResponseBody().write(data);
            }
            return;
        }
        if (path.equals("/sys/index.php")) {
            media(ex, q);
            return;
        }
        if (path.startsWith("/est-taxi/")) {
            referenceList(ex, path, q);
            return;
        }
        if (!path.startsWith("/api/")) {
            send(ex, 404, error(404, "Not found"));
            return;
        }
        String api = path.substring(5);
        JsonObject body = text.isEmpty() ? null : JsonParser.parseString(text).getAsJsonObject();

        // without a token
        switch (api) {
            case "auth/users/login": {
                // A user_id in the body skips the lookup. A login that matches no one gives a null
                // id, which passwords.containsKey refuses, so an unknown login gets the same 401
                // as a wrong password.
                Long id = body.has("user_id") ? Long.valueOf(body.get("user_id").getAsLong())
                        : findPerson(str(body, "login"), str(body, "email"), str(body, "phone"));
                if (!passwords.containsKey(id) || !passwords.get(id).equals(str(body, "password"))) {
                    send(ex, 401, error(401, "Wrong login or password"));
                } else {
                    lastLogin = id;
                    send(ex, 200, ok(tokensFor(id)));
                }
                return;
            }
            case "auth/persons/profile/driver/phone": {
                String phone = devicePhones.get(str(body, "device_id"));
                if (phone == null) {
                    send(ex, 404, error(404, "Unknown device"));
                    return;
                }
                JsonObject found = new JsonObject();
                found.addProperty("phone_number", phone);
                found.addProperty("country_id", 7);
                send(ex, 200, ok(found));
                return;
            }
            case "image/persons/photo": {
                // sent without a token: the photo is the last signed-in person's
                String url = base + "/upload/" + UUID.randomUUID();
                photos.put(lastLogin + "/avatar", url);
                send(ex, 200, ok(gson.toJsonTree(url)));
                return;
            }
            case "auth/users/access_token/update": {
                Long id = refreshTokens.remove(q.get("refresh_token"));
                if (id == null) {
                    send(ex, 401, error(401, "Refresh token refused"));
                } else {
                    send(ex, 200, ok(tokensFor(id)));
                }
                return;
            }
            case "auth/users/find": {
                Long id = findPerson(null, q.get("email"), q.get("phone"));
                if (id == null) {
                    send(ex, 200, error(15, "Person not found"));
                    return;
                }
                JsonObject found = new JsonObject();
                found.addProperty("person_id", id);
                found.addProperty("login", str(persons.get(id), "login"));
                found.addProperty("name", str(persons.get(id), "first_name") + " " + str(persons.get(id), "last_name"));
                found.addProperty("email", q.get("email"));
                found.addProperty("phone", q.get("phone"));
                found.addProperty("is_registered", true);
                send(ex, 200, ok(found));
                return;
            }
            case "auth/users/password/recovery/sms":
            case "auth/users/password/recovery/email": {
                if (method.equals("POST")) {
                    String key = str(body, "login");
                    Long id = findPerson(key, key, key);
                    if (id == null || !str(body, "code").equals(codes.get(key))) {
                        send(ex, 400, error(60, "Wrong recovery code"));
                        return;
                    }
                    passwords.put(id, str(body, "password"));
                    send(ex, 200, ok(null));
                    return;
                }
                String login = q.containsKey("phone") ? q.get("phone") : q.get("email");
                if (findPerson(login, login, login) == null) {
                    send(ex, 404, error(60, "Person not found"));
                    return;
                }
                codes.put(login, String.valueOf(1000 + Math.abs(login.hashCode()) % 9000));
                send(ex, 200, ok(null));
                return;
            }
            case "auth/users/password/recovery/sms/check":
                boolean right = q.get("recovery_key") != null && q.get("recovery_key").equals(codes.get(q.get("phone")));
                send(ex, right ? 200 : 400, right ? ok(null) : error(48, "Wrong code"));
                return;
            case "auth/refcodes/use":
                // The fixed code ABC123, in any letter case, is the only referral code accepted.
                boolean known = "ABC123".equalsIgnoreCase(str(body, "refcode"));
                send(ex, known ? 200 : 400, known ? ok(null) : error(45, "Unknown refcode"));
                return;
            case "auth/users/registration/verify":
                // Registration verification is accepted whatever it carries.
                send(ex, 200, ok(null));
                return;
            case "auth/users/registration": {
                if (findPerson(null, str(body, "email"), str(body, "phone")) != null) {
                    send(ex, 409, error(409, "Already registered"));
                    return;
                }
                long id = persons.size() + 1;
                JsonObject person = new JsonObject();
                person.addProperty("person_id", id);
                person.addProperty("first_name", "");
                person.addProperty("last_name", "");
                person.add("phones", new JsonArray());
                person.add("emails", new JsonArray());
                if (str(body, "phone") != null) addPhone(person, str(body, "phone").replaceAll("\\D", ""), 7, false);
                if (str(body, "email") != null) {
                    JsonObject m = new JsonObject();
                    m.addProperty("email", str(body, "email"));
                    m.addProperty("is_default", true);
                    m.addProperty("is_verified", false);
                    person.getAsJsonArray("emails").add(m);
                }
                persons.put(id, person);
                passwords.put(id, str(body, "password"));
                drivers.put(id, new JsonObject());
                cards.put(id, new JsonArray());
                JsonObject payload = new JsonObject();
                payload.add("tokens", tokensFor(id));
                send(ex, 200, ok(payload));
                return;
            }
        }
        if (api.startsWith("image/persons/") && method.equals("GET")) {
            String url = photos.get(api.split("/")[2] + "/avatar");
            send(ex, url == null ? 404 : 200, url == null ? error(404, "No photo") : ok(gson.toJsonTree(url)));
            return;
        }

        // with a token
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long id = auth == null ? null : accessTokens.get(auth.replace("Bearer ", ""));
        if (id == null) {
            send(ex, 401, error(401, "Unauthorized"));
            return;
        }
        JsonObject person = persons.get(id);
        if (api.equals("auth/persons/") && method.equals("GET")) {
            send(ex, 200, ok(person));
        } else if (api.equals("auth/persons/") && method.equals("PUT")) {
            for (String key : new String[]{"first_name", "middle_name", "last_name", "gender", "birth_date"}) {
                if (body.has(key)) person.add(key, body.get(key));
            }
            send(ex, 200, ok(null));
        } else if (api.equals("auth/persons/phones")) {
            addPhone(person, str(body, "phone").replaceAll("\\D", ""), body.get("country_id").getAsLong(), false);
            send(ex, 200, ok(null));
        } else if (api.equals("auth/persons/phones/confirm/sms/request") || api.equals("auth/persons/phones/confirm/call/request")) {
            String phone = str(body, "phone");
            codes.put(phone, String.valueOf(1000 + Math.abs(phone.hashCode()) % 9000));
            if (api.endsWith("call/request")) calls.put(phone.replaceAll("\\D", ""), id);
            JsonObject reply = new JsonObject();
            // The reply phone is a fixed number, the same for every request.
            reply.addProperty("reply_phone", "78000000000");
            send(ex, 200, ok(reply));
        } else if (api.equals("auth/persons/phones/confirm/sms")) {
            String phone = str(body, "phone");
            if (!str(body, "code").equals(codes.get(phone))) {
                send(ex, 400, error(48, "Wrong code"));
                return;
            }
            for (JsonElement p : person.getAsJsonArray("phones")) {
                if (phone.replaceAll("\\D", "").equals(str(p.getAsJsonObject(), "phone_number"))) p.getAsJsonObject().addProperty("is_verified", true);
            }
            send(ex, 200, ok(null));
        } else if (api.equals("auth/persons/email")) {
            JsonArray emails = person.getAsJsonArray("emails");
            for (int i = emails.size() - 1; i >= 0; i--) {
                if (q.get("email").equals(str(emails.get(i).getAsJsonObject(), "email"))) emails.remove(i);
            }
            if (method.equals("PUT")) {
                JsonObject m = new JsonObject();
                m.addProperty("email", q.get("email"));
                m.addProperty("is_default", emails.size() == 0);
                m.addProperty("is_verified", false);
                emails.add(m);
            }
            send(ex, 200, ok(null));
        } else if (api.startsWith("auth/persons/drivers/organizations")) {
            JsonArray orgs = new JsonArray();
            JsonObject org = new JsonObject();
            org.addProperty("organization_id", 10);
            org.addProperty("name", "Taxi " + q.getOrDefault("city_id", "0"));
            org.addProperty("profile_id", id);
            org.addProperty("driver_id", id);
            org.addProperty("is_active", true);
            org.addProperty("registration_required", false);
            JsonArray addresses = new JsonArray();
            JsonObject address = new JsonObject();
            address.addProperty("ip", "127.0.0.1");
            address.addProperty("port-tcp", 7011);
            addresses.add(address);
            org.add("addresses", addresses);
            orgs.add(org);
            if (secondOrganization) {
                JsonObject second = org.deepCopy();
                second.addProperty("organization_id", 11);
                second.addProperty("name", "Second taxi " + q.getOrDefault("city_id", "0"));
                orgs.add(second);
            }
            send(ex, 200, ok(orgs));
        } else if (api.equals("pusher/apps/register") || api.equals("auth/persons/drivers/register")) {
            // Push and driver registration are accepted without reading the body.
            send(ex, 200, ok(null));
        } else if (api.startsWith("auth/persons/drivers/invite")) {
            JsonObject invite = new JsonObject();
            invite.addProperty("driver_invite_id", id);
            invite.addProperty("organization_id", body != null && body.has("profile_id") ? body.get("profile_id").getAsLong() : 0);
            send(ex, 200, ok(invite));
        } else if (api.startsWith("auth/persons/drivers/")) {
            if (method.equals("PUT")) drivers.put(id, body);
            send(ex, 200, ok(method.equals("PUT") ? null : drivers.get(id)));
        } else if (api.equals("auth/persons/cards/all")) {
            send(ex, 200, ok(cards.get(id)));
        } else if (api.equals("auth/persons/cards/add")) {
            JsonObject form = new JsonObject();
            form.addProperty("form_url", base + "/cards/form?orderId=" + UUID.randomUUID());
            send(ex, 200, ok(form));
        } else if (api.equals("auth/persons/cards/finish-binding")) {
            JsonObject card = new JsonObject();
            card.addProperty("person_card_id", nextCardId++);
            // Every bound card gets the same masked number and expiry, whatever card the form
            // took. Only the first card bound for a person becomes the default.
            card.addProperty("masked_pan", "4111********1111");
            card.addProperty("expiry_date", "2030-12-31");
            card.addProperty("is_default", cards.get(id).size() == 0);
            cards.get(id).add(card);
            send(ex, 200, ok(null));
        } else if (api.startsWith("auth/persons/cards/")) {
            long cardId = Long.parseLong(api.split("/")[3]);
            JsonArray list = cards.get(id);
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject card = list.get(i).getAsJsonObject();
                boolean match = card.get("person_card_id").getAsLong() == cardId;
                if (method.equals("DELETE") && match) list.remove(i);
                else card.addProperty("is_default", match);
            }
            send(ex, 200, ok(null));
        } else if (api.startsWith("image/")) {
            String key = api.replace("image/cars/", "");
            if (method.equals("PUT")) {
                String url = base + "/upload/" + UUID.randomUUID();
                photos.put(key, url);
                send(ex, 200, ok(gson.toJsonTree(url)));
            } else {
                String url = photos.get(key.substring(0, key.lastIndexOf('/')));
                send(ex, url == null ? 404 : 200, url == null ? error(404, "No photo") : ok(gson.toJsonTree(url)));
            }
        } else if (api.startsWith("carder/fiscalization/receipt")) {
            JsonArray list = new JsonArray();
            if (receipts.containsKey(q.get("est_payment_id"))) list.add(receipts.get(q.get("est_payment_id")));
            send(ex, 200, ok(list));
        } else if (api.startsWith("auth/users/logout")) {
            if (api.endsWith("all")) {
                accessTokens.values().removeIf(id::equals);
            }
            accessTokens.remove(auth.replace("Bearer ", ""));
            send(ex, 200, ok(null));
        } else {
            send(ex, 404, error(404, "Not found: " + api));
        }
    }

    private void referenceList(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        JsonObject o = new JsonObject();
        JsonObject result = new JsonObject();
        // Each reference list reports result-state 0 and holds one fixed entry.
        result.addProperty("result-state", 0);
        o.add("result", result);
        if (path.contains("get-est-country")) {
            o.add("est-countries", JsonParser.parseString("[{\"country-id\":7,\"country-name\":\"Russia\",\"country-phone-code\":\"7\"}]"));
        } else if (path.contains("get-est-city")) {
            o.add("est-cities", JsonParser.parseString("[{\"city-id\":1,\"city-name\":\"Moscow\",\"country-id\":7,\"is-supported\":1,\"main-city-id\":1}]"));
        } else if (path.contains("find-nearest-city")) {
            o.add("nearest-city", JsonParser.parseString("{\"city-id\":1,\"city-name\":\"Moscow\",\"country-id\":7,\"is-supported\":1,\"main-city-id\":1}"));
        } else if (path.contains("cars/brands")) {
            o.add("CAR_BRANDS", JsonParser.parseString("[{\"id_car_brand\":1,\"car_brand_name\":\"Lada\",\"car_brand_english_name\":\"Lada\"}]"));
        } else if (path.contains("cars/model-lines")) {
            o.add("CAR_MODEL_LINES", JsonParser.parseString("[{\"id_car_brand\":1,\"car_model_line_name\":\"Vesta\",\"id_car_model_line\":1}]"));
        } else if (path.contains("cars/models")) {
            o.add("CAR_MODELS", JsonParser.parseString("[{\"id_car_model_line\":1,\"car_model_name\":\"Vesta SW\",\"id_car_model\":1}]"));
        } else if (path.contains("cars/colors")) {
            o.add("CAR_COLORS", JsonParser.parseString("[{\"id_car_color\":1,\"car_color_name\":\"White\",\"car_color_name_short\":\"white\"}]"));
        } else if (path.contains("cars/regnum-masks")) {
            o.add("CAR_REGNUM_MASKS", JsonParser.parseString("[{\"id_car_regnum_mask\":1,\"id_country\":7,\"name\":\"RUS\",\"mask\":\"L000LL [00]\","
                    + "\"filter\":\"[АВЕКМНОРСТУХ0-9]{0,8}\",\"priority\":1}]"));
        } else {
            send(ex, 404, error(404, "Not found"));
            return;
        }
        // a list asked for by id (or cities by country) holds only the entries with that id
        for (Map.Entry<String, String> param : q.entrySet()) {
            for (Map.Entry<String, JsonElement> list : o.entrySet()) {
                // Example: the query id_car_brand=1 keeps the model lines whose id_car_brand reads
                // "1". A country_id query is matched against the lists' country-id key. Other
                // query keys filter nothing.
                String field = param.getKey().equals("country_id") ? "country-id" : param.getKey();
                if ((field.startsWith("id_car_") || field.equals("country-id")) && list.getValue().isJsonArray()) {
                    JsonArray kept = new JsonArray();
                    for (JsonElement e : list.getValue().getAsJsonArray()) {
                        if (param.getValue().equals(str(e.getAsJsonObject(), field))) kept.add(e);
                    }
                    list.setValue(kept);
                }
            }
        }
        send(ex, 200, o.toString());
    }

    private void media(HttpExchange ex, Map<String, String> q) throws IOException {
        String action = q.get("action");
        String data;
        // Media answers are fixed: one post group, posts named after their id, and the same two
        // related post ids for any post.
        if ("post-groups".equals(q.get("c"))) {
            data = "{\"pg\":{\"user_id\":1,\"name\":\"News\",\"icon\":{\"name\":\"icon.png\"}}}";
        } else if ("get_by_id".equals(action)) {
            data = "{\"post\":{\"name\":\"Post " + q.get("post_id") + "\",\"pg_id\":1,\"timestamp\":0,\"text\":\"\"}}";
        } else if ("get_relative".equals(action)) {
            data = "{\"posts\":{\"popular_no_orig_author\":[1,2]}}";
        } else {
            JsonArray previews = new JsonArray();
            for (JsonElement id : JsonParser.parseString(q.get("ids")).getAsJsonArray()) {
                JsonObject p = new JsonObject();
                p.add("id", id);
                p.addProperty("name", "Post " + id);
                previews.add(p);
            }
            data = "{\"previews\":" + previews + "}";
        }
        send(ex, 200, "{\"data\":" + data + "}");
    }
}
