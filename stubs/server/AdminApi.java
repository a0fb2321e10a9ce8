// Part of the stand-in for the app's back end (used by tests and local runs; not shipped in the app).
package server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Administration of the accounts: the user lists, granting and removing roles
 * (the paid packages with their end dates) and the demo flag. Administrators only (403 otherwise).
 */
public final class AdminApi {
    /** Role names by the app's role codes 0-6; codes 0-2 are the paid packages, which have end dates. */
    private static final String[] ROLE_CODES = {BackEnd.USER, BackEnd.VIP, BackEnd.SUPER_VIP,
            "Expert1", "Expert2", "Expert3", BackEnd.ADMIN};
    /** The user-list key prefixes of the paid packages, in code order. */
    private static final String[] PAID_KEYS = {"customer", "vip", "superVIP"};
    private static final List<String> STAFF = List.of(BackEnd.ADMIN, BackEnd.SUPER_ADMIN,
            "Expert1", "Expert2", "Expert3");
    /** The end date the app is sent for a package never granted. */
    static final LocalDateTime NEVER = LocalDateTime.of(1900, 1, 1, 0, 0);
    private static final LocalDateTime FOREVER = LocalDateTime.of(9999, 12, 31, 0, 0);
    /** The app sends the picked day without zero padding: 2025-3-5T00:00:00. */
    private static final DateTimeFormatter END_DATE = DateTimeFormatter.ofPattern("yyyy-M-d'T'HH:mm:ss");

    /** Who granted a paid package, and when. */
    private static final class Grant {
        final String source;
        final LocalDateTime date;

        Grant(String source, LocalDateTime date) {
            this.source = source;
            this.date = date;
        }
    }

    private final BackEnd backEnd;
    /** Account id to package role to its grant. */
    private final Map<String, Map<String, Grant>> grants = new HashMap<>();

    private AdminApi(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    public static void install(BackEnd backEnd) {
        AdminApi api = new AdminApi(backEnd);
        api.list("adminusers", a -> STAFF.stream().anyMatch(r -> backEnd.hasRole(a, r)));
        api.list("vipusers", a -> backEnd.hasRole(a, BackEnd.VIP) || backEnd.hasRole(a, BackEnd.SUPER_VIP));
        api.list("registeredusers", a -> backEnd.hasRole(a, BackEnd.USER));
        api.list("last7dayspurchasedusers", api::purchasedLastWeek);
        api.list("guestusers", a -> backEnd.rolesString(a).equals(BackEnd.GUEST));
        api.list("allusers", a -> true);
        backEnd.route("POST", "/api/Account/setrole", api::setRole);
        backEnd.route("POST", "/api/Account/clearrole", api::clearRole);
        backEnd.route("POST", "/api/Account/setdemoaccount", api::setDemo);
    }

    private void list(String name, Predicate<Account> kind) {
        backEnd.route("GET", "/api/Account/" + name, request -> {
            requireAdmin(request);
            List<Object> rows = new ArrayList<>();
            for (Account a : backEnd.accounts()) {
                if (kind.test(a)) {
                    rows.add(row(a));
                }
            }
            return BackEnd.Reply.json(rows);
        });
    }

    private boolean purchasedLastWeek(Account account) {
        LocalDateTime since = backEnd.now().minusDays(7);
        for (Map.Entry<String, Grant> e : grants.getOrDefault(account.id, Map.of()).entrySet()) {
            if (e.getValue().date.isAfter(since) && backEnd.hasRole(account, e.getKey())) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> row(Account a) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", a.id);
        row.put("userName", a.login);
        row.put("fullName", a.name + "|" + backEnd.rolesString(a));
        row.put("phoneNumber", a.phone == null ? "" : a.phone);
        row.put("email", a.email == null ? "" : a.email);
        row.put("joinDate", BackEnd.formatDate(a.joined));
        row.put("isDemoAccount", a.demo);
        Map<String, Grant> granted = grants.getOrDefault(a.id, Map.of());
        for (int code = 0; code < PAID_KEYS.length; code++) {
            String role = ROLE_CODES[code];
            LocalDateTime end = !a.roles.containsKey(role) ? NEVER
                    : a.roles.get(role) == null ? FOREVER : a.roles.get(role);
            row.put(PAID_KEYS[code] + "RoleExpiredDate", BackEnd.formatDate(end));
            Grant grant = granted.get(role);
            if (grant != null) {
                row.put(PAID_KEYS[code] + "RoleSetSource", grant.source);
                row.put(PAID_KEYS[code] + "RoleSetDate", BackEnd.formatDate(grant.date));
            }
        }
        return row;
    }

    private void requireAdmin(BackEnd.Request request) {
        backEnd.requireRole(request.account(), BackEnd.ADMIN, BackEnd.SUPER_ADMIN);
    }

    /** The account named by the body's userName (the user list's id); administrators only. */
    private Account target(BackEnd.Request request) {
        requireAdmin(request);
        Account account = backEnd.accountById(request.string("userName"));
        if (account == null) {
            throw BackEnd.fail(404, "no such user");
        }
        return account;
    }

    private static int roleCode(BackEnd.Request request) {
        long code = request.number("role");
        if (code < 0 || code >= ROLE_CODES.length) {
            throw BackEnd.fail(400, "unknown role code " + code);
        }
        return (int) code;
    }

    private BackEnd.Reply setRole(BackEnd.Request request) {
        Account account = target(request);
        int code = roleCode(request);
        String role = ROLE_CODES[code];
        LocalDateTime end = null;
        if (code < PAID_KEYS.length) {
            try {
                end = LocalDateTime.parse(request.string("expiredDate").trim(), END_DATE);
            } catch (DateTimeParseException e) {
                throw BackEnd.fail(400, "a paid package needs its end date");
            }
            grants.computeIfAbsent(account.id, k -> new HashMap<>())
                    .put(role, new Grant(request.account().name, backEnd.now()));
        }
        account.roles.put(role, end);
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply clearRole(BackEnd.Request request) {
        Account account = target(request);
        String role = ROLE_CODES[roleCode(request)];
        account.roles.remove(role);
        grants.getOrDefault(account.id, new HashMap<>()).remove(role);
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply setDemo(BackEnd.Request request) {
        Account account = target(request);
        account.demo = request.number("demo") != 0;
        return BackEnd.Reply.ok();
    }
}
