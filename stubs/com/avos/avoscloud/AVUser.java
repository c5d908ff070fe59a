/*
 * A small in-process stand-in for the AVOSCloud SDK: users, their session and their follows.
 */
package com.avos.avoscloud;

import java.util.List;
import java.util.Map;

/**
 * A user, stored under the class "_User". Usernames and emails are unique; the user who signs up
 * or logs in becomes the current one.
 */
public class AVUser extends AVObject {

    private static AVUser currentUser;

    public AVUser() {
        super(Store.USER_CLASS);
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    /**
     * Saves a new user. Codes: 200 no username, 201 no password, 202 username taken, 203 email
     * taken.
     */
    public void signUpInBackground(final SignUpCallback callback) {
        final AVException error;
        synchronized (Store.class) {
            String username = getUsername();
            String password = getString("password");
            if (username == null || username.isEmpty()) {
                error = new AVException(200, "Username is missing or empty");
            } else if (password == null || password.isEmpty()) {
                error = new AVException(201, "Password is missing or empty");
            } else if (Store.first(Store.USER_CLASS, "username", username) != null) {
                error = new AVException(202, "Username has already been taken");
            } else if (Store.first(Store.USER_CLASS, "email", getEmail()) != null) {
                error = new AVException(203, "Email has already been taken");
            } else {
                error = null;
                save();
                currentUser = this;
            }
        }
        Store.post(() -> callback.done(error));
    }

    /** Logs in by username. Codes: 211 no such user, 210 wrong password. */
    public static void logInInBackground(String username, String password,
            final LogInCallback<AVUser> callback) {
        final AVException error;
        AVUser user = null;
        synchronized (Store.class) {
            Map<String, Object> record = Store.first(Store.USER_CLASS, "username", username);
            if (record == null) {
                error = new AVException(211, "Could not find user");
            } else if (password == null || !password.equals(record.get("password"))) {
                error = new AVException(210, "The username and password mismatch");
            } else {
                error = null;
                user = (AVUser) Store.fresh(record);
                currentUser = user;
            }
        }
        final AVUser loggedIn = user;
        Store.post(() -> callback.done(loggedIn, error));
    }

    public static AVUser getCurrentUser() {
        // Null at every process start in this stub, since nothing is read back from disk as the
        // AVOSCloud SDK does.
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
    }

    /** Makes the user the current one; there is no disk to save the session to. */
    public static void changeCurrentUser(AVUser newUser, boolean save) {
        // The save flag is ignored, so the session ends with the process; the AVOSCloud SDK writes
        // it to disk when save is true.
        currentUser = newUser;
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<>(Store.USER_CLASS);
    }

    /** Makes this user follow another. Code 137 when it already does. */
    public void followInBackground(String userObjectId, final FollowCallback callback) {
        final AVException error = Store.follow(getObjectId(), userObjectId, true);
        Store.post(() -> callback.done(null, error));
    }

    public void unfollowInBackground(String userObjectId, final FollowCallback callback) {
        final AVException error = Store.follow(getObjectId(), userObjectId, false);
        Store.post(() -> callback.done(null, error));
    }

    /** A query over the users who follow the given user. */
    public static <T extends AVUser> AVQuery<T> followerQuery(final String userObjectId,
            Class<T> clazz) {
        // clazz is ignored and results are built as plain AVUser objects, while the AVOSCloud SDK
        // builds them as clazz.
        return new AVQuery<T>(Store.USER_CLASS) {
            @Override
            List<String> restrictTo() {
                return Store.follows(userObjectId, true);
            }
        };
    }

    /** A query over the users the given user follows. */
    public static <T extends AVUser> AVQuery<T> followeeQuery(final String userObjectId,
            Class<T> clazz) {
        return new AVQuery<T>(Store.USER_CLASS) {
            @Override
            List<String> restrictTo() {
                return Store.follows(userObjectId, false);
            }
        };
    }
}
