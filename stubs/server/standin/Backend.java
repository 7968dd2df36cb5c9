/*
 * A stand-in for the app's backend (https://backend.example/), written from the app's calls: network/Request,
 * ServerInterface and JSONUtils, the models in network/model (field names = JSON keys) and the screens that read
 * them. An HTTP server on 127.0.0.1 that keeps everything in memory: users and tokens, the SMS codes it "sends",
 * orders with their photos, order and buyer chats, friends, buyers, balance and its history, cards and contracts.
 * Request bodies are JSON string literals that wrap the JSON text (decoded twice); answers are 200 JSON, failures
 * non-2xx {"error": ...}. Tests read the codes it makes and speak for the operator and the buyers.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The backend stand-in: {@link #start()} it, point the app at {@link #url()}, {@link #stop()} it.
 */
public class Backend {

    /** Where live chat events go (the Pusher stand-in). */
    public interface Push {
        void trigger(String channel, String event, String data);
    }

    static final int PAGE = 20;
    static final int SMS_PAUSE = 60;
    static final double START_BALANCE = 10000;
    static final double CARD_LIMIT = 15000;

    // Reference data; the index is the id.
    static final String[] CITY = {"", "Москва", "Санкт-Петербург", "Казань", "Новосибирск"};
    static final double[] CITY_K = {1, 2.0, 1.8, 1.6, 1.5};
    static final int[] CASCO_CITY = {1, 2};
    static final String[] COMPANY = {"", "СК «Надёжная»", "СК «Северная»", "СК «Волга»", "СК «Гарант»"};
    static final double[] COMPANY_K = {1, 1.0, 1.04, 0.97, 1.08};
    static final int[] COMPANY_KV = {0, 12, 15, 10, 14};
    static final int[] COMPANY_RGB = {0, 0x3F51B5, 0x009688, 0xFF9800, 0x9C27B0};
    static final int[][] CITY_COMPANIES = {{}, {1, 2, 3}, {1, 2, 4}, {1, 3, 4}, {2, 4}};
    static final String[] PRODUCT = {"", "ОСАГО", "ДК", "КАСКО", "ЛАТ", "ВЗР", "КБМ"};
    static final String[] PRODUCT_TITLE = {"", "ОСАГО", "Диагностическая карта", "КАСКО", "ЛАТ", "ВЗР", "КБМ"};
    static final int[][] PRODUCT_COMPANIES = {{}, {1, 2, 3, 4}, {}, {1, 2}, {}, {1, 3}, {}};
    static final String[][] SEGMENTS = {{}, {"Легковые ТС, физические лица", "Легковые ТС, юридические лица", "Грузовые ТС", "Мотоциклы", "Такси"},
            {}, {"Новые автомобили", "Автомобили старше 3 лет", "Автомобили в кредите"}, {}, {"Туризм", "Деловые поездки", "Спорт"}, {}};
    static final String[] CATEGORY = {"", "Мотоциклы", "Легковые", "Грузовые", "Автобусы"};
    static final String[] CATEGORY_CODE = {"", "A", "B", "C", "D"};
    static final double[] CATEGORY_BASE = {0, 1579, 4118, 4211, 2808};
    static final double[] AGE_K = {1.8, 1.7, 1.6, 1.0};
    static final double[] OWNER_K = {1.0, 1.3};
    static final double[] POWER_K = {0.6, 1.0, 1.1, 1.2, 1.4, 1.6};
    static final double[] KBM_CLASS = {0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, 0.9, 0.95, 1.0, 1.4, 1.55, 2.3, 2.45};
    static final String[][] LAT = {{"ЛАТ Базовый", "Эвакуация и техпомощь на дороге в пределах города", "2500"},
            {"ЛАТ Стандарт", "Эвакуация, техпомощь и аварийный комиссар по всей области", "4500"},
            {"ЛАТ Премиум", "Всё из Стандарта, подменный автомобиль и помощь по всей России", "12000"}};
    static final String[] SPEND = {"", "Аренда помещения", "Услуги связи", "Реклама", "Консультационные услуги"};
    /**
     * Only these two codes are accepted as a promo, and the comparison ignores case. An accepted
     * code only sets an expiry date 30 days ahead; it grants nothing else here.
     */
    static final String[] PROMO = {"INSPLAY", "START"};
    static final double[] ORDER_PRICE = {0, 0, 800, 0, 0, 0, 300};
    static final String[] STATUS = {"Черновик", "В работе", "Оплачен"};

    static class User {
        int id, city = 1, paidCount;
        String phone, name, email, promo, expired, avatar, token, lastCode, validCode, firebase;
        boolean registered, loggedIn;
        double balance, profit, rate, paidSum;
        final List<Row> history = new ArrayList<>();
        final List<Card> cards = new ArrayList<>();
        final Map<Integer, String> friends = new LinkedHashMap<>();
        final Map<Integer, Double> lastCalc = new HashMap<>();
    }

    static class Row {
        int id, typeId;
        String type, comment;
        double amount;
        long at;
    }

    static class Card {
        int id;
        String number;
        double limit = CARD_LIMIT, out;
    }

    static class Tx {
        int id, code;
        User user, friend;
        String kind, phone, act;
        Card card;
        Contract contract;
        double sum;
        boolean done;
    }

    static class Order {
        int id, product, state, company;
        User user;
        long created;
        double price, bonus;
        String dateStart;
        final JsonObject fields = new JsonObject();
        final List<Photo> photos = new ArrayList<>();
        final List<Msg> chat = new ArrayList<>();
    }

    static class Photo {
        int id, imageOrder, itemCount;
        String file;
    }

    static class Msg {
        int senderId, status;
        String sender, text;
        long at;
    }

    static class Chat {
        int id;
        User owner, buyer;
        boolean abused;
        long created;
        final List<Msg> msgs = new ArrayList<>();
    }

    static class Contract {
        int id;
        User user;
        boolean signed;
        String docNum, docDate;
        final JsonObject fields = new JsonObject();
    }

    /** A refused request: answered with this status and {"error": message}. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request as the routes see it. */
    static class Call {
        String method, path;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        Map<String, byte[]> parts = new HashMap<>();
        User user;
    }

    private HttpServer server;
    private ExecutorService pool;
    private Push push;
    private final SecureRandom random = new SecureRandom();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final List<String[]> outbox = new ArrayList<>();
    private int seq = 1;
    private int lastTxCode;
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Long> sent = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, Chat> chats = new LinkedHashMap<>();
    private final Map<Integer, Tx> txs = new HashMap<>();
    private final Map<Integer, Contract> contracts = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private Backend() {
    }

    /** Starts a stand-in on 127.0.0.1 at a free port, serving at the root. */
    public static Backend start() {
        Backend b = new Backend();
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.pool);
        b.server.createContext("/", b::handle);
        b.seed();
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized void setPush(Push p) {
        push = p;
    }

    /** The last SMS login code made for this phone, or null. */
    public synchronized String smsCode(String phone) {
        User u = byPhone.get(phone(phone));
        return u == null ? null : u.lastCode;
    }

    /** The last SMS code made for a money transaction (phone, card, friend or contract). */
    public synchronized int transactionCode() {
        return lastTxCode;
    }

    /** The current token of a registered user, or null. */
    public synchronized String token(String phone) {
        User u = byPhone.get(phone(phone));
        return u == null || !u.registered ? null : u.token;
    }

    /** Registers a known user (city Москва) unless the phone is registered already. */
    public synchronized void addUser(String phone, String name) {
        register(phone(phone), name, 1);
    }

    /** Lets the next SMS or transaction request go out at once. */
    public synchronized void resetTimers() {
        sent.clear();
    }

    /** Signs a contract: it gets a number and a date and can be paid. */
    public synchronized void signContract(int contractId) {
        Contract c = contracts.get(contractId);
        if (c == null) throw new IllegalArgumentException("no contract " + contractId);
        c.signed = true;
        c.docNum = "Д-" + c.id;
        c.docDate = day(System.currentTimeMillis());
    }

    /** Every request so far as "METHOD /path?query". */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The operator writes into an order's chat; pushed on chat-contract-ORDER. */
    public void operatorSays(int orderId, String text) {
        synchronized (this) {
            Order o = orders.get(orderId);
            if (o == null) throw new IllegalArgumentException("no order " + orderId);
            Msg m = msg(0, "Оператор", text, 0);
            o.chat.add(m);
            outbox.add(new String[]{"chat-contract-" + orderId, "new-message",
                    obj("is_player", 0, "sender", m.sender, "status", m.status, "text", text, "date", stamp(m.at)).toString()});
        }
        flush();
    }

    /** The buyer of a thread writes to its owner; pushed on chat-thread-THREAD. */
    public void buyerSays(int thread, String text) {
        synchronized (this) {
            Chat t = chats.get(thread);
            if (t == null) throw new IllegalArgumentException("no thread " + thread);
            Msg m = msg(t.buyer.id, t.buyer.name, text, 0);
            t.msgs.add(m);
            outbox.add(new String[]{"chat-thread-" + thread, "new-message",
                    obj("sender_id", t.buyer.id, "text", text, "date", stamp(m.at)).toString()});
        }
        flush();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getQuery();
            log.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            byte[] raw = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring(7));
                }
                if (file == null) throw new Fail(404, "Файл не найден");
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                out = file;
            } else if (path.equals("/pay")) {
                type = "text/html; charset=utf-8";
                // The card-payment link answers with this fixed page and nothing more. The page
                // takes no payment and changes no balance.
                out = "<html><body><h1>Оплата картой</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            } else {
                Call c = new Call();
                c.method = ex.getRequestMethod();
                c.path = path.replaceAll("^/+", "");
                parseQuery(ex.getRequestURI().getRawQuery(), c.query);
                String ctype = ex.getRequestHeaders().getFirst("Content-Type");
                if (ctype != null && ctype.startsWith("multipart/")) {
                    multipart(raw, ctype, c.parts);
                } else {
                    c.body = decode(raw);
                }
                JsonElement answer;
                synchronized (this) {
                    answer = route(c);
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = obj("error", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JsonParseException | NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
            status = 400;
            out = obj("error", "Неверный запрос").toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = obj("error", "Ошибка сервера: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
        flush();
    }

    private void flush() {
        List<String[]> send;
        Push p;
        synchronized (this) {
            send = new ArrayList<>(outbox);
            // The queue is cleared whether or not a Push is set. Events queued while none is set
            // are dropped, not kept for a later setPush.
            outbox.clear();
            p = push;
        }
        if (p != null) {
            for (String[] e : send) p.trigger(e[0], e[1], e[2]);
        }
    }

    private JsonElement route(Call c) {
        String key = c.method + " " + c.path;
        switch (key) {
            case "POST api/v1/auth": return auth(c);
            case "POST api/v1/auth/code": return authCode(c);
            case "POST api/v1/auth/token": return authToken(c);
            case "POST api/v1/auth/name": return authName(c);
            case "GET api/v1/auth/logout": return logout(c);
            case "GET api/v1/cities": return cities(false);
            case "GET api/v1/cities/kasko": return cities(true);
            case "GET api/v1/categories": return categories();
            case "GET api/v1/locations/products-and-insurance-companies": return products(c);
            default:
        }
        c.user = tokens.get(c.query.get("token"));
        if (c.user == null) throw new Fail(401, "Требуется авторизация");
        User u = c.user;
        JsonObject b = c.body;
        switch (key) {
            case "POST api/v1/auth/push":
                u.firebase = str(b, "firebase_token");
                return ok(true);
            case "GET api/v1/profile": return profile(u);
            case "POST api/v1/profile": return profileUpdate(u, b);
            case "POST api/v1/profile/upload":
                u.avatar = saveFile(c);
                return obj("b_img", u.avatar, "m_img", u.avatar, "s_img", u.avatar);
            case "GET api/v1/products/info": return info(c);
            case "POST api/v1/kbm": return kbm(b);
            case "POST api/v1/products/osago/calculate": return calculate(u, b);
            case "GET api/v1/products/lat": return latList();
            case "POST api/v1/products/osago": return has(b, "order_id") ? update(u, b, 1, "Недостаточно средств") : createOsago(u, b);
            case "POST api/v1/products/kasko": return has(b, "order_id") ? update(u, b, 3, "Недостаточно средств") : create(u, b, 3);
            case "POST api/v1/products/kbm": return has(b, "order_id") ? update(u, b, 6, "Недостаточно средств") : create(u, b, 6);
            case "POST api/v1/products/lat": return has(b, "order_id") ? update(u, b, 4, "недостаточно средств") : create(u, b, 4);
            case "POST api/v1/products/dk": return has(b, "order_id") ? update(u, b, 2, "недостаточно средств") : create(u, b, 2);
            case "POST api/v1/products/osago/upload": return upload(c, 1, 3);
            case "POST api/v1/products/kbm/upload": return upload(c, 6, 6);
            case "POST api/v1/products/osago/remove":
            case "POST api/v1/products/kbm/remove": return removePhoto(u, b);
            case "GET api/v1/orders": return orderList(u, qi(c, "type", 0));
            case "GET api/v1/orders/show": return orderShow(order(u, qi(c, "order_id", 0), qi(c, "product_id", 0)));
            case "POST api/v1/orders/remove": return orderRemove(u, b);
            case "GET api/v1/orders/chat": return orderChats(u);
            case "GET api/v1/orders/chat/show": return orderChat(order(u, qi(c, "order_id", 0), 0));
            case "GET api/v1/orders/chat/read": return orderChatRead(order(u, qi(c, "order_id", 0), 0));
            case "POST api/v1/orders/chat/send": return orderChatSend(order(u, qi(c, "order_id", 0), 0), str(b, "text"));
            case "GET api/v1/balance/buyers/chat/list": return threads(u);
            case "GET api/v1/balance/buyers/chat": return thread(u, chat(u, qi(c, "thread", 0)));
            case "GET api/v1/balance/buyers/chat/read": return threadRead(u, chat(u, qi(c, "thread", 0)));
            case "POST api/v1/balance/buyers/chat/send": return threadSend(u, chat(u, qi(c, "thread", 0)), str(b, "text"));
            case "POST api/v1/balance/buyers/abuse": return abuse(u, (int) num(b, "thread_id", 0));
            case "GET api/v1/balance/buyers/thread": return openThread(u, qi(c, "buyer_id", 0));
            case "GET api/v1/balance/buyers": return buyers(u);
            case "POST api/v1/balance/buyers": return rate(u, dbl(b, "rate", 0));
            case "GET api/v1/friends": return friends(u, qi(c, "offset", 0), qi(c, "all", 0));
            case "POST api/v1/friends": return addFriend(u, b);
            case "GET api/v1/friends/show": return friend(u, qi(c, "friend_id", 0));
            case "GET api/v1/balance": return obj("balance", fmt(u.balance), "profit", fmt(u.profit));
            case "GET api/v1/balance/transactions": return history(c, u);
            case "POST api/v1/balance/out/phone": return outPhone(u, b);
            case "POST api/v1/balance/out/phone/code": return confirm(u, b, "phone");
            case "GET api/v1/balance/out/card": return cards(u);
            case "POST api/v1/balance/out/card": return outCard(u, b);
            case "POST api/v1/balance/out/card/code": return confirm(u, b, "card");
            case "POST api/v1/balance/out/friend": return has(b, "friend_id") ? outFriend(u, b) : balanceFriend(u, str(b, "phone"));
            case "POST api/v1/balance/out/friend/code": return confirm(u, b, "friend");
            case "GET api/v1/payment_providers": return providers();
            case "GET api/v1/balance/contracts/spend_types": return spendTypes();
            case "GET api/v1/balance/contracts": return contractList(u);
            case "POST api/v1/balance/contracts":
                if (has(b, "org_name")) return createContract(u, b);
                if (has(b, "sum")) return payContract(u, b);
                return contractJson(contract(u, (int) num(b, "contract_id", 0)));
            case "POST api/v1/balance/contracts/code": return confirm(u, b, "contract");
            default:
                throw new Fail(404, "Не найдено");
        }
    }

    // ---------------------------------------------------------------- auth, profile, reference data

    private JsonElement auth(Call c) {
        User u = byPhone.get(phone(str(c.body, "phone")));
        return ok(u != null && u.registered);
    }

    private JsonElement authCode(Call c) {
        String phone = phone(str(c.body, "phone"));
        User u = byPhone.get(phone);
        if (u == null || !u.registered) throw new Fail(404, "Пользователь не найден");
        int wait = pause("auth:" + phone);
        if (wait > 0) return obj("success", false, "timer", wait);
        // The code is a random number from 1000 to 9999 and is sent to no phone. smsCode reads
        // lastCode. authToken checks validCode, which it clears after one successful use, so a
        // code works for a single login.
        u.lastCode = String.valueOf(1000 + random.nextInt(9000));
        u.validCode = u.lastCode;
        return obj("success", true, "timer", SMS_PAUSE);
    }

    private JsonElement authToken(Call c) {
        User u = byPhone.get(phone(str(c.body, "phone")));
        String code = str(c.body, "code").trim();
        if (u == null || !u.registered || u.validCode == null || !u.validCode.equals(code)) throw new Fail(400, "Неверный код");
        u.validCode = null;
        u.loggedIn = true;
        newToken(u);
        return obj("token", u.token);
    }

    private JsonElement authName(Call c) {
        String phone = phone(str(c.body, "phone"));
        String name = str(c.body, "name").trim();
        int city = (int) num(c.body, "location_id", 0);
        User u = byPhone.get(phone);
        if (name.isEmpty() || !isCity(city) || (u != null && u.loggedIn)) return ok(false);
        u = register(phone, name, city);
        u.name = name;
        u.city = city;
        return ok(true);
    }

    private JsonElement logout(Call c) {
        User u = tokens.remove(c.query.get("token"));
        if (u == null) return ok(false);
        u.firebase = null;
        u.loggedIn = false;
        return ok(true);
    }

    private JsonElement cities(boolean casco) {
        JsonArray a = new JsonArray();
        for (int id = 1; id < CITY.length; id++) {
            if (!casco || contains(CASCO_CITY, id)) a.add(obj("title", CITY[id], "id", id));
        }
        return a;
    }

    private JsonElement categories() {
        JsonArray a = new JsonArray();
        for (int id = 1; id < CATEGORY.length; id++) a.add(obj("title", CATEGORY[id], "code", CATEGORY_CODE[id], "id", id));
        return a;
    }

    private JsonElement products(Call c) {
        int city = parseInt(c.query.get("city"));
        if (!isCity(city)) city = 0;
        JsonArray products = new JsonArray();
        for (int p : new int[]{1, 2, 3, 4, 6}) {
            if (p != 3 || city == 0 || contains(CASCO_CITY, city)) products.add(obj("title", PRODUCT_TITLE[p], "id", p));
        }
        JsonArray companies = new JsonArray();
        for (int id = 1; id < COMPANY.length; id++) {
            if (city == 0 || contains(CITY_COMPANIES[city], id)) companies.add(obj("title", COMPANY[id], "id", id));
        }
        return obj("products", products, "insuranceCompanies", companies);
    }

    private JsonElement profile(User u) {
        return obj("id", String.valueOf(u.id), "name", u.name, "email", u.email, "promo", u.promo, "expired", u.expired,
                "location", CITY[u.city], "location_id", String.valueOf(u.city), "phone", "+7" + u.phone,
                "b_img", u.avatar, "m_img", u.avatar, "s_img", u.avatar, "paymets_count", String.valueOf(u.paidCount),
                "paymets_sum", fmt(u.paidSum), "balance", fmt(u.balance), "profit", fmt(u.profit));
    }

    /** Empty strings and location_id -1 leave a field as it is. */
    private JsonElement profileUpdate(User u, JsonObject b) {
        String name = str(b, "name").trim(), email = str(b, "email").trim(), promo = str(b, "promo").trim();
        int city = (int) num(b, "location_id", -1);
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return ok(false);
        if (city != -1 && !isCity(city)) return ok(false);
        boolean newPromo = !promo.isEmpty() && !promo.equalsIgnoreCase(String.valueOf(u.promo));
        if (newPromo && !Arrays.asList(PROMO).contains(promo.toUpperCase(Locale.ROOT))) return ok(false);
        if (!name.isEmpty()) u.name = name;
        if (!email.isEmpty()) u.email = email;
        if (city != -1) u.city = city;
        if (newPromo) {
            u.promo = promo.toUpperCase(Locale.ROOT);
            u.expired = day(System.currentTimeMillis() + 30L * 86400000L);
        }
        return ok(true);
    }

    // ---------------------------------------------------------------- products and calculators

    /** With sk_id: the commission per segment of that company; without: the companies selling the product there. */
    private JsonElement info(Call c) {
        int product = qi(c, "product_id", 0), city = qi(c, "location_id", 0);
        JsonArray a = new JsonArray();
        int[] sellers = product > 0 && product < PRODUCT_COMPANIES.length ? PRODUCT_COMPANIES[product] : new int[0];
        if (!c.query.containsKey("sk_id")) {
            for (int id : sellers) {
                if (!isCity(city) || contains(CITY_COMPANIES[city], id)) a.add(obj("title", COMPANY[id], "id", id));
            }
            return a;
        }
        int company = qi(c, "sk_id", 0);
        if (!contains(sellers, company) || (isCity(city) && !contains(CITY_COMPANIES[city], company))) return a;
        String[] segments = SEGMENTS[product];
        for (int i = 0; i < segments.length; i++) {
            int kv = Math.max(3, COMPANY_KV[company] - 2 * i - (isCity(city) ? city - 1 : 0));
            a.add(obj("segment", segments[i], "kv", kv + "%"));
        }
        return a;
    }

    /** The bonus-malus class found for a driver; the same driver always gets the same class. */
    private JsonElement kbm(JsonObject b) {
        String key = "";
        for (String k : new String[]{"last_name", "first_name", "middle_name", "birth_date", "document_series", "document_number"}) {
            String v = str(b, k).replace(" ", "").toLowerCase(Locale.ROOT);
            if (v.isEmpty() && !k.equals("middle_name")) throw new Fail(400, "Заполните данные водителя");
            key += v + "|";
        }
        // No real bonus-malus lookup happens here. The class comes from the hash of the driver
        // fields after spaces are removed and letters are lowered. Changing only spacing or letter
        // case keeps the same class; any other change may pick a different one of the 15 classes.
        return obj("success", true, "result", KBM_CLASS[Math.abs(key.hashCode() % KBM_CLASS.length)]);
    }

    private double osagoPrice(int company, int city, int category, int age, int owner, int power, double kbm) {
        return Math.round(CATEGORY_BASE[category] * CITY_K[city] * kbm * AGE_K[age] * OWNER_K[owner] * POWER_K[power] * COMPANY_K[company]);
    }

    private JsonElement calculate(User u, JsonObject b) {
        int age = (int) num(b, "age_id", 0), city = (int) num(b, "city_id", 0), category = (int) num(b, "category_id", 0);
        int owner = (int) num(b, "owner_id", 0), power = (int) num(b, "power_id", 0);
        double kbm = dbl(b, "kbm", 1);
        if (!isCity(city)) throw new Fail(400, "Неизвестный город");
        if (category < 1 || category >= CATEGORY.length) throw new Fail(400, "Неизвестная категория");
        if (age < 0 || age >= AGE_K.length || owner < 0 || owner >= OWNER_K.length || power < 0 || power >= POWER_K.length
                || kbm < KBM_CLASS[0] || kbm > KBM_CLASS[KBM_CLASS.length - 1]) {
            throw new Fail(400, "Неверные параметры расчета");
        }
        JsonArray a = new JsonArray();
        u.lastCalc.clear();
        for (int id : CITY_COMPANIES[city]) {
            double amount = osagoPrice(id, city, category, age, owner, power, kbm);
            u.lastCalc.put(id, amount);
            a.add(obj("id", id, "amount", fmt(amount), "location_name", CITY[city], "logo", url() + "/files/logo" + id + ".png",
                    "location_id", city, "company", COMPANY[id], "profits", fmt(Math.round(amount * COMPANY_KV[id] / 100.0))));
        }
        return a;
    }

    private JsonElement latList() {
        JsonArray a = new JsonArray();
        for (String[] l : LAT) a.add(obj("title", l[0], "description", l[1], "price", l[2]));
        return a;
    }

    // ---------------------------------------------------------------- orders

    private Order newOrder(User u, int product, JsonObject b) {
        Order o = new Order();
        o.id = seq++;
        o.user = u;
        o.product = product;
        o.created = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) o.fields.add(e.getKey(), e.getValue());
        orders.put(o.id, o);
        return o;
    }

    /** OSAGO: the price is the amount of the user's last calculation for that company. */
    private JsonElement createOsago(User u, JsonObject b) {
        int company = (int) num(b, "company_id", 0), city = (int) num(b, "location_id", 0);
        if (!isCity(city) || !contains(CITY_COMPANIES[city], company)) throw new Fail(404, "Компания не найдена");
        Double amount = u.lastCalc.get(company);
        Order o = newOrder(u, 1, b);
        o.company = company;
        // With no earlier calculate for this company, the price uses fixed inputs: category index
        // 2, age index 3, owner index 0, power index 1 and coefficient 1.0. Nothing sent in the
        // order is used. For company 1 in city 1 this gives 4118 × 2.0 × 1.0 × 1.0 × 1.0 × 1.0 ×
        // 1.0 = 8236.
        o.price = amount != null ? amount : osagoPrice(company, city, 2, 3, 0, 1, 1.0);
        o.bonus = has(b, "price_bonus") ? dbl(b, "price_bonus", 0) : Math.round(o.price * COMPANY_KV[company] / 100.0);
        return obj("order_id", o.id, "price", fmt(o.price), "bonus", fmt(o.bonus));
    }

    private JsonElement create(User u, JsonObject b, int product) {
        double price = ORDER_PRICE[product];
        if (product == 4) {
            String[] lat = null;
            for (String[] l : LAT) if (l[0].equals(str(b, "product"))) lat = l;
            if (lat == null) throw new Fail(404, "Продукт не найден");
            price = Double.parseDouble(lat[2]);
        }
        Order o = newOrder(u, product, b);
        o.price = price;
        // Orders other than OSAGO get a bonus of a tenth of the fixed price, rounded. ЛАТ Стандарт
        // at 4500 gives 450, КБМ at 300 gives 30, and КАСКО, priced 0 in ORDER_PRICE, gives 0.
        o.bonus = Math.round(price / 10);
        return obj("order_id", o.id, "price", fmt(o.price), "bonus", fmt(o.bonus));
    }

    /** Keeps the fields as sent; a state above 0 sends a draft, paying its price from the balance. */
    private JsonElement update(User u, JsonObject b, int product, String noMoney) {
        Order o = order(u, (int) num(b, "order_id", 0), product);
        int state = (int) num(b, "state_id", 0);
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (!e.getKey().equals("order_id") && !e.getKey().equals("state_id")) o.fields.add(e.getKey(), e.getValue());
        }
        if (state > 0 && o.state == 0) {
            if (o.price > u.balance) throw new Fail(400, noMoney);
            if (o.price > 0) {
                u.balance -= o.price;
                row(u, 3, "Оплата заказа", PRODUCT[o.product] + " #" + o.id, -o.price);
                u.paidCount++;
                u.paidSum += o.price;
            }
            u.profit += o.bonus;
            o.state = Math.min(state, STATUS.length - 1);
            o.dateStart = day(System.currentTimeMillis());
        }
        return ok(true);
    }

    private Order order(User u, int id, int product) {
        Order o = orders.get(id);
        if (o == null || o.user != u || (product != 0 && o.product != product)) throw new Fail(404, "Заказ не найден");
        return o;
    }

    private String orderName(Order o) {
        String name = str(o.fields, "name");
        if (o.product == 2 || o.product == 4) name = (str(o.fields, "second_name") + " " + str(o.fields, "first_name")).trim();
        return name;
    }

    private String orderCompany(Order o) {
        if (o.product == 1) return COMPANY[o.company];
        if (o.product == 3 && has(o.fields, "notice")) return str(o.fields, "notice");
        if (o.product == 4) return str(o.fields, "product");
        return PRODUCT_TITLE[o.product];
    }

    private JsonElement orderList(User u, int state) {
        JsonArray a = new JsonArray();
        List<Order> list = new ArrayList<>(orders.values());
        Collections.reverse(list);
        for (Order o : list) {
            if (o.user == u && o.state == state) {
                a.add(obj("id", o.id, "product", o.product, "company", orderCompany(o), "name", orderName(o), "date", day(o.created)));
            }
        }
        return a;
    }

    /** OrderOsago (1, 3, 6), OrderTO (2) or OrderLat (4), with the fields as sent; the photo lists are always arrays. */
    private JsonElement orderShow(Order o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.fields.entrySet()) r.add(e.getKey(), e.getValue());
        put(r, "id", o.id);
        put(r, "status", STATUS[o.state]);
        put(r, "status_id", o.state);
        put(r, "price", fmt(o.price));
        put(r, "bonus", fmt(o.bonus));
        if (o.product == 4) {
            put(r, "title", str(o.fields, "product"));
            put(r, "date_start", o.dateStart);
        }
        if (o.product == 1 || o.product == 3 || o.product == 6) {
            int city = (int) num(o.fields, "location_id", 0);
            put(r, "company_name", o.product == 1 ? COMPANY[o.company] : orderCompany(o));
            put(r, "location_name", isCity(city) ? CITY[city] : "");
            if (!has(o.fields, "licence_count")) put(r, "licence_count", 1);
        }
        JsonArray main = new JsonArray(), licence = new JsonArray();
        for (Photo p : o.photos) (p.itemCount == -1 ? main : licence).add(photo(p));
        r.add("photo_list", main);
        r.add("licence_photo_list", licence);
        return r;
    }

    private JsonElement orderRemove(User u, JsonObject b) {
        Order o = orders.get((int) num(b, "order_id", 0));
        if (o == null || o.user != u || o.state != 0) return ok(false);
        orders.remove(o.id);
        return ok(true);
    }

    /** Multipart: part "0" {order_id, image_order, item_count}, part "file"; a new photo replaces its slot's old one. */
    private JsonElement upload(Call c, int productA, int productB) {
        byte[] meta = c.parts.get("0");
        JsonObject m = decode(meta == null ? new byte[0] : meta);
        Order o = order(c.user, (int) num(m, "order_id", 0), 0);
        if (o.product != productA && o.product != productB) throw new Fail(404, "Заказ не найден");
        Photo p = new Photo();
        p.imageOrder = (int) num(m, "image_order", 0);
        p.itemCount = (int) num(m, "item_count", -1);
        p.file = saveFile(c);
        p.id = seq++;
        for (Iterator<Photo> it = o.photos.iterator(); it.hasNext(); ) {
            Photo old = it.next();
            if (old.imageOrder == p.imageOrder && old.itemCount == p.itemCount) it.remove();
        }
        o.photos.add(p);
        return photo(p);
    }

    private JsonElement removePhoto(User u, JsonObject b) {
        Order o = order(u, (int) num(b, "order_id", 0), 0);
        int id = (int) num(b, "id", 0);
        for (Iterator<Photo> it = o.photos.iterator(); it.hasNext(); ) {
            if (it.next().id == id) {
                it.remove();
                return ok(true);
            }
        }
        return ok(false);
    }

    private JsonObject photo(Photo p) {
        return obj("id", p.id, "full_size_url", p.file, "preview_url", p.file, "image_order", p.imageOrder, "item_count", p.itemCount);
    }

    private String saveFile(Call c) {
        byte[] data = c.parts.get("file");
        if (data == null || data.length == 0) throw new Fail(400, "Файл не передан");
        String name = (seq++) + ".jpg";
        files.put(name, data);
        return url() + "/files/" + name;
    }

    // ---------------------------------------------------------------- chats

    private Msg msg(int senderId, String sender, String text, int status) {
        Msg m = new Msg();
        m.senderId = senderId;
        m.sender = sender;
        m.text = text;
        m.status = status;
        m.at = System.currentTimeMillis();
        return m;
    }

    private static long last(List<Msg> msgs, long otherwise) {
        return msgs.isEmpty() ? otherwise : msgs.get(msgs.size() - 1).at;
    }

    /** One row per order of the user, latest activity first. */
    private JsonElement orderChats(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) if (o.user == u) list.add(o);
        Collections.sort(list, (x, y) -> Long.compare(last(y.chat, y.created), last(x.chat, x.created)));
        JsonArray a = new JsonArray();
        for (Order o : list) {
            Msg m = o.chat.isEmpty() ? null : o.chat.get(o.chat.size() - 1);
            a.add(obj("id", o.id, "product_id", o.product, "title", PRODUCT[o.product] + " #" + o.id,
                    "date", stamp(last(o.chat, o.created)), "last_message", m == null ? "" : m.text,
                    "is_player", m != null && m.senderId == u.id ? 1 : 0, "status", m == null ? 1 : m.status));
        }
        return a;
    }

    private JsonElement orderChat(Order o) {
        JsonArray a = new JsonArray();
        for (Msg m : o.chat) {
            a.add(obj("sender", m.sender, "date", stamp(m.at), "status", m.status, "is_player", m.senderId == o.user.id ? 1 : 0, "text", m.text));
        }
        return a;
    }

    private JsonElement orderChatRead(Order o) {
        for (Msg m : o.chat) if (m.senderId != o.user.id) m.status = 1;
        return ok(true);
    }

    private JsonElement orderChatSend(Order o, String text) {
        if (text.isEmpty()) return ok(false);
        Msg m = msg(o.user.id, o.user.name, text, 1);
        o.chat.add(m);
        outbox.add(new String[]{"chat-contract-" + o.id, "new-message",
                obj("is_player", 1, "sender", m.sender, "status", m.status, "text", text, "date", stamp(m.at)).toString()});
        return ok(true);
    }

    private Chat chat(User u, int id) {
        Chat t = chats.get(id);
        if (t == null || (t.owner != u && t.buyer != u)) throw new Fail(404, "Чат не найден");
        return t;
    }

    private JsonElement threads(User u) {
        List<Chat> list = new ArrayList<>();
        for (Chat t : chats.values()) if (t.owner == u || t.buyer == u) list.add(t);
        Collections.sort(list, (x, y) -> Long.compare(last(y.msgs, y.created), last(x.msgs, x.created)));
        JsonArray a = new JsonArray();
        for (Chat t : list) {
            Msg m = t.msgs.isEmpty() ? null : t.msgs.get(t.msgs.size() - 1);
            a.add(obj("thread", t.id, "title", (t.owner == u ? t.buyer : t.owner).name, "date", stamp(last(t.msgs, t.created)),
                    "status", m == null ? 1 : m.status, "is_my_message", m != null && m.senderId == u.id ? 1 : 0,
                    "last_message", m == null ? "" : m.text));
        }
        return a;
    }

    /** name and phone are the other party's; player_id is the user's own id. */
    private JsonElement thread(User u, Chat t) {
        User other = t.owner == u ? t.buyer : t.owner;
        JsonArray list = new JsonArray();
        for (Msg m : t.msgs) {
            list.add(obj("date", stamp(m.at), "status", m.status, "is_my_message", m.senderId == u.id ? 1 : 0, "text", m.text, "sender", m.sender));
        }
        return obj("name", other.name, "phone", "+7" + other.phone, "player_id", u.id, "list", list);
    }

    private JsonElement threadRead(User u, Chat t) {
        for (Msg m : t.msgs) if (m.senderId != u.id) m.status = 1;
        return ok(true);
    }

    private JsonElement threadSend(User u, Chat t, String text) {
        if (text.trim().isEmpty()) return ok(false);
        Msg m = msg(u.id, u.name, text, 0);
        t.msgs.add(m);
        outbox.add(new String[]{"chat-thread-" + t.id, "new-message", obj("sender_id", u.id, "text", text, "date", stamp(m.at)).toString()});
        return ok(true);
    }

    private JsonElement abuse(User u, int id) {
        Chat t = chats.get(id);
        if (t == null || (t.owner != u && t.buyer != u)) return ok(false);
        t.abused = true;
        return ok(true);
    }

    private JsonElement openThread(User u, int buyerId) {
        User buyer = users.get(buyerId);
        if (buyer == null || buyer == u || buyer.rate <= 0) throw new Fail(404, "Покупатель не найден");
        for (Chat t : chats.values()) {
            if ((t.owner == u && t.buyer == buyer) || (t.owner == buyer && t.buyer == u)) return obj("thread", t.id);
        }
        Chat t = new Chat();
        t.id = seq++;
        t.owner = u;
        t.buyer = buyer;
        t.created = System.currentTimeMillis();
        chats.put(t.id, t);
        return obj("thread", t.id);
    }

    // ---------------------------------------------------------------- buyers and friends

    private JsonElement buyers(User u) {
        List<User> list = new ArrayList<>();
        for (User o : users.values()) if (o != u && o.registered && o.rate > 0) list.add(o);
        Collections.sort(list, (x, y) -> Double.compare(y.rate, x.rate));
        JsonArray a = new JsonArray();
        for (User o : list) a.add(obj("id", o.id, "name", o.name, "balance_rate", o.rate));
        return obj("is_buyer", u.rate, "buyers", a);
    }

    /** rate -1 stops being a buyer; another positive rate sets it. */
    private JsonElement rate(User u, double rate) {
        if (rate == -1) {
            u.rate = 0;
            return ok(true);
        }
        if (rate <= 0) return ok(false);
        u.rate = rate;
        return ok(true);
    }

    private JsonElement friends(User u, int offset, int all) {
        JsonArray a = new JsonArray();
        int i = 0;
        for (Map.Entry<Integer, String> e : u.friends.entrySet()) {
            if (all == 1 || (i >= offset && i < offset + PAGE)) {
                User f = users.get(e.getKey());
                a.add(obj("id", f.id, "state", f.registered ? 1 : 0, "s_img", f.avatar, "phone", "+7" + f.phone, "contact_name", e.getValue()));
            }
            i++;
        }
        return a;
    }

    /** A friend is a user by phone; a phone nobody registered yet gets an unregistered account. */
    private JsonElement addFriend(User u, JsonObject b) {
        String phone = phone(str(b, "phone"));
        String name = str(b, "name").trim();
        User f = byPhone.get(phone);
        if (f == u || (f != null && u.friends.containsKey(f.id))) return ok(false);
        if (f == null) f = account(phone);
        u.friends.put(f.id, name.isEmpty() ? "+7" + phone : name);
        return ok(true);
    }

    private JsonElement friend(User u, int id) {
        String contact = u.friends.get(id);
        if (contact == null) throw new Fail(404, "Друг не найден");
        User f = users.get(id);
        return obj("id", f.id, "phone", "+7" + f.phone, "contact_name", contact, "email", f.email,
                "location", f.registered ? CITY[f.city] : null, "b_img", f.avatar, "m_img", f.avatar, "s_img", f.avatar,
                "paymets_count", String.valueOf(f.paidCount), "paymets_sum", fmt(f.paidSum));
    }

    // ---------------------------------------------------------------- balance

    private Row row(User u, int typeId, String type, String comment, double amount) {
        Row r = new Row();
        r.id = seq++;
        r.typeId = typeId;
        r.type = type;
        r.comment = comment;
        r.amount = amount;
        r.at = System.currentTimeMillis();
        u.history.add(r);
        return r;
    }

    /** Newest first; income/outgo by sign, phone/card/org/friend by type_id 1/2/3/4, dates dd.MM.yyyy inclusive. */
    private JsonElement history(Call c, User u) {
        boolean income = qi(c, "income", 1) == 1, outgo = qi(c, "outgo", 1) == 1;
        int[] type = {0, qi(c, "phone", 1), qi(c, "card", 1), qi(c, "org", 1), qi(c, "friend", 1)};
        Long from = parseDay(c.query.get("from")), to = parseDay(c.query.get("to"));
        int offset = qi(c, "offset", 0), all = qi(c, "all", 0), i = 0;
        JsonArray a = new JsonArray();
        for (int k = u.history.size() - 1; k >= 0; k--) {
            Row r = u.history.get(k);
            if (r.amount > 0 ? !income : !outgo) continue;
            if (r.typeId >= 1 && r.typeId <= 4 && type[r.typeId] != 1) continue;
            if ((from != null && r.at < from) || (to != null && r.at >= to + 86400000L)) continue;
            if (all == 1 || (i >= offset && i < offset + PAGE)) {
                a.add(obj("id", r.id, "type", r.type, "event", r.amount > 0 ? 1 : 2, "type_id", r.typeId, "amount", r.amount,
                        "comment", r.comment, "created_at", stamp(r.at)));
            }
            i++;
        }
        return a;
    }

    /** Checks the sum, then the 60 s SMS pause; makes a transaction with its own SMS code. */
    private JsonElement newTx(User u, String kind, double sum, Tx t) {
        if (sum <= 0) throw new Fail(400, "Неверная сумма");
        if (sum > u.balance) throw new Fail(400, "Недостаточно средств на балансе");
        int wait = pause("tx:" + u.phone);
        if (wait > 0) return obj("success", false, "transaction_id", 0, "timer", wait);
        t.id = seq++;
        t.user = u;
        t.kind = kind;
        t.sum = sum;
        // Transaction codes come from the same 1000–9999 range, and only the latest one can be
        // read through transactionCode. If a test starts two transactions before confirming
        // either, it can read only the second one's code.
        t.code = 1000 + random.nextInt(9000);
        lastTxCode = t.code;
        txs.put(t.id, t);
        return obj("success", true, "transaction_id", t.id, "timer", SMS_PAUSE);
    }

    private JsonElement outPhone(User u, JsonObject b) {
        Tx t = new Tx();
        t.phone = phone(str(b, "phone"));
        return newTx(u, "phone", num(b, "sum", 0), t);
    }

    private JsonElement cards(User u) {
        JsonArray a = new JsonArray();
        for (Card c : u.cards) a.add(obj("id", c.id, "bill_num", mask(c.number), "limit", fmt(c.limit), "out", fmt(c.out)));
        return a;
    }

    /** To a saved card (card_id) or to a typed card_number, within the card's limit. */
    private JsonElement outCard(User u, JsonObject b) {
        Tx t = new Tx();
        if (has(b, "card_id")) {
            t.card = card(u, (int) num(b, "card_id", 0));
            if (t.card == null) throw new Fail(404, "Карта не найдена");
        } else {
            String number = str(b, "card_number").replaceAll("[^0-9]", "");
            if (number.length() != 16) throw new Fail(400, "Неверный номер карты");
            t.card = card(u, number);
            if (t.card == null) {
                t.card = new Card();
                t.card.number = number;
            }
        }
        double sum = num(b, "sum", 0);
        if (sum > t.card.limit - t.card.out) throw new Fail(400, "Превышен лимит по карте");
        return newTx(u, "card", sum, t);
    }

    /** Who gets a transfer: a registered user or a friend of the user, by phone. */
    private JsonElement balanceFriend(User u, String phoneText) {
        User f = byPhone.get(phone(phoneText));
        if (f == u) throw new Fail(400, "Нельзя перевести самому себе");
        if (f == null || (!f.registered && !u.friends.containsKey(f.id))) throw new Fail(404, "Пользователь не найден");
        String name = f.registered ? f.name : u.friends.get(f.id);
        return obj("id", f.id, "name", name, "email", f.email, "phone", "+7" + f.phone);
    }

    private JsonElement outFriend(User u, JsonObject b) {
        Tx t = new Tx();
        t.friend = users.get((int) num(b, "friend_id", 0));
        if (t.friend == null || t.friend == u || (!t.friend.registered && !u.friends.containsKey(t.friend.id))) {
            throw new Fail(404, "Пользователь не найден");
        }
        return newTx(u, "friend", num(b, "sum", 0), t);
    }

    /** The SMS code of a transaction: the right code carries it out once, anything else is success false. */
    private JsonElement confirm(User u, JsonObject b, String kind) {
        Tx t = txs.get((int) num(b, "transaction_id", 0));
        if (t == null || t.user != u || !t.kind.equals(kind) || t.done || num(b, "code", -1) != t.code) return ok(false);
        if (kind.equals("card") && !(has(b, "card_id") ? num(b, "card_id", 0) == t.card.id
                : str(b, "card_number").replaceAll("[^0-9]", "").equals(t.card.number))) {
            return ok(false);
        }
        if (kind.equals("friend") && num(b, "friend_id", 0) != t.friend.id) return ok(false);
        if (t.sum > u.balance) return ok(false);
        t.done = true;
        u.balance -= t.sum;
        switch (kind) {
            case "phone":
                row(u, 1, "Перевод на мобильный", "+7" + t.phone, -t.sum);
                break;
            case "card":
                if (t.card.id == 0) {
                    Card saved = card(u, t.card.number);
                    if (saved == null) {
                        t.card.id = seq++;
                        u.cards.add(t.card);
                    } else {
                        t.card = saved;
                    }
                }
                t.card.out += t.sum;
                row(u, 2, "Перевод на карту", mask(t.card.number), -t.sum);
                break;
            case "friend":
                String name = t.friend.registered ? t.friend.name : u.friends.get(t.friend.id);
                row(u, 4, "Перевод другу", name, -t.sum);
                t.friend.balance += t.sum;
                row(t.friend, 4, "Перевод от друга", u.name, t.sum);
                break;
            default:
                row(u, 3, "Перевод на ООО и ИП", str(t.contract.fields, "org_name") + ", " + t.act, -t.sum);
        }
        return ok(true);
    }

    private JsonElement providers() {
        JsonArray a = new JsonArray();
        // Both payment options are fixed. The bank transfer has a constant account number, fixed
        // texts and no link. The card option links to the local /pay page.
        a.add(obj("title", "Банковский перевод", "logo", url() + "/files/pay1.png", "link", "",
                "bill_num", "40702810900000012345", "comment", "В назначении платежа укажите ваш номер телефона",
                "notice", "Деньги поступят на баланс в течение 1–3 рабочих дней"));
        a.add(obj("title", "Банковская карта", "logo", url() + "/files/pay2.png", "link", url() + "/pay",
                "bill_num", "", "comment", "", "notice", ""));
        return a;
    }

    private JsonElement spendTypes() {
        JsonArray a = new JsonArray();
        for (int id = 1; id < SPEND.length; id++) a.add(obj("id", id, "title", SPEND[id]));
        return a;
    }

    private JsonElement contractList(User u) {
        JsonArray a = new JsonArray();
        for (Contract c : contracts.values()) if (c.user == u) a.add(contractJson(c));
        return a;
    }

    private JsonObject contractJson(Contract c) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.fields.entrySet()) r.add(e.getKey(), e.getValue());
        put(r, "id", c.id);
        put(r, "signed", c.signed ? 1 : 0);
        put(r, "doc_num", c.docNum);
        put(r, "doc_date", c.docDate);
        return r;
    }

    private Contract contract(User u, int id) {
        Contract c = contracts.get(id);
        if (c == null || c.user != u) throw new Fail(404, "Договор не найден");
        return c;
    }

    /** A new contract waits unsigned until {@link #signContract(int)}. */
    private JsonElement createContract(User u, JsonObject b) {
        int type = (int) num(b, "spend_type_id", 0);
        if (str(b, "org_name").trim().isEmpty() || type < 1 || type >= SPEND.length) return ok(false);
        // The contract gets no number or date and cannot be paid until a test calls signContract.
        // The answer holds no contract id, so a client has to find the contract through the
        // contract list.
        Contract c = new Contract();
        c.id = seq++;
        c.user = u;
        for (Map.Entry<String, JsonElement> e : b.entrySet()) c.fields.add(e.getKey(), e.getValue());
        contracts.put(c.id, c);
        return ok(true);
    }

    private JsonElement payContract(User u, JsonObject b) {
        Tx t = new Tx();
        t.contract = contract(u, (int) num(b, "contract_id", 0));
        if (!t.contract.signed) throw new Fail(400, "Договор не подписан");
        t.act = "акт № " + str(b, "act_num") + " от " + str(b, "act_date");
        return newTx(u, "contract", num(b, "sum", 0), t);
    }

    // ---------------------------------------------------------------- users

    private User account(String phone) {
        User u = new User();
        u.id = seq++;
        u.phone = phone;
        users.put(u.id, u);
        byPhone.put(phone, u);
        return u;
    }

    /** Registers the phone (an unregistered account keeps what it got): start balance, a saved card, a token. */
    private User register(String phone, String name, int city) {
        User u = byPhone.get(phone);
        if (u == null) u = account(phone);
        if (u.registered) return u;
        u.registered = true;
        u.name = name;
        u.city = city;
        u.balance += START_BALANCE;
        row(u, 2, "Пополнение", "Стартовый баланс", START_BALANCE);
        Card c = new Card();
        c.id = seq++;
        // Each registration also gets one saved card. Its number is this six-digit prefix plus the
        // 10-digit phone, which makes the 16 digits that outCard requires. The card starts with
        // the fixed CARD_LIMIT and nothing paid out.
        c.number = "427600" + phone;
        u.cards.add(c);
        newToken(u);
        return u;
    }

    private void newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        u.token = s.toString();
        tokens.put(u.token, u);
    }

    private Card card(User u, int id) {
        for (Card c : u.cards) if (c.id == id) return c;
        return null;
    }

    private Card card(User u, String number) {
        for (Card c : u.cards) if (c.number.equals(number)) return c;
        return null;
    }

    /** Seconds left of the SMS pause for this key, or 0 after noting a new SMS. */
    private int pause(String key) {
        long now = System.currentTimeMillis();
        Long at = sent.get(key);
        if (at != null && now - at < SMS_PAUSE * 1000L) return (int) Math.max(1, (SMS_PAUSE * 1000L - (now - at) + 999) / 1000);
        sent.put(key, now);
        return 0;
    }

    private void seed() {
        // Each instance starts with these three registered buyers, in cities 1 to 3. Each has a
        // fixed rate and made-up email, and each gets the same start balance and card as any other
        // registration.
        String[][] buyers = {{"9000000001", "Алексей Петров", "0.95"}, {"9000000002", "Марина Соколова", "0.9"},
                {"9000000003", "Игорь Волков", "0.85"}};
        for (int i = 0; i < buyers.length; i++) {
            User u = register(buyers[i][0], buyers[i][1], i + 1);
            u.rate = Double.parseDouble(buyers[i][2]);
            u.email = "buyer" + (i + 1) + "@mail.example";
        }
        for (int id = 1; id < COMPANY.length; id++) files.put("logo" + id + ".png", png(COMPANY_RGB[id]));
        files.put("pay1.png", png(0x4CAF50));
        files.put("pay2.png", png(0x2196F3));
    }

    // ---------------------------------------------------------------- helpers

    static String phone(String text) {
        String d = text == null ? "" : text.replaceAll("[^0-9]", "");
        if (d.length() < 10 || d.length() > 11) throw new Fail(400, "Номер введен неправильно");
        return d.substring(d.length() - 10);
    }

    static boolean isCity(int id) {
        return id >= 1 && id < CITY.length;
    }

    static boolean contains(int[] a, int v) {
        for (int x : a) if (x == v) return true;
        return false;
    }

    static String mask(String number) {
        return "**** **** **** " + number.substring(number.length() - 4);
    }

    static JsonObject ok(boolean success) {
        return obj("success", success);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, v.toString());
    }

    static boolean has(JsonObject b, String k) {
        return b.has(k) && !b.get(k).isJsonNull();
    }

    static String str(JsonObject b, String k) {
        return has(b, k) ? b.get(k).getAsString() : "";
    }

    static double dbl(JsonObject b, String k, double def) {
        return has(b, k) ? b.get(k).getAsDouble() : def;
    }

    static long num(JsonObject b, String k, long def) {
        return has(b, k) ? Math.round(b.get(k).getAsDouble()) : def;
    }

    static int qi(Call c, String k, int def) {
        String v = c.query.get(k);
        return v == null ? def : Integer.parseInt(v.trim());
    }

    static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.US, "%.2f", d);
    }

    static String stamp(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
    }

    static String day(long t) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(t));
    }

    /** The start of that day, or null when the text is not a dd.MM.yyyy date. */
    static Long parseDay(String s) {
        if (s == null || !s.trim().matches("\\d{2}\\.\\d{2}\\.\\d{4}")) return null;
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        f.setLenient(false);
        try {
            return f.parse(s.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** The body is a JSON string literal wrapping the JSON text ("" = no fields); a bare object is taken too. */
    static JsonObject decode(byte[] raw) {
        String s = new String(raw, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        JsonElement e = new JsonParser().parse(s);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String inner = e.getAsString().trim();
            if (inner.isEmpty()) return new JsonObject();
            e = new JsonParser().parse(inner);
        }
        if (!e.isJsonObject()) throw new Fail(400, "Неверный запрос");
        return e.getAsJsonObject();
    }

    static void multipart(byte[] body, String ctype, Map<String, byte[]> into) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (!bm.find()) throw new Fail(400, "Неверный запрос");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            Matcher m = name.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find()) into.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A plain square PNG of one colour, for logos. */
    static byte[] png(int rgb) {
        int w = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
