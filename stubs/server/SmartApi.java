// Part of the stand-in for the app's back end (used by tests and local runs; not shipped in the app).
package server;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Smart signal lists: T60 (its paths say "tplus"), T365, FT+ (VN30 futures) and VN30.
 * Experts post signals; the lists show every expert's signals with the held quote to a paid package in
 * force (VIP, SuperVIP) or staff, 403 otherwise. A T60 signal has a status (0 open, 1 profit taken,
 * 2 loss cut) and the price it ended at; the others a targetDone mask (1, 2, 4 targets reached, 8
 * closed at sellPrice). Each status change sets doneDate. VN30 posts wait in the expert's queue and are
 * published when the next session opens (09:00, Monday to Friday).
 */
public final class SmartApi {
    private static final String EXPERT1 = "Expert1", EXPERT2 = "Expert2", EXPERT3 = "Expert3";
    private static final int CLOSED = 8;

    private enum Kind { TPLUS, T365, FTPLUS, VN30 }

    /** One signal; it belongs to the expert who posted it. */
    private static final class Signal {
        final Kind kind;
        final String id;
        final String ownerId;
        final String symbol;
        double buyLow, buy, buyHigh;
        /** T60's sell range; sell becomes the price the signal ended at. */
        double sellLow, sell, sellHigh;
        double target1, target2, target3;
        /** T365, FT+, VN30: the price at closing. */
        double sellPrice;
        /** FT+: 0 Long, 1 Short. */
        int type;
        int status;
        int targetDone;
        /** VN30: when a queued signal goes out; null once published. */
        LocalDateTime publishAt;
        LocalDateTime issued, done;

        Signal(Kind kind, String id, String ownerId, String symbol) {
            this.kind = kind;
            this.id = id;
            this.ownerId = ownerId;
            this.symbol = symbol;
        }
    }

    private final BackEnd backEnd;
    private final List<Signal> signals = new ArrayList<>();
    private long lastId;

    private SmartApi(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    public static void install(BackEnd backEnd) {
        SmartApi api = new SmartApi(backEnd);
        backEnd.route("GET", "/api/Market/getsmarttplus", r -> api.list(r, Kind.TPLUS));
        backEnd.route("GET", "/api/Market/getmysmarttplus", r -> api.mine(r, Kind.TPLUS, false));
        backEnd.route("POST", "/api/Market/postsmarttplus", r -> api.post(r, Kind.TPLUS));
        backEnd.route("POST", "/api/Market/updateinfosmarttplus", r -> api.edit(r, Kind.TPLUS));
        backEnd.route("POST", "/api/Market/updatesmarttplus", api::tplusStatus);

        backEnd.route("GET", "/api/Market/getsmartt365", r -> api.list(r, Kind.T365));
        backEnd.route("GET", "/api/Market/getmysmartt365", r -> api.mine(r, Kind.T365, false));
        backEnd.route("POST", "/api/Market/postsmartt365", r -> api.post(r, Kind.T365));
        backEnd.route("POST", "/api/Market/updateinfosmartt365", r -> api.edit(r, Kind.T365));
        backEnd.route("POST", "/api/Market/updatesmartt365", r -> api.targets(r, Kind.T365));
        backEnd.route("POST", "/api/Market/closesmartt365", r -> api.close(r, Kind.T365));

        backEnd.route("GET", "/api/Market/getsmartftplus", r -> api.list(r, Kind.FTPLUS));
        backEnd.route("GET", "/api/Market/getmysmartftplus", r -> api.mine(r, Kind.FTPLUS, false));
        backEnd.route("POST", "/api/Market/postSmartftplus", r -> api.post(r, Kind.FTPLUS));
        backEnd.route("POST", "/api/Market/updateinfoSmartftplus", r -> api.edit(r, Kind.FTPLUS));
        backEnd.route("POST", "/api/Market/updatesmartftplus", r -> api.targets(r, Kind.FTPLUS));
        backEnd.route("POST", "/api/Market/closesmartftplus", r -> api.close(r, Kind.FTPLUS));

        backEnd.route("GET", "/api/Market/getsmartvn30", r -> api.list(r, Kind.VN30));
        backEnd.route("GET", "/api/Market/getmysmartvn30", r -> api.mine(r, Kind.VN30, false));
        backEnd.route("GET", "/api/Market/getmyqueuesmartvn30", r -> api.mine(r, Kind.VN30, true));
        backEnd.route("POST", "/api/Market/postsmartvn30", r -> api.post(r, Kind.VN30));
        backEnd.route("POST", "/api/Market/updateinfosmartvn30", r -> api.edit(r, Kind.VN30));
        backEnd.route("POST", "/api/Market/deletesmartvn30", api::deleteQueued);
        backEnd.route("POST", "/api/Market/updatesmartvn30", r -> api.targets(r, Kind.VN30));
        backEnd.route("POST", "/api/Market/closesmartvn30", r -> api.close(r, Kind.VN30));
    }

    // ---------------------------------------------------------------- lists

    /** Every expert's published signals of a kind, newest first. */
    private BackEnd.Reply list(BackEnd.Request request, Kind kind) {
        backEnd.requireRole(request.account(), BackEnd.VIP, BackEnd.SUPER_VIP, EXPERT1, EXPERT2, EXPERT3,
                BackEnd.ADMIN, BackEnd.SUPER_ADMIN);
        return rows(kind, null, false);
    }

    /** The caller's own published signals, or (VN30) the caller's queue. */
    private BackEnd.Reply mine(BackEnd.Request request, Kind kind, boolean queue) {
        Account account = request.account();
        backEnd.requireRole(account, expert(kind), BackEnd.SUPER_ADMIN);
        return rows(kind, account.id, queue);
    }

    private BackEnd.Reply rows(Kind kind, String ownerId, boolean queue) {
        publishDue();
        List<Signal> chosen = new ArrayList<>();
        for (Signal s : signals) {
            if (s.kind == kind && (s.publishAt != null) == queue && (ownerId == null || s.ownerId.equals(ownerId))) {
                chosen.add(s);
            }
        }
        chosen.sort(Comparator.comparing((Signal s) -> s.issued).reversed());
        List<Map<String, Object>> reply = new ArrayList<>();
        for (Signal s : chosen) {
            reply.add(row(s));
        }
        return BackEnd.Reply.json(reply);
    }

    private Map<String, Object> row(Signal s) {
        Quotes.Quote q = quote(s.symbol);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", s.id);
        row.put("stockName", s.symbol);
        if (s.kind != Kind.FTPLUS) {
            row.put("market", q.market);
            row.put("priceLow", s.buyLow);
            row.put("priceHigh", s.buyHigh);
        }
        row.put("price", s.buy);
        row.put("priceCurrent", q.price);
        row.put("priceCurrentReference", q.reference);
        row.put("priceCurrentCeil", q.ceiling());
        row.put("priceCurrentFloor", q.floor());
        if (s.kind == Kind.TPLUS) {
            row.put("salePrice", s.sell);
            row.put("salePriceLow", s.sellLow);
            row.put("salePriceHigh", s.sellHigh);
            row.put("status", s.status);
        } else {
            if (s.kind == Kind.FTPLUS) {
                row.put("type", s.type);
            }
            row.put("sellPrice", s.sellPrice);
            row.put("target1", s.target1);
            row.put("target2", s.target2);
            row.put("target3", s.target3);
            row.put("targetDone", s.targetDone);
        }
        row.put("issueDate", BackEnd.formatDate(s.issued));
        row.put("doneDate", BackEnd.formatDate(s.done));
        return row;
    }

    // ---------------------------------------------------------------- posting and editing

    /** A new signal for the symbol in stockID; a VN30 one goes to the queue. */
    private BackEnd.Reply post(BackEnd.Request request, Kind kind) {
        Account account = request.account();
        backEnd.requireRole(account, expert(kind), BackEnd.SUPER_ADMIN);
        String symbol = request.string("stockID").trim().toUpperCase(Locale.ROOT);
        if (kind == Kind.FTPLUS ? !symbol.startsWith("VN30F") : quote(symbol) == null) {
            throw BackEnd.fail(400, "unknown " + (kind == Kind.FTPLUS ? "contract " : "stock ") + symbol);
        }
        Signal s = new Signal(kind, String.valueOf(++lastId), account.id, symbol);
        fill(s, request);
        s.issued = s.done = backEnd.now();
        if (kind == Kind.VN30) {
            s.publishAt = nextOpen(s.issued);
        }
        signals.add(s);
        return BackEnd.Reply.json(Map.of("id", s.id));
    }

    /** New prices for the caller's signal whose id comes under stockID; its status stays. */
    private BackEnd.Reply edit(BackEnd.Request request, Kind kind) {
        fill(own(request, kind, request.string("stockID")), request);
        return BackEnd.Reply.ok();
    }

    /** The prices each form sends: buy range, then T60's sell range or three targets (priceSell1..3). */
    private static void fill(Signal s, BackEnd.Request request) {
        if (s.kind == Kind.FTPLUS) {
            long type = request.number("type");
            if (type != 0 && type != 1) {
                throw BackEnd.fail(400, "type is 0 (Long) or 1 (Short)");
            }
            s.type = (int) type;
        } else {
            s.buyLow = price(request, "priceBuyLow");
            s.buyHigh = price(request, "priceBuyHigh");
        }
        if (s.kind != Kind.VN30) {
            s.buy = price(request, "priceBuy");
        } else if (request.json().get("priceBuy") != null) {
            // the VN30 forms send a buy price only when they have one; publishing sets it otherwise
            s.buy = price(request, "priceBuy");
        }
        if (s.kind == Kind.TPLUS) {
            s.sellLow = price(request, "priceSellLow");
            s.sell = price(request, "priceSell");
            s.sellHigh = price(request, "priceSellHigh");
        } else {
            s.target1 = price(request, "priceSell1");
            s.target2 = price(request, "priceSell2");
            s.target3 = price(request, "priceSell3");
        }
    }

    /** A VN30 signal still in the caller's queue. */
    private BackEnd.Reply deleteQueued(BackEnd.Request request) {
        Signal s = own(request, Kind.VN30, request.string("id"));
        if (s.publishAt == null) {
            throw BackEnd.fail(400, "a published signal is closed, not deleted");
        }
        signals.remove(s);
        return BackEnd.Reply.ok();
    }

    // ---------------------------------------------------------------- status changes

    /** T60: status 1 (profit taken) or 2 (loss cut) at the price sent as atprice. */
    private BackEnd.Reply tplusStatus(BackEnd.Request request) {
        Signal s = own(request, Kind.TPLUS, request.string("id"));
        long status = request.number("status");
        if (status != 1 && status != 2) {
            throw BackEnd.fail(400, "status is 1 or 2");
        }
        s.status = (int) status;
        s.sell = request.json().get("atprice") == null ? quote(s.symbol).price : price(request, "atprice");
        s.done = backEnd.now();
        return BackEnd.Reply.ok();
    }

    /** T365, FT+, VN30: the targets reached, as bits added to targetDone (bit 8 closes). */
    private BackEnd.Reply targets(BackEnd.Request request, Kind kind) {
        Signal s = own(request, kind, request.string("id"));
        long bits = request.number("status");
        if (bits < 0 || bits > 15) {
            throw BackEnd.fail(400, "status is a mask of 1, 2, 4 and 8");
        }
        mark(s, (int) bits);
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply close(BackEnd.Request request, Kind kind) {
        mark(own(request, kind, request.string("id")), CLOSED);
        return BackEnd.Reply.ok();
    }

    private void mark(Signal s, int bits) {
        if ((bits & CLOSED) != 0 && (s.targetDone & CLOSED) == 0) {
            s.sellPrice = quote(s.symbol).price;
        }
        s.targetDone |= bits;
        s.done = backEnd.now();
    }

    // ---------------------------------------------------------------- helpers

    private static String expert(Kind kind) {
        return kind == Kind.TPLUS ? EXPERT2 : EXPERT3;
    }

    /** The signal of this kind and id, posted by the caller (any expert's for a SuperAdmin); 404 or 403. */
    private Signal own(BackEnd.Request request, Kind kind, String id) {
        Account account = request.account();
        backEnd.requireRole(account, expert(kind), BackEnd.SUPER_ADMIN);
        publishDue();
        for (Signal s : signals) {
            if (s.kind == kind && s.id.equals(id)) {
                if (!s.ownerId.equals(account.id) && !backEnd.hasRole(account, BackEnd.SUPER_ADMIN)) {
                    throw BackEnd.fail(403, "another expert's signal");
                }
                return s;
            }
        }
        throw BackEnd.fail(404, "no such signal");
    }

    /** The held quote; a futures contract without its own quote (the app's are from 2018) follows the VN30 index. */
    private Quotes.Quote quote(String symbol) {
        Quotes.Quote q = backEnd.quotes.get(symbol);
        if (q == null && symbol.startsWith("VN30F")) {
            for (Quotes.Quote contract : backEnd.quotes.futures()) {
                if (contract.symbol.equals(symbol)) {
                    return contract;
                }
            }
            return backEnd.quotes.get("VN30");
        }
        return q;
    }

    /**
     * Publishes the queued VN30 signals whose session has opened; they are issued at that time, and
     * one without a buy price is bought at the middle of its buy zone.
     */
    private void publishDue() {
        LocalDateTime now = backEnd.now();
        for (Signal s : signals) {
            if (s.publishAt != null && !s.publishAt.isAfter(now)) {
                s.issued = s.done = s.publishAt;
                s.publishAt = null;
                if (s.buy <= 0) {
                    s.buy = (s.buyLow + s.buyHigh) / 2;
                }
            }
        }
    }

    private static LocalDateTime nextOpen(LocalDateTime time) {
        LocalDateTime open = time.toLocalDate().atTime(9, 0);
        if (!open.isAfter(time)) {
            open = open.plusDays(1);
        }
        while (open.getDayOfWeek() == DayOfWeek.SATURDAY || open.getDayOfWeek() == DayOfWeek.SUNDAY) {
            open = open.plusDays(1);
        }
        return open;
    }

    /** A price field of the body (a number or numeric text); 400 otherwise. */
    private static double price(BackEnd.Request request, String key) {
        Object v = request.json().get(key);
        try {
            if (v instanceof Number) {
                return ((Number) v).doubleValue();
            }
            if (v instanceof String) {
                return Double.parseDouble(((String) v).trim());
            }
        } catch (NumberFormatException ignored) {
            // falls through to the 400 below
        }
        throw BackEnd.fail(400, "missing price field " + key);
    }
}
