// Part of the stand-in for the app's back end (used by tests and local runs; not shipped in the app).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Receiver groups, sending notifications and the signed-in account's notifications.
 * Groups are administrators' only; sending is for the staff (administrators and the experts, whose
 * forms announce their new items). A message is kept for every account that its tag expression
 * ("vip || customer || 0901234567") reaches: by login, by the account's package tag (supervip,
 * vip, customer, guest, as the app registers it) or by a push topic, which every device registers.
 */
public final class NotificationApi {
    /** The push topics' tags (MainActivity.NOTIFICATION_TOPIC_TAGS), on for every device at first. */
    private static final Set<String> TOPICS = Set.of("marketoverview", "analysis", "discuss", "system",
            "vipcorner", "smartt30", "smartt365", "SmartFTPlus", "smartvn30");

    private static final class Group {
        final String id;
        String name;
        final Set<String> users = new LinkedHashSet<>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Note {
        final Map<String, Object> json = new LinkedHashMap<>();
        final Set<String> accountIds = new LinkedHashSet<>();
    }

    private final BackEnd backEnd;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private int lastId;

    private NotificationApi(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    public static void install(BackEnd backEnd) {
        NotificationApi api = new NotificationApi(backEnd);
        backEnd.route("GET", "/api/Market/getreceivergroup", api::groups);
        backEnd.route("POST", "/api/Market/addreceivergroup", api::addGroup);
        backEnd.route("POST", "/api/Market/renamereceivergroup", api::renameGroup);
        backEnd.route("POST", "/api/Market/deletereceivergroup", api::deleteGroup);
        backEnd.route("POST", "/api/Market/addtoreceivergroup", api::addToGroup);
        backEnd.route("POST", "/api/Market/removefromreceivergroup", api::removeFromGroup);
        backEnd.route("POST", "/api/Market/postnotification", api::post);
        backEnd.route("GET", "/api/Market/notifications", api::notifications);
    }

    private void requireAdmin(BackEnd.Request request) {
        backEnd.requireRole(request.account(), BackEnd.ADMIN, BackEnd.SUPER_ADMIN);
    }

    private static String name(BackEnd.Request request, String key) {
        String name = request.string(key).trim();
        if (name.isEmpty()) {
            throw BackEnd.fail(400, "the name is empty");
        }
        return name;
    }

    /** The group the body's id names; 404 when there is none. */
    private Group group(BackEnd.Request request) {
        requireAdmin(request);
        Group group = groups.get(request.string("id"));
        if (group == null) {
            throw BackEnd.fail(404, "no such group");
        }
        return group;
    }

    private BackEnd.Reply groups(BackEnd.Request request) {
        requireAdmin(request);
        List<Object> rows = new ArrayList<>();
        for (Group g : groups.values()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", g.id);
            row.put("name", g.name);
            row.put("users", String.join(",", g.users));
            rows.add(row);
        }
        return BackEnd.Reply.json(rows);
    }

    /** The new group's name comes under "id". */
    private BackEnd.Reply addGroup(BackEnd.Request request) {
        requireAdmin(request);
        Group group = new Group(String.valueOf(++lastId), name(request, "id"));
        groups.put(group.id, group);
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply renameGroup(BackEnd.Request request) {
        group(request).name = name(request, "name");
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply deleteGroup(BackEnd.Request request) {
        groups.remove(group(request).id);
        return BackEnd.Reply.ok();
    }

    /** "name" is the user's login (the user list's userName). */
    private BackEnd.Reply addToGroup(BackEnd.Request request) {
        Group group = group(request);
        Account account = backEnd.findAccount(request.string("name").trim());
        if (account == null) {
            throw BackEnd.fail(404, "no such user");
        }
        group.users.add(account.login);
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply removeFromGroup(BackEnd.Request request) {
        Group group = group(request);
        if (!group.users.remove(request.string("name").trim())) {
            throw BackEnd.fail(404, "not in the group");
        }
        return BackEnd.Reply.ok();
    }

    /** The message comes under "id", the tag expression under "name". */
    private BackEnd.Reply post(BackEnd.Request request) {
        backEnd.requireRole(request.account(), BackEnd.ADMIN, BackEnd.SUPER_ADMIN, "Expert1", "Expert2", "Expert3");
        String message = request.string("id");
        String[] tags = request.string("name").split("\\|\\|");
        Note note = new Note();
        for (Account a : backEnd.accounts()) {
            for (String tag : tags) {
                String t = tag.trim();
                if (a.knownAs(t) || TOPICS.contains(t) || t.equals(packageTag(a))) {
                    note.accountIds.add(a.id);
                    break;
                }
            }
        }
        note.json.put("id", String.valueOf(notes.size() + 1));
        note.json.put("content", message);
        note.json.put("date", BackEnd.formatDate(backEnd.now()));
        notes.add(note);
        return BackEnd.Reply.ok();
    }

    private String packageTag(Account account) {
        String paid = backEnd.paidRole(account);
        return paid == null ? "guest" : paid.equals(BackEnd.USER) ? "customer" : paid.toLowerCase(Locale.ROOT);
    }

    /** The signed-in account's notifications, newest first. */
    private BackEnd.Reply notifications(BackEnd.Request request) {
        String id = request.account().id;
        List<Object> rows = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            if (notes.get(i).accountIds.contains(id)) {
                rows.add(notes.get(i).json);
            }
        }
        return BackEnd.Reply.json(rows);
    }
}
