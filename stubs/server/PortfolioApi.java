// Part of the stand-in for the app's back end (used by tests and local runs; not shipped in the app).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The signed-in account's portfolio folders and their stocks. */
public final class PortfolioApi {
    /** One folder; it belongs to the account that made it. */
    private static final class Folder {
        final String id;
        final String ownerId;
        String name;
        final List<String> stocks = new ArrayList<>();

        Folder(String id, String ownerId, String name) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
        }
    }

    private final BackEnd backEnd;
    /** Every account's folders, in the order they were made. */
    private final List<Folder> folders = new ArrayList<>();
    private long lastId;

    private PortfolioApi(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    public static void install(BackEnd backEnd) {
        PortfolioApi api = new PortfolioApi(backEnd);
        backEnd.route("GET", "/api/Market/getportfolio", api::list);
        backEnd.route("POST", "/api/Market/addportfolio", api::create);
        backEnd.route("POST", "/api/Market/renameportfolio", api::rename);
        backEnd.route("POST", "/api/Market/deleteportfolio", api::delete);
        backEnd.route("POST", "/api/Market/addtoportfolio", api::addStock);
        backEnd.route("POST", "/api/Market/removefromportfolio", api::removeStock);
    }

    /** The caller's folders: id, name, ownerId and the stocks as "AAA,BBB". */
    private BackEnd.Reply list(BackEnd.Request request) {
        String owner = request.account().id;
        List<Map<String, Object>> reply = new ArrayList<>();
        for (Folder folder : folders) {
            if (folder.ownerId.equals(owner)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", folder.id);
                row.put("name", folder.name);
                row.put("ownerId", folder.ownerId);
                row.put("stocks", String.join(",", folder.stocks));
                reply.add(row);
            }
        }
        return BackEnd.Reply.json(reply);
    }

    /** The new folder's name comes under "id". */
    private BackEnd.Reply create(BackEnd.Request request) {
        Account account = request.account();
        String name = freeName(account, request.string("id"), null);
        Folder folder = new Folder(String.valueOf(++lastId), account.id, name);
        folders.add(folder);
        return BackEnd.Reply.json(Map.of("id", folder.id));
    }

    private BackEnd.Reply rename(BackEnd.Request request) {
        Folder folder = folder(request);
        folder.name = freeName(request.account(), request.string("name"), folder);
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply delete(BackEnd.Request request) {
        folders.remove(folder(request));
        return BackEnd.Reply.ok();
    }

    /** Adds a listed stock (not an index) once; adding it again changes nothing. */
    private BackEnd.Reply addStock(BackEnd.Request request) {
        Folder folder = folder(request);
        Quotes.Quote quote = backEnd.quotes.get(request.string("name").trim());
        if (quote == null || "INDEX".equalsIgnoreCase(quote.market)) {
            throw BackEnd.fail(400, "no such stock");
        }
        if (!folder.stocks.contains(quote.symbol)) {
            folder.stocks.add(quote.symbol);
        }
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply removeStock(BackEnd.Request request) {
        Folder folder = folder(request);
        if (!folder.stocks.remove(request.string("name").trim().toUpperCase())) {
            throw BackEnd.fail(404, "the stock is not in the folder");
        }
        return BackEnd.Reply.ok();
    }

    /** The caller's folder named by "id"; 404 for another account's or an unknown one. */
    private Folder folder(BackEnd.Request request) {
        String owner = request.account().id;
        String id = request.string("id");
        for (Folder folder : folders) {
            if (folder.id.equals(id) && folder.ownerId.equals(owner)) {
                return folder;
            }
        }
        throw BackEnd.fail(404, "no such folder");
    }

    /** The name, if it is not empty and no other folder of the account has it; 400 otherwise. */
    private String freeName(Account account, String name, Folder self) {
        if (name.trim().isEmpty()) {
            throw BackEnd.fail(400, "the folder's name is empty");
        }
        for (Folder folder : folders) {
            if (folder != self && folder.ownerId.equals(account.id) && folder.name.equals(name)) {
                throw BackEnd.fail(400, "a folder with this name exists");
            }
        }
        return name;
    }
}
