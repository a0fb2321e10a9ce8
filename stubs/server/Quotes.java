// Part of the stand-in for the app's back end: the quotes that the price, data and Smart paths serve.
package server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The quotes the server holds, loaded from quotes.csv beside this class and changed through
 * {@link #setPrice}. Prices are in thousand VND. Each change bumps {@link #sequence()}, so the
 * price servers can send what changed after a client's last sequence. The VN30 futures contracts
 * (futures.csv, index points) and the world markets (world.csv) are held apart from the stocks.
 */
public final class Quotes {
    /** One stock's (or index's) quote. */
    public static final class Quote {
        public final String symbol;
        public final String market;
        public final String name;
        public final double reference;
        public double price;
        public long volume;
        /** The sequence of this quote's last change. */
        public long changed;
        /** The day's high and low, the last trade's volume and the value traded today (VND). */
        public double high, low, value;
        public long lastVolume;
        /** Foreign investors' volume bought and sold today. */
        public long foreignBuy, foreignSell;
        /** Volumes waiting at the three best bids ({@link #bid}) and asks ({@link #ask}). */
        public final long[] bidVolumes = new long[3], askVolumes = new long[3];
        /** Futures only: maturity (yyyyMMdd), opening price, open interest and its change today. */
        public String maturity;
        public double open;
        public long openInterest, openInterestChange;

        Quote(String symbol, String market, String name, double reference, double price, long volume) {
            this.symbol = symbol;
            this.market = market;
            this.name = name;
            this.reference = reference;
            this.price = price;
            this.volume = volume;
            this.high = price;
            this.low = price;
            this.open = price;
            this.value = price * 1000 * volume;
        }

        /** The daily band: 7 % on HSX and for futures, 10 % on HNX, 15 % on UPCOM, none for an index. */
        public double band() {
            switch (market) {
                case "HSX": return 0.07;
                case "HNX": return 0.10;
                case "UPCOM": return 0.15;
                case FUTURES: return 0.07;
                default: return 0;
            }
        }

        public double ceiling() {
            return round(reference * (1 + band()));
        }

        public double floor() {
            return round(reference * (1 - band()));
        }

        public double change() {
            return round(price - reference);
        }

        /** The price step: on HSX 0.01 under 10, 0.05 under 50, else 0.1; 0.1 on HNX, UPCOM and futures. */
        public double tick() {
            if (!market.equals("HSX")) {
                return 0.1;
            }
            return price < 10 ? 0.01 : price < 50 ? 0.05 : 0.1;
        }

        /** The i-th best bid (0 = best): i steps under the price; 0 when it would be under the floor. */
        public double bid(int i) {
            double bid = round(price - i * tick());
            return bid >= floor() && bid > 0 ? bid : 0;
        }

        /** The i-th best ask (0 = best): i + 1 steps over the price; 0 when it would be over the ceiling. */
        public double ask(int i) {
            double ask = round(price + (i + 1) * tick());
            return ask <= ceiling() ? ask : 0;
        }

        public long bidVolume(int i) {
            return bid(i) > 0 ? bidVolumes[i] : 0;
        }

        public long askVolume(int i) {
            return ask(i) > 0 ? askVolumes[i] : 0;
        }
    }

    /** One world market's quote (an index, a commodity future, a bond yield or an ETF). */
    public static final class WorldQuote {
        /** 0 indexes, 1 futures, 2 bonds, 3 ETFs. */
        public final int group;
        public final String shortName;
        public final String exchange;
        public final double previous;
        public final boolean realTime;
        public double last;
        /** The time of the last price, as shown. */
        public String lastTime;

        WorldQuote(int group, String shortName, String exchange, double previous, double last, String lastTime, boolean realTime) {
            this.group = group;
            this.shortName = shortName;
            this.exchange = exchange;
            this.previous = previous;
            this.last = last;
            this.lastTime = lastTime;
            this.realTime = realTime;
        }

        public double change() {
            return Math.round((last - previous) * 10000) / 10000.0;
        }
    }

    /** The market of the VN30 futures contracts (futures.csv); they are kept apart from the stocks. */
    public static final String FUTURES = "FUTURES";

    private final Map<String, Quote> quotes = new LinkedHashMap<>();
    private final Map<String, Quote> futures = new LinkedHashMap<>();
    private final List<WorldQuote> world = new ArrayList<>();
    private long sequence;

    public Quotes() {
        for (String[] f : readCsv("quotes.csv")) {
            Quote q = new Quote(f[0], f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]), Long.parseLong(f[5]));
            if (f.length > 9) {
                readBook(q, f, 6);
            }
            quotes.put(q.symbol, q);
        }
        for (String[] f : readCsv("futures.csv")) {
            Quote q = new Quote(f[0], FUTURES, f[0], Double.parseDouble(f[2]), Double.parseDouble(f[4]), Long.parseLong(f[5]));
            q.maturity = f[1];
            q.open = Double.parseDouble(f[3]);
            q.high = Math.max(q.open, q.price);
            q.low = Math.min(q.open, q.price);
            q.openInterest = Long.parseLong(f[6]);
            q.openInterestChange = Long.parseLong(f[7]);
            readBook(q, f, 8);
            futures.put(q.symbol, q);
        }
        for (String[] f : readCsv("world.csv")) {
            world.add(new WorldQuote(Integer.parseInt(f[0]), f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]),
                    f[5], Boolean.parseBoolean(f[6])));
        }
    }

    /** Columns from the first: foreign buy, foreign sell, the three bid volumes and the three ask volumes ("a;b;c"). */
    private static void readBook(Quote q, String[] f, int first) {
        q.foreignBuy = Long.parseLong(f[first]);
        q.foreignSell = Long.parseLong(f[first + 1]);
        String[] bids = f[first + 2].split(";");
        String[] asks = f[first + 3].split(";");
        for (int i = 0; i < 3; i++) {
            q.bidVolumes[i] = Long.parseLong(bids[i]);
            q.askVolumes[i] = Long.parseLong(asks[i]);
        }
    }

    private static List<String[]> readCsv(String name) {
        InputStream in = Quotes.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException(name + " is missing beside server.Quotes");
        }
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                rows.add(line.split(",", -1));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return rows;
    }

    public synchronized Quote get(String symbol) {
        return symbol == null ? null : quotes.get(symbol.toUpperCase());
    }

    /** The quotes of one market (HSX, HNX, UPCOM, INDEX), in file order. */
    public synchronized List<Quote> market(String market) {
        List<Quote> list = new ArrayList<>();
        for (Quote q : quotes.values()) {
            if (q.market.equalsIgnoreCase(market)) {
                list.add(q);
            }
        }
        return list;
    }

    public synchronized List<Quote> all() {
        return new ArrayList<>(quotes.values());
    }

    public synchronized long sequence() {
        return sequence;
    }

    /** The VN30 futures contracts, in file order. */
    public synchronized List<Quote> futures() {
        return new ArrayList<>(futures.values());
    }

    /** The world quotes of one group (0 indexes, 1 futures, 2 bonds, 3 ETFs), in file order. */
    public synchronized List<WorldQuote> world(int group) {
        List<WorldQuote> list = new ArrayList<>();
        for (WorldQuote w : world) {
            if (w.group == group) {
                list.add(w);
            }
        }
        return list;
    }

    /** Moves a world quote's last price and the time shown with it. */
    public synchronized void setWorldPrice(String shortName, double last, String lastTime) {
        for (WorldQuote w : world) {
            if (w.shortName.equalsIgnoreCase(shortName)) {
                w.last = last;
                w.lastTime = lastTime;
                return;
            }
        }
        throw new IllegalArgumentException("no world quote for " + shortName);
    }

    /**
     * Moves a quote's (or a futures contract's) price (a test or the server's own run does this); volume
     * grows by the traded amount, which is also the last trade's volume.
     */
    public synchronized void setPrice(String symbol, double price, long tradedVolume) {
        Quote q = quotes.get(symbol.toUpperCase());
        if (q == null) {
            q = futures.get(symbol.toUpperCase());
        }
        if (q == null) {
            throw new IllegalArgumentException("no quote for " + symbol);
        }
        q.price = price;
        q.volume += tradedVolume;
        q.lastVolume = tradedVolume;
        q.value += price * 1000 * tradedVolume;
        q.high = Math.max(q.high, price);
        q.low = Math.min(q.low, price);
        q.changed = ++sequence;
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
