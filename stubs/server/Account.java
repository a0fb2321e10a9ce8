// Part of the stand-in for the app's back end (used by tests and local runs; not shipped in the app).
package server;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One account, kept in memory by BackEnd. Which roles are in force now is computed by
 * BackEnd.hasRole / BackEnd.rolesString, which look at the end dates held here.
 */
public final class Account {
    public final String id;
    /** The sign-in name: the phone number, or the e-mail when there is no phone. */
    public String login;
    /** Display name (the register form's UserName; the token reply's fullName). */
    public String name;
    public String email;
    public String phone;
    public String password;
    /** Role name to end date; a null end date means no end. "Guest" is always the first entry. */
    public final Map<String, LocalDateTime> roles = new LinkedHashMap<>();
    public String selfIntro = "";
    /** Base64 of the picture, or "". */
    public String avatar = "";
    public final LocalDateTime joined;
    public boolean demo;

    public Account(String id, String login, String name, String email, String phone, String password,
                   LocalDateTime joined) {
        this.id = id;
        this.login = login;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.password = password;
        this.joined = joined;
        roles.put(BackEnd.GUEST, null);
    }

    /** True when the text is this account's login, phone number or e-mail (e-mail in any case). */
    public boolean knownAs(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        return text.equals(login) || text.equals(phone) || text.equalsIgnoreCase(email);
    }
}
