// Part of the stand-in for the app's back end (used by tests and local runs; not shipped in the app).
package server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Articles: market overview, analysis, VIP corner and discussion posts; readers' discussion
 * posts and comments wait for a moderator (Expert1 or an administrator), likes count once per account.
 */
public final class ArticleApi {
    static final int OVERVIEW = 0, ANALYSIS = 1, VIP_CORNER = 2, DISCUSSION = 3;
    /** States of a discussion post or a comment; the other article types are approved when written. */
    static final int PENDING = 0, APPROVED = 1, DENIED = 2, BANNED = 3;
    private static final String[] LISTS = {"overviews", "analyses", "vipnewss", "discussnewss"};
    private static final String[] DETAILS = {"overview", "analysis", "vipnews", "discussnews"};
    private static final String[] SEARCHES = {"searchoverviews", "searchanalyses", "searchvipnews", "searchdiscussnews"};
    private static final String[] POSTS = {"postoverview", "postanalysis", "postvipnews", "postdiscussnews"};
    private static final String[] UPDATES = {"updateoverview", "updateanalysis", "updatevipnews", "updatediscussnews"};
    private static final String[] WRITERS = {"Expert1", BackEnd.ADMIN, BackEnd.SUPER_ADMIN};
    private static final String[] VIP_READERS = {BackEnd.VIP, BackEnd.SUPER_VIP, "Expert1", "Expert2", "Expert3",
            BackEnd.ADMIN, BackEnd.SUPER_ADMIN};
    private static final int RELATED = 5;

    private static final class Article {
        String id, html, thumbnail, title, tags, source;
        int type, status, pin;
        LocalDateTime date;
        Account author;
        final List<String> likes = new ArrayList<>();
    }

    private static final class Comment {
        String id, discussId, replyCommentId, content;
        int status;
        LocalDateTime date;
        Account author;
    }

    private final BackEnd backEnd;
    private final List<Article> articles = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private int lastId;

    private ArticleApi(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    public static void install(BackEnd backEnd) {
        ArticleApi api = new ArticleApi(backEnd);
        for (int t = OVERVIEW; t <= DISCUSSION; t++) {
            final int type = t;
            backEnd.route("GET", "/api/Market/" + LISTS[t], r -> api.list(r, type));
            backEnd.route("POST", "/api/Market/" + SEARCHES[t], r -> api.search(r, type));
            backEnd.route("POST", "/api/Market/" + DETAILS[t], r -> api.detail(r, type));
            backEnd.route("POST", "/api/Market/" + POSTS[t], r -> api.create(r, type, APPROVED));
            backEnd.route("POST", "/api/Market/" + UPDATES[t], r -> api.update(r, type));
        }
        backEnd.route("POST", "/api/Market/postapprovediscussnews", r -> api.create(r, DISCUSSION, PENDING));
        backEnd.route("GET", "/api/Market/approvediscussnewss", api::pendingPosts);
        backEnd.route("POST", "/api/Market/updatediscussapprovestatus", api::setPostStatus);
        backEnd.route("POST", "/api/Market/postcomment", api::postComment);
        backEnd.route("GET", "/api/Market/getneedapprovecomments", api::pendingComments);
        backEnd.route("POST", "/api/Market/updatecommentapprovestatus", api::setCommentStatus);
        backEnd.route("POST", "/api/Market/postlike", api::like);
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private boolean isModerator(Account account) {
        for (String role : WRITERS) {
            if (backEnd.hasRole(account, role)) {
                return true;
            }
        }
        return false;
    }

    /** The VIP corner needs a VIP or SuperVIP package in force, or a staff role: 403 otherwise. */
    private void checkRead(Account account, int type) {
        if (type == VIP_CORNER) {
            backEnd.requireRole(account, VIP_READERS);
        }
    }

    /** Approved articles of the type, pinned first, then the newest first. */
    private List<Article> published(int type) {
        List<Article> list = new ArrayList<>();
        for (Article a : articles) {
            if (a.type == type && a.status == APPROVED) {
                list.add(a);
            }
        }
        Collections.reverse(list);
        list.sort(Comparator.comparingInt((Article a) -> -a.pin));
        return list;
    }

    private static List<Object> rows(List<Article> list) {
        List<Object> rows = new ArrayList<>();
        for (Article a : list) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", a.id);
            row.put("date", BackEnd.formatDate(a.date));
            row.put("content", a.thumbnail);
            row.put("title", a.title);
            row.put("source", a.source);
            row.put("tags", a.tags);
            row.put("pinOnTop", a.pin);
            rows.add(row);
        }
        return rows;
    }

    private BackEnd.Reply list(BackEnd.Request request, int type) {
        checkRead(request.account(), type);
        return BackEnd.Reply.json(rows(published(type)));
    }

    /** Body {"id": text}: the approved articles whose title, tags or body text (markup left out) hold it, in any case. */
    private BackEnd.Reply search(BackEnd.Request request, int type) {
        checkRead(request.account(), type);
        String text = request.string("id").trim().toLowerCase(Locale.ROOT);
        List<Article> found = new ArrayList<>();
        for (Article a : published(type)) {
            String body = a.html.replaceAll("<[^>]*>", " ");
            if ((a.title + "\n" + a.tags + "\n" + body).toLowerCase(Locale.ROOT).contains(text)) {
                found.add(a);
            }
        }
        return BackEnd.Reply.json(rows(found));
    }

    /** An article of the type that the caller may see: not yet approved ones only by moderators and the author. */
    private Article find(Account account, String id, int type) {
        for (Article a : articles) {
            if (a.id.equals(id) && a.type == type
                    && (a.status == APPROVED || a.author == account || isModerator(account))) {
                return a;
            }
        }
        throw BackEnd.fail(404, "no such article");
    }

    private static List<String> tagWords(String tags) {
        List<String> words = new ArrayList<>();
        for (String w : tags.toLowerCase(Locale.ROOT).split("[,;\\s]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    /** Body {"id"}: the article, its approved comments and likes (discussions) and articles sharing a tag. */
    private BackEnd.Reply detail(BackEnd.Request request, int type) {
        Account account = request.account();
        checkRead(account, type);
        Article article = find(account, request.string("id"), type);
        List<Object> related = new ArrayList<>();
        List<String> words = tagWords(article.tags);
        for (Article a : published(type)) {
            if (a != article && related.size() < RELATED && !Collections.disjoint(words, tagWords(a.tags))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", a.id);
                row.put("title", a.title);
                row.put("source", a.source);
                row.put("date", BackEnd.formatDate(a.date));
                row.put("content", a.thumbnail);
                related.add(row);
            }
        }
        List<Object> shown = new ArrayList<>();
        for (Comment c : comments) {
            if (c.discussId.equals(article.id) && c.status == APPROVED) {
                shown.add(commentRow(c));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", article.id);
        reply.put("title", article.title);
        reply.put("tags", article.tags);
        reply.put("source", article.source);
        reply.put("date", BackEnd.formatDate(article.date));
        reply.put("content", article.html);
        reply.put("thumbnails", related);
        if (type == DISCUSSION) {
            reply.put("comments", shown);
            reply.put("outline", String.join(",", article.likes));
        }
        return BackEnd.Reply.json(reply);
    }

    /** Fills an article from {"html", "title", "tags", "source", "pin", "htmlThumbnail"}. */
    private static void fill(Article a, BackEnd.Request request) {
        String title = request.string("title").trim();
        String html = request.string("html");
        if (title.isEmpty() || html.trim().isEmpty()) {
            throw BackEnd.fail(400, "a title and a body are needed");
        }
        a.title = title;
        a.html = html;
        a.tags = request.optString("tags", "").trim();
        a.source = request.optString("source", "").trim();
        a.pin = request.number("pin") != 0 ? 1 : 0;
        a.thumbnail = request.optString("htmlThumbnail", "");
    }

    /** Experts (Expert1) and administrators publish; any account may send a discussion post for approval. */
    private BackEnd.Reply create(BackEnd.Request request, int type, int status) {
        Account account = request.account();
        if (status == APPROVED) {
            backEnd.requireRole(account, WRITERS);
        }
        Article a = new Article();
        fill(a, request);
        a.id = nextId();
        a.type = type;
        a.status = status;
        a.date = backEnd.now();
        a.author = account;
        articles.add(a);
        return BackEnd.Reply.json(Map.of("id", a.id));
    }

    private BackEnd.Reply update(BackEnd.Request request, int type) {
        Account account = request.account();
        backEnd.requireRole(account, WRITERS);
        fill(find(account, request.string("id"), type), request);
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply pendingPosts(BackEnd.Request request) {
        backEnd.requireRole(request.account(), WRITERS);
        List<Article> list = new ArrayList<>();
        for (Article a : articles) {
            if (a.type == DISCUSSION && a.status == PENDING) {
                list.add(a);
            }
        }
        return BackEnd.Reply.json(rows(list));
    }

    /** Body {"id", "name": 1 approve, 2 deny, 3 ban}. */
    private BackEnd.Reply setPostStatus(BackEnd.Request request) {
        Account account = request.account();
        backEnd.requireRole(account, WRITERS);
        Article a = find(account, request.string("id"), DISCUSSION);
        int status = (int) request.number("name");
        if (status != APPROVED && status != DENIED && status != BANNED) {
            throw BackEnd.fail(400, "name must be 1, 2 or 3");
        }
        a.status = status;
        return BackEnd.Reply.ok();
    }

    private Map<String, Object> commentRow(Comment c) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("discussId", c.discussId);
        row.put("id", c.id);
        row.put("date", BackEnd.formatDate(c.date));
        row.put("userId", c.author.name == null ? "" : c.author.name);
        row.put("content", c.content);
        row.put("replyCommentId", c.replyCommentId);
        row.put("status", c.status);
        return row;
    }

    /** Body {"discussId", "comment", "replyCommentId": "" or a comment of the same post}; waits for approval. */
    private BackEnd.Reply postComment(BackEnd.Request request) {
        Account account = request.account();
        Article post = find(account, request.string("discussId"), DISCUSSION);
        String text = request.string("comment").trim();
        String reply = request.optString("replyCommentId", "");
        if (text.isEmpty()) {
            throw BackEnd.fail(400, "the comment is empty");
        }
        if (!reply.isEmpty() && comments.stream().noneMatch(c -> c.id.equals(reply) && c.discussId.equals(post.id))) {
            throw BackEnd.fail(400, "no such comment to reply to");
        }
        Comment c = new Comment();
        c.id = nextId();
        c.discussId = post.id;
        c.replyCommentId = reply;
        c.content = text;
        c.status = PENDING;
        c.date = backEnd.now();
        c.author = account;
        comments.add(c);
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply pendingComments(BackEnd.Request request) {
        backEnd.requireRole(request.account(), WRITERS);
        List<Object> rows = new ArrayList<>();
        for (Comment c : comments) {
            if (c.status == PENDING) {
                rows.add(commentRow(c));
            }
        }
        return BackEnd.Reply.json(rows);
    }

    /** Body {"id", "name": 1 allow, 2 reject}. */
    private BackEnd.Reply setCommentStatus(BackEnd.Request request) {
        backEnd.requireRole(request.account(), WRITERS);
        String id = request.string("id");
        int status = (int) request.number("name");
        if (!Arrays.asList(APPROVED, DENIED).contains(status)) {
            throw BackEnd.fail(400, "name must be 1 or 2");
        }
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                c.status = status;
                return BackEnd.Reply.ok();
            }
        }
        throw BackEnd.fail(404, "no such comment");
    }

    /** Body {"id"}: adds the caller's login to the post's likes, once. */
    private BackEnd.Reply like(BackEnd.Request request) {
        Account account = request.account();
        Article post = find(account, request.string("id"), DISCUSSION);
        if (!post.likes.contains(account.login)) {
            post.likes.add(account.login);
        }
        return BackEnd.Reply.ok();
    }
}
