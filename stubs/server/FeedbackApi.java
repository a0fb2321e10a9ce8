// Part of the stand-in for the app's back end (used by tests and local runs; not shipped in the app).
package server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Customer feedback: a signed-in user sends it, an administrator reads it. */
public final class FeedbackApi {
    private final BackEnd backEnd;
    private final List<Feedback> feedbacks = new ArrayList<>();

    private static final class Feedback {
        final String id = UUID.randomUUID().toString();
        final Account sender;
        final String content;
        final LocalDateTime date;

        Feedback(Account sender, String content, LocalDateTime date) {
            this.sender = sender;
            this.content = content;
            this.date = date;
        }
    }

    private FeedbackApi(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    public static void install(BackEnd backEnd) {
        FeedbackApi api = new FeedbackApi(backEnd);
        backEnd.route("POST", "/api/Market/sendfeedback", api::send);
        backEnd.route("GET", "/api/Market/customerfeedbacks", api::list);
    }

    /** Body {"id": text}; records it with its sender and the time. */
    private BackEnd.Reply send(BackEnd.Request request) {
        String content = request.string("id");
        if (content.trim().isEmpty()) {
            throw BackEnd.fail(400, "the feedback is empty");
        }
        feedbacks.add(new Feedback(request.account(), content, backEnd.now()));
        return BackEnd.Reply.ok();
    }

    /** Every feedback with its sender's details as they are now; administrators only. */
    private BackEnd.Reply list(BackEnd.Request request) {
        if (!backEnd.isAdmin(request.account())) {
            throw BackEnd.fail(403, "administrators only");
        }
        List<Object> rows = new ArrayList<>();
        for (Feedback f : feedbacks) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", f.id);
            row.put("date", BackEnd.formatDate(f.date));
            row.put("fullName", text(f.sender.name));
            row.put("roles", backEnd.rolesString(f.sender));
            row.put("phoneNumber", text(f.sender.phone));
            row.put("email", text(f.sender.email));
            row.put("content", f.content);
            row.put("ownerId", f.sender.id);
            rows.add(row);
        }
        return BackEnd.Reply.json(rows);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
