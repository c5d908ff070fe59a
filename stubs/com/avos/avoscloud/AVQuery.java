/*
 * A small in-process stand-in for the AVOSCloud SDK: queries over the objects saved in the process.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A query over one class: conditions that must all hold, an optional descending order, a limit
 * (100 when not set) and a skip. Results are new objects holding the stored fields.
 */
public class AVQuery<T extends AVObject> {

    private static final int EQUAL = 0;
    private static final int NOT_EQUAL = 1;
    private static final int CONTAINS = 2;

    private final String className;
    /** Conditions as {kind, key, value}. */
    private final List<Object[]> conditions = new ArrayList<>();
    /** When set, at least one of these queries must match too. */
    private List<AVQuery<T>> alternatives;
    private String orderKey;
    /**
     * Any limit is kept as given here, while the AVOSCloud cloud caps a query's limit at 1000.
     */
    private int limit = 100;
    private int skip;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(String className) {
        return new AVQuery<>(className);
    }

    /** A query over the class of the first query, matching what any of the queries matches. */
    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> query = new AVQuery<>(queries.get(0).className);
        query.alternatives = new ArrayList<>(queries);
        return query;
    }

    /** The objectIds this query is limited to, in their order, or null for the whole class. */
    List<String> restrictTo() {
        return null;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(new Object[] {EQUAL, key, value});
        return this;
    }

    public AVQuery<T> whereNotEqualTo(String key, Object value) {
        conditions.add(new Object[] {NOT_EQUAL, key, value});
        return this;
    }

    /** Matches String fields that hold the substring. */
    public AVQuery<T> whereContains(String key, String substring) {
        conditions.add(new Object[] {CONTAINS, key, substring});
        return this;
    }

    /** Orders by a field, or by "createdAt" or "updatedAt", newest or largest first. */
    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        return limit(limit);
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> setSkip(int skip) {
        return skip(skip);
    }

    /** Nothing to do: pointer fields already come back with their fields. */
    public AVQuery<T> include(String key) {
        // The key is ignored: pointer fields come back filled to two levels whether included or
        // not, while the AVOSCloud SDK fills only included keys and otherwise gives bare pointers
        // holding just an objectId.
        return this;
    }

    public void findInBackground(final FindCallback<T> callback) {
        // The query runs now on the calling thread, and only the callback waits for the main
        // Looper; the AVOSCloud SDK does the work off the calling thread.
        final List<T> found = find(skip, limit);
        Store.post(() -> callback.done(found, null));
    }

    /** Answers the first match, or null with no error when nothing matches. */
    public void getFirstInBackground(final GetCallback<T> callback) {
        List<T> found = find(skip, 1);
        final T first = found.isEmpty() ? null : found.get(0);
        Store.post(() -> callback.done(first, null));
    }

    /** Counts every match, whatever the limit and skip. */
    public void countInBackground(final CountCallback callback) {
        final int count;
        synchronized (Store.class) {
            count = matches().size();
        }
        Store.post(() -> callback.done(count, null));
    }

    @SuppressWarnings("unchecked")
    private List<T> find(int from, int count) {
        synchronized (Store.class) {
            List<Map<String, Object>> hits = matches();
            if (orderKey != null) {
                final String key = orderKey;
                Collections.sort(hits, (a, b) -> Store.compare(b.get(key), a.get(key)));
            }
            List<T> found = new ArrayList<>();
            for (int i = Math.max(from, 0); i < hits.size() && found.size() < count; i++) {
                found.add((T) Store.fresh(hits.get(i)));
            }
            return found;
        }
    }

    private List<Map<String, Object>> matches() {
        List<String> ids = restrictTo();
        List<Map<String, Object>> candidates = new ArrayList<>();
        if (ids == null) {
            candidates.addAll(Store.records(className));
        } else {
            for (String id : ids) {
                Map<String, Object> record = Store.byId(id);
                if (record != null) {
                    candidates.add(record);
                }
            }
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> record : candidates) {
            if (matches(record)) {
                hits.add(record);
            }
        }
        return hits;
    }

    private boolean matches(Map<String, Object> record) {
        for (Object[] condition : conditions) {
            Object stored = record.get(condition[1]);
            boolean holds;
            switch ((Integer) condition[0]) {
                case EQUAL:
                    holds = Store.same(stored, condition[2]);
                    break;
                case NOT_EQUAL:
                    holds = !Store.same(stored, condition[2]);
                    break;
                default:
                    holds = stored instanceof String && condition[2] != null
                            && ((String) stored).contains((String) condition[2]);
            }
            if (!holds) {
                return false;
            }
        }
        if (alternatives == null) {
            return true;
        }
        for (AVQuery<T> alternative : alternatives) {
            if (alternative.matches(record)) {
                return true;
            }
        }
        return false;
    }
}
