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
 * price servers can send what changed after a client's last sequence.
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

        Quote(String symbol, String market, String name, double reference, double price, long volume) {
            this.symbol = symbol;
            this.market = market;
            this.name = name;
            this.reference = reference;
            this.price = price;
            this.volume = volume;
        }

        /** The daily band: 7 % on HSX, 10 % on HNX, 15 % on UPCOM, none for an index. */
        public double band() {
            switch (market) {
                case "HSX": return 0.07;
                case "HNX": return 0.10;
                case "UPCOM": return 0.15;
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
    }

    private final Map<String, Quote> quotes = new LinkedHashMap<>();
    private long sequence;

    public Quotes() {
        InputStream in = Quotes.class.getResourceAsStream("quotes.csv");
        if (in == null) {
            throw new IllegalStateException("quotes.csv is missing beside server.Quotes");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(",", -1);
                Quote q = new Quote(f[0], f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]), Long.parseLong(f[5]));
                quotes.put(q.symbol, q);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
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

    /** Moves a quote's price (a test or the server's own run does this); volume grows by the traded amount. */
    public synchronized void setPrice(String symbol, double price, long tradedVolume) {
        Quote q = quotes.get(symbol.toUpperCase());
        if (q == null) {
            throw new IllegalArgumentException("no quote for " + symbol);
        }
        q.price = price;
        q.volume += tradedVolume;
        q.changed = ++sequence;
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
