/*
 * A small in-process stand-in for the AVOSCloud SDK: the storage that takes the place of its cloud.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide storage: the saved objects of each class, relations, follows and file bytes. A
 * record is a map of stored fields that also holds "objectId", "createdAt" and "updatedAt".
 * Everything but the file bytes is guarded by the Store class lock.
 */
final class Store {

    /** Class name of the users. */
    static final String USER_CLASS = "_User";

    /**
     * Every record lives only in this process's memory and is gone when it ends, unlike the
     * AVOSCloud cloud, which keeps saved objects across runs and devices.
     */
    private static final Map<String, List<Map<String, Object>>> CLASSES = new HashMap<>();
    private static final Map<String, Map<String, Object>> BY_ID = new HashMap<>();
    private static final Map<String, String> CLASS_OF = new HashMap<>();
    /** "ownerId/key" to the objectIds in that relation, in the order they were added. */
    private static final Map<String, LinkedHashSet<String>> RELATIONS = new HashMap<>();
    /** Follows as {followerId, followeeId}, oldest first. */
    private static final List<String[]> FOLLOWS = new ArrayList<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static long lastTime;

    private Store() {
    }

    /** Runs a callback on the main thread's Looper, never inside the calling method. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** A new random id of 24 hex digits. */
    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** The current time, always later than the time it gave before, so orders never tie. */
    static synchronized Date tick() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new Date(lastTime);
    }

    /** The records of a class, oldest first (a live list). */
    static synchronized List<Map<String, Object>> records(String className) {
        List<Map<String, Object>> list = CLASSES.get(className);
        if (list == null) {
            list = new ArrayList<>();
            CLASSES.put(className, list);
        }
        return list;
    }

    static synchronized Map<String, Object> byId(String objectId) {
        return BY_ID.get(objectId);
    }

    /** Adds an empty record for a new object. */
    static synchronized Map<String, Object> create(String className, String objectId, Date now) {
        Map<String, Object> record = new HashMap<>();
        record.put("objectId", objectId);
        record.put("createdAt", now);
        record.put("updatedAt", now);
        records(className).add(record);
        BY_ID.put(objectId, record);
        CLASS_OF.put(objectId, className);
        return record;
    }

    /** The first record of a class whose field equals the value, or null. */
    static synchronized Map<String, Object> first(String className, String key, Object value) {
        for (Map<String, Object> record : records(className)) {
            if (value != null && value.equals(record.get(key))) {
                return record;
            }
        }
        return null;
    }

    /** A new object holding a record's fields (all but the password). */
    static synchronized AVObject fresh(Map<String, Object> record) {
        return fresh(record, 0);
    }

    private static AVObject fresh(Map<String, Object> record, int depth) {
        String id = (String) record.get("objectId");
        AVObject object = newObject(CLASS_OF.get(id));
        object.objectId = id;
        object.createdAt = new Date(((Date) record.get("createdAt")).getTime());
        object.updatedAt = new Date(((Date) record.get("updatedAt")).getTime());
        for (Map.Entry<String, Object> field : record.entrySet()) {
            String key = field.getKey();
            if (!key.equals("objectId") && !key.equals("createdAt") && !key.equals("updatedAt")
                    && !key.equals("password")) {
                object.fields.put(key, fromStored(field.getValue(), depth));
            }
        }
        return object;
    }

    private static AVObject newObject(String className) {
        // Every class other than the users comes back as a plain AVObject, while the AVOSCloud SDK
        // builds a subclass when one is registered for the class name.
        return USER_CLASS.equals(className) ? new AVUser() : new AVObject(className);
    }

    /** What a field keeps: objects and files as copies of their own, other values as they are. */
    static Object toStored(Object value) {
        if (value instanceof AVFile) {
            return ((AVFile) value).copy();
        }
        if (value instanceof AVObject) {
            AVObject from = (AVObject) value;
            AVObject copy = newObject(from.className);
            copy.objectId = from.objectId;
            copy.createdAt = from.createdAt;
            copy.updatedAt = from.updatedAt;
            copy.fields.putAll(from.fields);
            return copy;
        }
        return value;
    }

    /** A field read back: a saved object comes with its stored fields, a file as a new copy. */
    private static Object fromStored(Object value, int depth) {
        if (value instanceof AVFile) {
            return ((AVFile) value).copy();
        }
        if (value instanceof AVObject) {
            AVObject stored = (AVObject) value;
            Map<String, Object> record = stored.objectId == null ? null : BY_ID.get(stored.objectId);
            // Pointers are filled with their saved fields down to two levels, and deeper ones keep
            // what was stored with them; the AVOSCloud server instead returns pointers as bare
            // objectIds unless the query includes them.
            return record != null && depth < 2 ? fresh(record, depth + 1) : toStored(stored);
        }
        return value;
    }

    /** Whether a stored value equals a wanted one: objects by objectId, numbers by value. */
    static boolean same(Object stored, Object wanted) {
        if (stored instanceof AVObject && wanted instanceof AVObject) {
            String id = ((AVObject) stored).objectId;
            return id != null && id.equals(((AVObject) wanted).objectId);
        }
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored == null ? wanted == null : stored.equals(wanted);
    }

    /** Orders values with null first, numbers by value and other values of one kind naturally. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }

    /** A number plus an amount; Integer when both are Integers, Long when both are whole. */
    static Number add(Object base, Number amount) {
        Number from = base instanceof Number ? (Number) base : Integer.valueOf(0);
        if (from instanceof Integer && amount instanceof Integer) {
            return from.intValue() + amount.intValue();
        }
        if (whole(from) && whole(amount)) {
            return from.longValue() + amount.longValue();
        }
        return from.doubleValue() + amount.doubleValue();
    }

    private static boolean whole(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /** Adds an object to, or removes it from, an owner's relation. */
    static synchronized void relate(String ownerId, String key, String objectId, boolean add) {
        LinkedHashSet<String> ids = RELATIONS.get(ownerId + "/" + key);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            RELATIONS.put(ownerId + "/" + key, ids);
        }
        if (add) {
            ids.add(objectId);
        } else {
            ids.remove(objectId);
        }
    }

    /** The objectIds in an owner's relation, oldest addition first. */
    static synchronized List<String> related(String ownerId, String key) {
        LinkedHashSet<String> ids = RELATIONS.get(ownerId + "/" + key);
        return ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
    }

    /**
     * Makes or ends a follow. Following a user twice gives 137; a follower that was never saved
     * gives 206 and an unknown followee 101.
     */
    static synchronized AVException follow(String followerId, String followeeId, boolean on) {
        if (followerId == null) {
            return new AVException(206, "The user must be signed up and logged in");
        }
        for (int i = 0; i < FOLLOWS.size(); i++) {
            String[] pair = FOLLOWS.get(i);
            if (pair[0].equals(followerId) && pair[1].equals(followeeId)) {
                if (on) {
                    return new AVException(137, "Already followed");
                }
                FOLLOWS.remove(i);
                return null;
            }
        }
        if (on) {
            if (!USER_CLASS.equals(CLASS_OF.get(followeeId))) {
                return new AVException(101, "No user with objectId " + followeeId);
            }
            FOLLOWS.add(new String[] {followerId, followeeId});
        }
        return null;
    }

    /** The followers of a user (followers true) or the users it follows, oldest follow first. */
    static synchronized List<String> follows(String userId, boolean followers) {
        List<String> ids = new ArrayList<>();
        for (String[] pair : FOLLOWS) {
            if (pair[followers ? 1 : 0].equals(userId)) {
                ids.add(pair[followers ? 0 : 1]);
            }
        }
        return ids;
    }

    static void putFile(String id, byte[] data) {
        FILES.put(id, data);
    }

    /** The bytes of a saved file, or null. */
    static byte[] file(String id) {
        return id == null ? null : FILES.get(id);
    }
}
