/*
 * Accepts connections on a daemon thread and serves each socket on its own daemon thread: a 7-byte
 * header is read, the body length taken from it (a negative length ends that connection), and the
 * frame decoded. A type-10 frame with a body is answered by a type-20 frame with the same id,
 * carrying the JSON that answer builds, while a type-20 frame from the driver only records its id
 * in acks. answer and push are synchronized on the server, and the offer timer takes the same
 * lock, so command handlers, pushes and expiring offers share the session, orders, deadlines, cars
 * and shifts without interleaving. Writes lock the socket itself, so a push and an answer never
 * mix their bytes on one connection. Push ids are the push counter masked to 7 bits, so after 127
 * they wrap to 0.
 */
package est.stub.dispatch;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import est.connection.model.Packet;
import est.connection.model.PacketCodec;

/**
 * Stand-in for the dispatch server (login and organization server alike), for local runs and
 * tests. It listens on 127.0.0.1, speaks the 7-byte frame format, answers every command with its
 * data messages and a cmd-result, computed from what it was sent and what it holds (cars, shift,
 * parking, orders), and pushes orders, offers, messages and session updates when told to (see
 * push). It is not the real server: one organization, one driver, no persistence.
 */
public class DispatchServer {

    private final ServerSocket server;
    private final ArrayList<Socket> clients = new ArrayList<>();
    /** Ids of the pushes the driver acknowledged, in order. */
    public final LinkedBlockingQueue<Integer> acks = new LinkedBlockingQueue<>();
    private int pushId = 0;
    /** Every command the driver sent, as {name: payload}, in order (close-order, logoff, ...). */
    public final java.util.concurrent.CopyOnWriteArrayList<JSONObject> received = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The organization server that cmd-get-profile lists; this server itself unless set. */
    public String serverAddress;
    /** The driver's PIN; a login with another one is refused. */
    public String pin = "1234";
    /** The update cmd-get-profile offers (obj-update: man 1 = required, url), or none. */
    public JSONObject update;

    // what the server holds
    private final LinkedHashMap<Long, JSONObject> cars = new LinkedHashMap<>();
    private final LinkedHashMap<String, JSONObject> orders = new LinkedHashMap<>();
    private final JSONObject session = new JSONObject();
    private long nextId = 100;
    /** Offered orders' deadlines on the server clock (ms); an accept after it is refused. */
    private final LinkedHashMap<String, Long> deadlines = new LinkedHashMap<>();
    /** Whether order-offer-timeout is pushed at an offer's deadline (false: as if that push were lost). */
    public boolean pushTimeouts = true;
    /** The organization's cars the driver may work on ("freecars" while not in use), and the one in use (0: none). */
    private final LinkedHashMap<Long, JSONObject> freeCars = new LinkedHashMap<>();
    private long workCar = 1;
    /** Paid shifts for sale (nsa: how many are left) and those sold to the driver (sell-shift). */
    private final LinkedHashMap<Long, JSONObject> shifts = new LinkedHashMap<>();
    private final LinkedHashMap<Long, JSONObject> sold = new LinkedHashMap<>();
    /** The driver's own referral code, sent in zero-config with its invite link. */
    public static final String REFCODE = "ABC123";
    /** The driver's accounts (roubles, current, and dollars), their currencies and card top-ups. */
    private final JSONArray accounts = new JSONArray();
    private final JSONArray currencies = new JSONArray();
    private final JSONArray payments = new JSONArray();
    /** The driver's additional services (acronym, nmbr: 1 when on) and their names. */
    private final JSONArray services = new JSONArray();
    private final JSONArray serviceNames = new JSONArray();
    /** Told of each top-up (payment id, sum): the REST stand-in keeps its receipt (see ProgramStart). */
    public java.util.function.BiConsumer<Long, Double> paid;

    private DispatchServer(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        serverAddress = "127.0.0.1:" + getPort();
        put(session, "driver-status", 0);
        put(session, "callsign", "101");
        put(session, "area-id", 1);
        put(session, "area-queue", 0);
        put(session, "allow-driver-to-unset-himself", 1);
        put(session, "car-regnum", "A001AA");
        freeCars.put(1L, obj("id", 1, "name", "Lada Granta", "color", "white", "regnum", "A001AA"));
        freeCars.put(2L, obj("id", 2, "name", "Kia Rio", "color", "black", "regnum", "B002BB"));
        shifts.put(1L, obj("id", 1, "n", "Day", "c", 300, "dur", 12, "st-dt-str", "08:00", "nsa", 3));
        shifts.put(2L, obj("id", 2, "n", "Week", "c", 1500, "dur", 168, "st-dt-str", "00:00", "nsa", 1));
        accounts.put(obj("driver-id", 1, "driver-account-id", 1, "driver-account-num", "40817810000000000001",
                "driver-account-currency", "RUB", "driver-account-saldo", 0, "is-current", 1));
        accounts.put(obj("driver-id", 1, "driver-account-id", 2, "driver-account-num", "40817840000000000002",
                "driver-account-currency", "USD", "driver-account-saldo", 0, "is-current", 0));
        services.put(obj("acronym", "COND", "nmbr", 0)).put(obj("acronym", "CHILD", "nmbr", 0));
        serviceNames.put(obj("acronym", "COND", "name", "Кондиционер", "desc", "Кондиционер в салоне", "is-auto", 0, "is-multiple", 0))
                .put(obj("acronym", "CHILD", "name", "Детское кресло", "desc", "Кресло для ребёнка", "is-auto", 0, "is-multiple", 0));
        currencies.put(obj("currency-id", 643, "currency", "RUB", "currency-name", "Рубли", "currency-short-name", "руб.",
                "currency-sign", "₽", "currency-display-format", 0));
        currencies.put(obj("currency-id", 840, "currency", "USD", "currency-name", "Доллары", "currency-short-name", "долл.",
                "currency-sign", "$", "currency-display-format", 1));
        Thread t = new Thread(this::acceptLoop, "dispatch-stub-" + getPort());
        t.setDaemon(true);
        t.start();
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port); stop() ends it. */
    public static DispatchServer start(int port) throws IOException {
        return new DispatchServer(port);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
        dropClients();
    }

    /** The cars it holds, as get-cars sends them, and the driver's additional services. */
    public synchronized JSONObject holds() {
        return obj("driver-car", new JSONArray(cars.values()), "add-services", services);
    }

    /** Closes every driver connection, as a lost link. */
    public synchronized void dropClients() {
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        clients.clear();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (this) {
                    clients.add(s);
                }
                Thread t = new Thread(() -> serve(s), "dispatch-stub-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] h = new byte[7];
            while (true) {
                in.readFully(h);
                int len = PacketCodec.readLength(h, 0);
                if (len < 0)
                    break;
                byte[] frame = new byte[7 + len];
                System.arraycopy(h, 0, frame, 0, 7);
                in.readFully(frame, 7, len);
                Packet p = Packet.decode(frame, 0);
                if (p.header.type == 10 && p.body != null)
                    send(s, new Packet(p.header.id, (byte) 20, (byte) 0, answer(new String(p.body, "UTF-8")).getBytes("UTF-8")));
                else if (p.header.type == 20)
                    acks.add((int) p.header.id);
            }
        } catch (Exception e) {
        }
        synchronized (this) {
            clients.remove(s);
        }
        try {
            s.close();
        } catch (IOException e) {
        }
    }

    private void send(Socket s, Packet p) throws IOException {
        byte[] h = new byte[7];
        p.header.writeTo(h);
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write(h);
            if (p.body != null)
                out.write(p.body);
            out.flush();
        }
    }

    /**
     * Pushes one message to every connected driver as a type-10 frame and returns its frame id (the
     * driver acknowledges it with that id). Lines:
     * order [id [stop]] | order-plain [id] | preorder [id] | offer [id [seconds [fineable]]] | offer-cancel [comment] | offer-timeout [comment] | msg text |
     * shifts | shift-del id | session | drop
     */
    public synchronized int push(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : null;
        JSONObject out = new JSONObject();
        switch (w[0]) {
            case "order":
                // order [id [stop]]: a stop named after the id lies on the way, before the destination
                String[] stop = arg == null ? new String[0] : arg.split("\\s+", 2);
                JSONObject order = newOrder(stop.length > 0 ? stop[0] : null);
                if (stop.length > 1)
                    put(order, "at", new JSONArray().put(obj("t", stop[1], "la", 55.755, "lo", 37.63)).put(order.optJSONArray("at").opt(0)));
                put(out, "order", order);
                break;
            case "order-plain": // an order without the driver's cost config (dct)
                JSONObject plain = newOrder(arg);
                plain.remove("dct");
                put(out, "order", plain);
                break;
            case "preorder":
                JSONObject pre = newOrder(arg);
                put(pre, "l-type", 2);
                put(pre, "ttp", 1);
                put(pre, "tt", System.currentTimeMillis() + 1800000);
                put(out, "order", pre);
                break;
            case "offer":
                // offer [id [seconds [fineable]]]: 30 s unless given; fineable: a decline is fined
                String[] a = arg == null ? new String[0] : arg.split("\\s+");
                JSONObject offered = newOrder(a.length > 0 ? a[0] : null);
                String oid = offered.optString("s-id");
                long deadline = System.currentTimeMillis() + 1000 * (a.length > 1 ? Long.parseLong(a[1]) : 30);
                boolean fineable = a.length > 2;
                JSONObject offer = new JSONObject();
                put(offer, "deadline-time", deadline);
                put(offer, "fine-sum", fineable ? 50 : 0);
                put(offer, "fine-rating", fineable ? 2 : 0);
                put(offer, "fineable", fineable ? 1 : 0);
                put(offer, "reward-rating", 1);
                put(offer, "order", offered);
                put(out, "order-offer", offer);
                deadlines.put(oid, deadline);
                new java.util.Timer(true).schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        synchronized (DispatchServer.this) {
                            if (deadlines.remove(oid) != null) {
                                orders.remove(oid);
                                if (pushTimeouts)
                                    push("offer-timeout");
                            }
                        }
                    }
                }, new java.util.Date(deadline));
                break;
            case "offer-cancel":
            case "offer-timeout":
                put(out, "order-" + w[0], obj("comment", arg == null ? w[0] : arg));
                break;
            case "msg":
                put(out, "msg", obj("id", nextId++, "txt", arg == null ? "" : arg));
                break;
            case "shifts":
                put(out, "shift", new JSONArray(shifts.values()));
                put(out, "sell-shift", new JSONArray(sold.values()));
                break;
            case "shift-del":
                long shiftId = Long.parseLong(arg);
                JSONArray sells = new JSONArray();
                for (JSONObject sell : sold.values())
                    if (sell.optLong("id-shift") == shiftId)
                        sells.put(sell.optLong("id-sell"));
                for (int i = 0; i < sells.length(); i++)
                    sold.remove(sells.optLong(i));
                shifts.remove(shiftId);
                put(out, "shift-del", obj("ids", new JSONArray().put(shiftId), "sell-ids", sells));
                break;
            case "session":
                put(session, "dt", System.currentTimeMillis());
                put(out, "session-param", session);
                break;
            case "drop":
                dropClients();
                return 0;
            default:
                return -1;
        }
        int id = (++pushId) & 0x7f;
        byte[] body = out.toString().getBytes();
        for (Socket s : new ArrayList<>(clients)) {
            try {
                send(s, new Packet((byte) id, (byte) 10, (byte) 0, body));
            } catch (IOException e) {
            }
        }
        return id;
    }

    /** Offers an update from now on: mode 1 makes it required, any other optional. */
    public synchronized void offerUpdate(int mode, String url) {
        update = obj("man", mode, "url", url);
    }

    /** The answer payload to one command payload: the data messages, then the cmd-result. */
    synchronized String answer(String payload) {
        JSONObject out = new JSONObject();
        JSONObject all;
        try {
            all = new JSONObject(payload);
        } catch (Exception e) {
            return out.toString();
        }
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            String cmd = keys.next();
            JSONObject in = all.optJSONObject(cmd);
            received.add(obj(cmd, in));
            String err = command(cmd, in == null ? new JSONObject() : in, out);
            JSONObject result = obj("cmd-name", cmd, "ok", err == null ? 1 : 0);
            if (err != null)
                put(result, "err", err);
            put(out, "cmd-result", result);
        }
        return out.toString();
    }

    /** Adds the data messages a command reads to out; returns an error text, or null when done. */
    private String command(String cmd, JSONObject in, JSONObject out) {
        String orderId = in.optString("s-oid", in.optString("s-order-id", null));
        JSONObject order = orderId == null ? null : orders.get(orderId);
        switch (cmd) {
            case "cmd-get-profile":
                put(out, "obj-zero-params", obj("sms", "", "sms-key", "", "noprofile", 0));
                put(out, "obj-device-server", new JSONArray().put(obj("org-id", 1, "city-id", 1,
                        "city-name", "City", "n", "Stand-in taxi", "server-addr",
                        new JSONArray().put(serverAddress))));
                put(out, "obj-main-id", obj("main-id", in.optString("main-id", "device-" + nextId++)));
                if (update != null)
                    put(out, "obj-update", update);
                return null;
            case "get-callsign-list-for-device":
                put(out, "callsign-info", new JSONArray().put(obj("callsign-name", session.optString("callsign"), "driver-id", 1)));
                return null;
            case "login":
            case "init":
                if (in.optString(cmd.equals("login") ? "pin" : "access-token", "").isEmpty())
                    return cmd.equals("login") ? "no PIN" : "no access token";
                if (cmd.equals("login") && !pin.equals(in.optString("pin")))
                    return "Wrong PIN";
                put(out, "ref-rate", obj("id", 1, "n", "Base", "max", 5));
                put(out, "gps-trace", obj("dist", 50, "time", 30));
                put(out, "card-commission", obj("fee-card-bank", 1.5, "fee-card-est", 1, "fee-card-organization", 0.5));
                put(out, "session-fix-param", sessionFix());
                put(out, "ref-area", new JSONArray().put(obj("id", 1, "n", "Centre", "t", 1))
                        .put(obj("id", 2, "n", "Station", "t", 1))
                        .put(obj("id", 3, "n", "City", "t", 2, "cid", new JSONArray().put(1).put(2))));
                put(out, "cars", freeCars());
                put(out, "shift", new JSONArray(shifts.values()));
                put(out, "sell-shift", new JSONArray(sold.values()));
                put(out, "add-service-properties", obj("add-service-properties", serviceNames));
                put(out, "add-services", obj("add-services", services));
                put(out, "session-param", session);
                put(out, "zero-config", obj("refcode", REFCODE, "invite-url", "https://invite.example/r/" + REFCODE));
                return null;
            case "buy-shift":
                JSONObject shift = shifts.get(in.optLong("id"));
                if (shift == null)
                    return "no such shift";
                if (shift.optInt("nsa") == 0)
                    return "sold out";
                put(shift, "nsa", shift.optInt("nsa") - 1);
                // sold for the next day, at the shift's start time
                String[] hm = shift.optString("st-dt-str").split(":");
                java.util.Calendar start = java.util.Calendar.getInstance();
                start.add(java.util.Calendar.DAY_OF_MONTH, 1);
                start.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                start.set(java.util.Calendar.MINUTE, Integer.parseInt(hm[1]));
                JSONObject sell = obj("id-sell", nextId++, "id-shift", shift.optLong("id"), "st-dt", start.getTimeInMillis(), "status", 1);
                sold.put(sell.optLong("id-sell"), sell);
                put(out, "shift", shift);
                put(out, "sell-shift", sell);
                return null;
            case "get-cars":
                JSONArray list = new JSONArray();
                for (JSONObject car : cars.values())
                    if (in.optLong("car-id", 0) == 0 || in.optLong("car-id") == car.optLong("car-id"))
                        list.put(car);
                put(out, "driver-car", list);
                return null;
            case "add-car":
            case "update-car":
                long carId = cmd.equals("add-car") ? nextId++ : in.optLong("car-id");
                if (!cars.containsKey(carId) && cmd.equals("update-car"))
                    return "no such car";
                JSONObject car = new JSONObject();
                put(car, "car-id", carId);
                for (Iterator<String> k = in.keys(); k.hasNext(); ) {
                    String key = k.next();
                    put(car, key.startsWith("car-") || key.endsWith("-tag") ? key : "car-" + key, in.opt(key));
                }
                cars.put(carId, car);
                if (cmd.equals("add-car"))
                    put(out, "add-car", obj("car-id", carId));
                return null;
            case "set-add-services":
                JSONArray set = in.optJSONArray("add-services");
                for (int i = 0; set != null && i < set.length(); i++)
                    for (int j = 0; j < services.length(); j++)
                        if (services.optJSONObject(j).optString("acronym").equals(set.optJSONObject(i).optString("acronym")))
                            put(services.optJSONObject(j), "nmbr", set.optJSONObject(i).optInt("nmbr"));
                put(out, "add-services", obj("add-services", services));
                return null;
            case "shift-begin":
            case "set-parking":
                put(session, "area-id", in.optLong("area-id"));
                int status = session.optInt("driver-status");
                if (in.has("car-id") || status == -2) {
                    // a shift begins on the car given, or on the first free one
                    JSONArray free = freeCars().optJSONArray("freecars");
                    if (!in.has("car-id") && free.length() == 0)
                        return "Нет доступных машин";
                    long id = in.has("car-id") ? in.optLong("car-id") : free.optJSONObject(0).optLong("id");
                    if (!freeCars.containsKey(id) && !cars.containsKey(id))
                        return "no such car";
                    workCar = id;
                    put(session, "car-regnum", freeCars.containsKey(id) ? freeCars.get(id).optString("regnum")
                            : cars.get(id).optString("car-regnum"));
                    put(out, "cars", freeCars());
                }
                put(session, "driver-status", status == 1 ? 1 : 0); // free, busy while an order is open
                put(out, "session-param", session);
                return null;
            case "shift-end":
                put(session, "driver-status", -2);
                workCar = 0;
                put(out, "cars", freeCars());
                put(out, "session-param", session);
                return null;
            case "set-driver-status":
                put(session, "driver-status", in.optInt("id", 0));
                put(out, "session-param", session);
                return null;
            case "get-referrals":
                put(out, "person-referrals", obj("client", new JSONArray(), "driver", new JSONArray()));
                return null;
            case "get-driver-info":
                put(out, "driver-info", obj("city-id", 1, "last-name", "One", "first-name", "Driver",
                        "birth-date", "1980-01-01 00:00:00", "gender", "M"));
                return null;
            case "get-route":
                JSONArray coords = in.optJSONArray("coords");
                JSONArray route = new JSONArray();
                if (coords != null)
                    for (int i = 0; i < coords.length(); i++)
                        route.put(obj("la", coords.optJSONObject(i).optDouble("lat"), "lo", coords.optJSONObject(i).optDouble("lon")));
                else
                    route.put(obj("la", in.optDouble("src-lat"), "lo", in.optDouble("src-lon")))
                            .put(obj("la", in.optDouble("dst-lat"), "lo", in.optDouble("dst-lon")));
                put(out, "route", obj("coords", route));
                return null;
            case "get-card-payment-history":
                JSONArray paid = new JSONArray();
                for (int i = 0; i < payments.length(); i++)
                    if (payments.optJSONObject(i).optLong("account-id") == in.optLong("account-id"))
                        paid.put(payments.optJSONObject(i));
                put(out, "payment-history", obj("payments", paid));
                return null;
            case "payment-to-account-balance":
                JSONObject account = null;
                for (int i = 0; i < accounts.length(); i++)
                    if (accounts.optJSONObject(i).optLong("driver-account-id") == in.optLong("account-id"))
                        account = accounts.optJSONObject(i);
                if (account == null)
                    return "no such account";
                long paymentId = nextId++;
                double sum = in.optDouble("amount");
                // the card-commission fees sent at login, in percent: 1.5 bank, 1 service, 0.5 organization
                put(account, "driver-account-saldo", account.optDouble("driver-account-saldo") + sum * 0.97);
                payments.put(obj("payment-request-id", paymentId, "account-id", in.optLong("account-id"),
                        "person-card-id", in.optLong("person-card-id"), "pay-sum", sum, "pay-status", 1,
                        "date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
                        "commission-card-bank", sum * 0.015, "commission-card-est", sum * 0.01, "commission-card-org", sum * 0.005));
                if (this.paid != null)
                    this.paid.accept(paymentId, sum);
                JSONArray balances = new JSONArray();
                for (int i = 0; i < accounts.length(); i++)
                    balances.put(obj("currency", accounts.optJSONObject(i).optString("driver-account-currency"),
                            "saldo", accounts.optJSONObject(i).optDouble("driver-account-saldo")));
                put(session, "balance-update", balances);
                put(out, "session-param", session);
                return null;
            case "set-option":
                // the order filter (option 1022) is the session's opt-parking-filter
                if (in.optLong("key") == 1022)
                    put(session, "opt-parking-filter", in.optInt("value"));
                put(out, "session-param", session);
                return null;
            case "msg-read":
                put(out, "msg-del", obj("ids", new JSONArray().put(in.optLong("id"))));
                return null;
            case "set-driver":
            case "commit-driver":
            case "unset-driver":
            case "driver-arrive":
            case "execute-order":
            case "order-offer-accept":
            case "order-offer-reject":
            case "close-order":
                if (order == null)
                    return cmd.startsWith("order-offer") ? "offer expired" : "no such order";
                if (cmd.startsWith("order-offer")) {
                    Long deadline = deadlines.remove(orderId);
                    if (deadline == null || cmd.equals("order-offer-accept") && System.currentTimeMillis() > deadline) {
                        orders.remove(orderId);
                        return "offer expired";
                    }
                }
                int from = order.optInt("l-type");
                // a free order taken becomes the current one (4), a pre-order taken the driver's (3)
                int to = cmd.equals("set-driver") && from == 2 ? 3 : cmd.equals("unset-driver") || cmd.equals("order-offer-reject") ? 1 : 4;
                if (from == 4 || to == 4) { // the driver is busy (1) while an order is current
                    put(session, "driver-status", to == 4 && !cmd.equals("close-order") ? 1 : 0);
                    put(out, "session-param", session);
                }
                if (cmd.equals("close-order") || cmd.equals("order-offer-reject")) {
                    orders.remove(orderId);
                    put(out, "odel", obj("l-type", from, "s-ids", new JSONArray().put(orderId)));
                    return null;
                }
                put(order, "s", cmd.equals("driver-arrive") ? 3 : cmd.equals("execute-order") ? 8 : to == 3 ? 6 : to == 4 ? 2 : 1);
                put(order, "l-type", to);
                if (from != to)
                    put(out, "odel", obj("l-type", from, "s-ids", new JSONArray().put(orderId)));
                put(out, "order", order);
                return null;
            default:
                // set-work-wheel, logoff, gps-position, read-refcode-usage,
                // get-unread-refcode-usage, update-driver-info: accepted, nothing to send back
                return null;
        }
    }

    /** The cars message: the organization's cars not in use. */
    private JSONObject freeCars() {
        JSONArray list = new JSONArray();
        for (JSONObject car : freeCars.values())
            if (car.optLong("id") != workCar)
                list.put(car);
        return obj("freecars", list);
    }

    private JSONObject sessionFix() {
        return obj("driver-id", 1, "driver-fio", "Driver One", "accounts", accounts, "currency", currencies);
    }

    private JSONObject newOrder(String id) {
        String sid = id == null ? String.valueOf(nextId++) : id;
        JSONObject o = obj("s-id", sid, "l-type", 1, "s", 1, "i", "Order " + sid,
                "tt", System.currentTimeMillis() + 600000, "client-phone", "+70000000000", "dist-to-driver", 1200,
                "af", obj("t", "Main street 1", "la", 55.75, "lo", 37.62),
                "at", new JSONArray().put(obj("t", "Station square 2", "la", 55.76, "lo", 37.64)),
                "st", 1, "ttp", 0, "msum", 0, "enough-driver-add-services", 1, "dt", obj("p", 10, "mc", 30),
                "dct", obj("n", "Base", "p", 100, "pd", 2, "pt", 5, "cdu", 20, "ctu", 5, "cdtu", 3));
        orders.put(sid, o);
        return o;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2)
            put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the login stand-in and the organization stand-in (ports 7010 and 7011 unless given),
     * then pushes each line read from standard input to the drivers connected to the latter.
     */
    public static void main(String[] args) throws IOException {
        DispatchServer login = start(args.length > 0 ? Integer.parseInt(args[0]) : 7010);
        DispatchServer org = start(args.length > 1 ? Integer.parseInt(args[1]) : 7011);
        login.serverAddress = org.serverAddress;
        System.out.println("dispatch stand-in on 127.0.0.1:" + login.getPort() + " and :" + org.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("update "))
                login.offerUpdate(Integer.parseInt(line.split("\\s+")[1]), line.split("\\s+")[2]);
            else if (!line.trim().isEmpty())
                System.out.println("pushed, frame id " + org.push(line));
        }
        login.stop();
        org.stop();
    }
}
