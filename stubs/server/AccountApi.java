// Part of the stand-in for the app's back end (used by tests and local runs; not shipped in the app).
package server;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/** Sign-in, sign-up and the signed-in account's own settings. */
public final class AccountApi {
    private final BackEnd backEnd;

    private AccountApi(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    public static void install(BackEnd backEnd) {
        AccountApi api = new AccountApi(backEnd);
        backEnd.routeOpen("POST", "/token", api::token);
        backEnd.routeOpen("POST", "/api/Account/Register", api::register);
        backEnd.route("POST", "/api/Account/changePassword", api::changePassword);
        backEnd.route("POST", "/api/Account/setselfintro", api::setSelfIntro);
        backEnd.route("POST", "/api/Account/setavatar", api::setAvatar);
    }

    /** OAuth password grant; the form body comes with a JSON content type, so the header is ignored. */
    private BackEnd.Reply token(BackEnd.Request request) {
        Map<String, String> form = BackEnd.parseForm(request.body.trim());
        if (!"password".equals(form.get("grant_type"))) {
            return oauthError("unsupported_grant_type", "grant_type must be password");
        }
        String login = form.getOrDefault("username", "").trim();
        Account account = backEnd.findAccount(login);
        if (account == null || !account.password.equals(form.get("password"))) {
            return oauthError("invalid_grant", "The user name or password is incorrect.");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("fullName", text(account.name));
        reply.put("access_token", backEnd.issueToken(account));
        reply.put(".roles", backEnd.rolesString(account));
        reply.put("email", text(account.email));
        reply.put("phoneNumber", text(account.phone));
        String paid = backEnd.paidRole(account);
        reply.put("expireddate", BackEnd.formatDate(paid == null ? AdminApi.NEVER : account.roles.get(paid)));
        reply.put("selfIntro", text(account.selfIntro));
        reply.put("avatar", text(account.avatar));
        reply.put("token_type", "bearer");
        return BackEnd.Reply.json(reply);
    }

    private static BackEnd.Reply oauthError(String error, String description) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("error_description", description);
        return BackEnd.Reply.json(400, body);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private BackEnd.Reply register(BackEnd.Request request) {
        String name = request.string("UserName").trim();
        String email = request.string("Email").trim();
        String phone = request.string("PhoneNumber").trim();
        String password = request.string("Password");
        String confirm = request.string("ConfirmPassword");
        if (name.isEmpty() || password.isEmpty() || (email.isEmpty() && phone.isEmpty())) {
            throw BackEnd.fail(400, "name, password and a phone number or e-mail are needed");
        }
        if (!password.equals(confirm)) {
            throw BackEnd.fail(400, "the passwords differ");
        }
        if (backEnd.findAccount(phone) != null || backEnd.findAccount(email) != null) {
            throw BackEnd.fail(400, "an account with this phone number or e-mail exists");
        }
        String login = phone.isEmpty() ? email : phone;
        Account account = backEnd.addAccount(login, name, email, phone, password);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", account.id);
        reply.put("userName", account.login);
        return BackEnd.Reply.json(reply);
    }

    private BackEnd.Reply changePassword(BackEnd.Request request) {
        Account account = request.account();
        String current = request.string("currentPassword");
        String next = request.string("newPassword");
        if (!account.password.equals(current)) {
            throw BackEnd.fail(400, "the current password is wrong");
        }
        if (next.isEmpty()) {
            throw BackEnd.fail(400, "the new password is empty");
        }
        account.password = next;
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply setSelfIntro(BackEnd.Request request) {
        request.account().selfIntro = request.string("id");
        return BackEnd.Reply.ok();
    }

    private BackEnd.Reply setAvatar(BackEnd.Request request) {
        String avatar = request.string("id").trim();
        try {
            Base64.getDecoder().decode(avatar);
        } catch (IllegalArgumentException e) {
            throw BackEnd.fail(400, "the avatar is not Base64");
        }
        request.account().avatar = avatar;
        return BackEnd.Reply.ok();
    }
}
