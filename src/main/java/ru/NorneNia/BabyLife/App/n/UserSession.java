/*
 * Holds the signed-in user's token, id and right ids, plus a set of permission strings, in one
 * static instance created lazily. setSession fills it from a server token DTO and logs the rights
 * with the token masked, and clearSession blanks the user fields. getToken and getPermissions
 * return null before any instance exists. addRight, getUserId and hasRight need setSession or
 * addPermission to have run first.
 */
package ru.NorneNia.BabyLife.App.n;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.serverdto.DtoUserToken;

/** Синглтон для хранения сессии пользователя */
public class UserSession {
    private static UserSession instance;
    private String token;
    private Long userId;
    private Set<Long> rights = new HashSet<>();
    private Set<String> permissions = new HashSet<>();

    private UserSession() {} // Приватный конструктор

    public static List<String> getPermissions() {
        // Returns a copy, so callers that change the list leave the session untouched.
        return instance == null ? null : new ArrayList<>(instance.permissions);
    }

    public static void addRight(final long right) {
        instance.rights.add(right);
    }

    public static void addPermission(final String permission) {
        if (instance == null) { instance = new UserSession(); }

        instance.permissions.add(permission);
    }

    public static void setSession(DtoUserToken userToken) {
        if (instance == null) { instance = new UserSession(); }

        instance.userId = userToken.getId();
        instance.token = userToken.getToken();
        // Copies the DTO's rights, so later changes to that collection do not reach the session;
        // any rights added earlier through addRight are replaced.
        instance.rights = new HashSet<>(userToken.getRights());

        // Only whether a token exists is logged, never its value.
        ErrorReporter.writeDailyLog("/log/forum_%1$s.log",
                "token = " + (instance.token == null ? "null" : "***"));
        ErrorReporter.writeDailyLog("/log/forum_%1$s.log",
                "rights = " + instance.rights);
    }

    /** Forgets the signed-in user's token, id and rights; the device's permissions stay. */
    public static void clearSession() {
        if (instance == null) { return; }

        instance.userId = null;
        instance.token = null;
        instance.rights = new HashSet<>();
    }

    public static Long getUserId() { return instance.userId; }

    public static boolean hasRight(final long right) {
        return instance.rights.contains(right);
    }

    public static String getToken() {
        return instance == null ? null : instance.token;
    }
}
