// Part of the stand-in for the app's back end (used by tests and local runs; not shipped in the app).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server core: HTTP on 127.0.0.1, a routing table, bearer tokens, the accounts and the clock.
 *
 * Areas add their paths with {@link #route} (signed-in account needed under /api/) or
 * {@link #routeOpen} (no account needed). Paths match without regard to case and a trailing "/".
 * Handlers run one at a time (under this object's lock), so the areas need no locking of their own.
 * A handler returns a {@link Reply} or throws {@link #fail}; a bad JSON body gives 400.
 */
public final class BackEnd {
    public static final String GUEST = "Guest";
    public static final String USER = "User";
    public static final String VIP = "VIP";
    public static final String SUPER_VIP = "SuperVIP";
    public static final String ADMIN = "Admin";
    public static final String SUPER_ADMIN = "SuperAdmin";
    /** The order roles are listed in; Guest first. */
    public static final List<String> ROLE_ORDER = List.of(GUEST, USER, VIP, SUPER_VIP,
            "Expert1", "Expert2", "Expert3", ADMIN, SUPER_ADMIN);
    /** The date form the client parses: yyyy-MM-dd'T'HH:mm:ss. */
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Handles one request. */
    @FunctionalInterface
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** An error reply raised from a handler. */
    public static final class HttpError extends RuntimeException {
        public final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static HttpError fail(int status, String message) {
        return new HttpError(status, message);
    }

    /** One request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        /** The signed-in account, or null. */
        public final Account account;
        private Map<String, Object> json;

        public Request(String method, String path, Map<String, String> query, String body, Account account) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.account = account;
        }

        /** The body as a JSON object; 400 when it is not one. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> json() {
            if (json == null) {
                Object value;
                try {
                    value = Json.parse(body);
                } catch (Json.ParseException e) {
                    throw fail(400, "body is not JSON: " + e.getMessage());
                }
                if (!(value instanceof Map)) {
                    throw fail(400, "body is not a JSON object");
                }
                json = (Map<String, Object>) value;
            }
            return json;
        }

        /** A required text field of the JSON body (a number gives its text); 400 when missing. */
        public String string(String key) {
            Object v = json().get(key);
            if (v instanceof String) {
                return (String) v;
            }
            if (v instanceof Number || v instanceof Boolean) {
                return Json.write(v);
            }
            throw fail(400, "missing text field " + key);
        }

        /** An optional text field of the JSON body; the fallback when missing or null. */
        public String optString(String key, String fallback) {
            Object v = json().get(key);
            return v == null ? fallback : string(key);
        }

        /** A required whole-number field of the JSON body (a number or numeric text); 400 otherwise. */
        public long number(String key) {
            Object v = json().get(key);
            try {
                if (v instanceof Number) {
                    double d = ((Number) v).doubleValue();
                    if (d == Math.rint(d)) {
                        return ((Number) v).longValue();
                    }
                } else if (v instanceof String) {
                    return Long.parseLong(((String) v).trim());
                }
            } catch (NumberFormatException ignored) {
                // falls through to the 400 below
            }
            throw fail(400, "missing whole-number field " + key);
        }

        /** The signed-in account, or 401. */
        public Account account() {
            if (account == null) {
                throw fail(401, "sign-in needed");
            }
            return account;
        }
    }

    /** A reply: status, body text and content type. It is sent with a Content-Length. */
    public static final class Reply {
        public static final String JSON_TYPE = "application/json; charset=utf-8";
        public final int status;
        public final String body;
        public final String contentType;

        public Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body == null ? "" : body;
            this.contentType = contentType;
        }

        /** 200 with the value written as JSON (a Map, List, String, number...). */
        public static Reply json(Object value) {
            return json(200, value);
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, Json.write(value), JSON_TYPE);
        }

        /** 200 with an empty JSON object. */
        public static Reply ok() {
            return new Reply(200, "{}", JSON_TYPE);
        }
    }

    private static final class Route {
        final Handler handler;
        final boolean open;

        Route(Handler handler, boolean open) {
            this.handler = handler;
            this.open = open;
        }
    }

    /** The quotes that the price, data and Smart paths serve. */
    public final Quotes quotes = new Quotes();
    /** What /api/Market/priceboardapisource answers: 0 = the VCBS price server's format, 1 = stockprice.vn's. */
    public volatile int priceBoardApiSource;
    private final Map<String, Map<String, Route>> routes = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile Clock clock = Clock.systemDefaultZone();
    private HttpServer server;
    private ExecutorService executor;

    private BackEnd() {
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with one first administrator. */
    public static BackEnd start(int port, String adminLogin, String adminPassword) {
        if (adminLogin == null || adminLogin.isBlank() || adminPassword == null || adminPassword.isEmpty()) {
            throw new IllegalArgumentException("the first administrator's login and password are needed");
        }
        BackEnd backEnd = new BackEnd();
        String login = adminLogin.trim();
        boolean isEmail = login.contains("@");
        Account admin = backEnd.addAccount(login, "Administrator", isEmail ? login : "", isEmail ? "" : login,
                adminPassword);
        admin.roles.put(ADMIN, null);
        admin.roles.put(SUPER_ADMIN, null);

        AccountApi.install(backEnd);
        SmartApi.install(backEnd);
        AdminApi.install(backEnd);
        NotificationApi.install(backEnd);
        ArticleApi.install(backEnd);
        PortfolioApi.install(backEnd);
        FeedbackApi.install(backEnd);
        DataApi.install(backEnd);
        MarketApi.install(backEnd);

        try {
            backEnd.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        backEnd.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "back-end");
            t.setDaemon(true);
            return t;
        });
        backEnd.server.setExecutor(backEnd.executor);
        backEnd.server.createContext("/", backEnd::serve);
        backEnd.server.start();
        return backEnd;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Args: port, first administrator's login (phone or e-mail), password. Prints the URL. */
    public static void main(String[] args) {
        if (args.length != 3) {
            System.err.println("usage: java server.BackEnd <port, 0 = any> <admin login> <admin password>");
            System.exit(2);
        }
        System.out.println(start(Integer.parseInt(args[0]), args[1], args[2]).url());
    }

    // ---------------------------------------------------------------- routing

    /** Adds a path; under /api/ it needs a valid bearer token (else 401). */
    public void route(String method, String path, Handler handler) {
        add(method, path, handler, false);
    }

    /** Adds a path that needs no token (the account is still passed when the token is valid). */
    public void routeOpen(String method, String path, Handler handler) {
        add(method, path, handler, true);
    }

    private void add(String method, String path, Handler handler, boolean open) {
        routes.computeIfAbsent(key(path), k -> new ConcurrentHashMap<>())
                .put(method.toUpperCase(Locale.ROOT), new Route(handler, open));
    }

    private static String key(String path) {
        String p = path == null || path.isEmpty() ? "/" : path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.toLowerCase(Locale.ROOT);
    }

    private void serve(HttpExchange exchange) {
        try {
            Reply reply;
            try {
                reply = dispatch(exchange);
            } catch (HttpError e) {
                reply = Reply.json(e.status, Map.of("message", String.valueOf(e.getMessage())));
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.json(500, Map.of("message", "server error"));
            }
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.status == 401) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, bytes.length == 0 || head ? -1 : bytes.length);
            if (bytes.length > 0 && !head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Account account = accountForToken(bearer(exchange.getRequestHeaders().getFirst("Authorization")));

        String key = key(path);
        Map<String, Route> byMethod = routes.get(key);
        Route route = byMethod == null ? null : byMethod.get(method);
        if (key.startsWith("/api/") && account == null && (route == null || !route.open)) {
            throw fail(401, "a valid bearer token is needed");
        }
        if (byMethod == null) {
            throw fail(404, "no such path");
        }
        if (route == null) {
            throw fail(405, "method not allowed here");
        }
        Request request = new Request(method, path, parseForm(exchange.getRequestURI().getRawQuery()), body, account);
        synchronized (this) {
            return route.handler.handle(request);
        }
    }

    private static String bearer(String header) {
        if (header == null) {
            return null;
        }
        String h = header.trim();
        return h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
    }

    /** Parses "a=1&b=x+y" (a query or a form body); undecodable parts are kept as sent. */
    public static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.putIfAbsent(decode(name), decode(value));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    // ---------------------------------------------------------------- clock

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Fixes the server's clock at the given local time (system time zone). */
    public void setNow(LocalDateTime now) {
        ZoneId zone = ZoneId.systemDefault();
        this.clock = Clock.fixed(now.atZone(zone).toInstant(), zone);
    }

    public LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    /** yyyy-MM-dd'T'HH:mm:ss, or "" for null. */
    public static String formatDate(LocalDateTime time) {
        return time == null ? "" : DATE.format(time);
    }

    // ---------------------------------------------------------------- accounts and tokens

    /** Adds a Guest account with a fresh id and today's join date. */
    public synchronized Account addAccount(String login, String name, String email, String phone, String password) {
        Account a = new Account(UUID.randomUUID().toString(), login, name, email, phone, password, now());
        accounts.put(a.id, a);
        return a;
    }

    /** The account known by this login, phone number or e-mail, or null. */
    public synchronized Account findAccount(String loginPhoneOrEmail) {
        for (Account a : accounts.values()) {
            if (a.knownAs(loginPhoneOrEmail)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account accountById(String id) {
        return id == null ? null : accounts.get(id);
    }

    /** All accounts, in the order they were made. */
    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** Issues a new opaque bearer token for the account. */
    public String issueToken(Account account) {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, account);
        return token;
    }

    /** The account a token was issued to, or null. */
    public Account accountForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** True when the account holds the role and its end date (if any) is still ahead. */
    public boolean hasRole(Account account, String role) {
        if (account == null || !account.roles.containsKey(role)) {
            return false;
        }
        LocalDateTime end = account.roles.get(role);
        return end == null || end.isAfter(now());
    }

    /** Admin or SuperAdmin in force. */
    public boolean isAdmin(Account account) {
        return hasRole(account, ADMIN) || hasRole(account, SUPER_ADMIN);
    }

    /** 403 unless the account holds one of the roles now. */
    public void requireRole(Account account, String... roles) {
        for (String role : roles) {
            if (hasRole(account, role)) {
                return;
            }
        }
        throw fail(403, "role not allowed");
    }

    /** The roles in force now, comma-separated, Guest first (e.g. "Guest,User,VIP"). */
    public String rolesString(Account account) {
        List<String> names = new ArrayList<>();
        for (String role : ROLE_ORDER) {
            if (hasRole(account, role)) {
                names.add(role);
            }
        }
        for (String role : account.roles.keySet()) {
            if (!ROLE_ORDER.contains(role) && hasRole(account, role)) {
                names.add(role);
            }
        }
        return String.join(",", names);
    }

    /** The paid role in force now (SuperVIP, else VIP, else User), or null. */
    public String paidRole(Account account) {
        for (String role : List.of(SUPER_VIP, VIP, USER)) {
            if (hasRole(account, role)) {
                return role;
            }
        }
        return null;
    }
}
