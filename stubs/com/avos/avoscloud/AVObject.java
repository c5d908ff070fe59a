/*
 * A small in-process stand-in for the AVOSCloud SDK: its objects, saved in the app's process.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An object of a class, with its fields. Changes stay local until saveInBackground stores them.
 */
public class AVObject {

    final String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> fields = new HashMap<>();
    /** Keys put since the last save. */
    private final Set<String> changed = new HashSet<>();
    /** Amounts to add to stored numbers at the next save. */
    private final Map<String, Number> increments = new HashMap<>();
    /** Relation changes for the next save: {key, Boolean add, AVObject}. */
    private final List<Object[]> relationChanges = new ArrayList<>();

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
        changed.add(key);
        increments.remove(key);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    /** The field when it is a String, else null. */
    public String getString(String key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    /** The field when it is a Boolean, else false. */
    public boolean getBoolean(String key) {
        Object value = fields.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    /** Adds to the field here at once, and to the stored value at the next save. */
    public void increment(String key, Number amount) {
        fields.put(key, Store.add(fields.get(key), amount));
        if (!changed.contains(key)) {
            increments.put(key, Store.add(increments.get(key), amount));
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public <T extends AVObject> AVRelation<T> getRelation(String key) {
        return new AVRelation<>(this, key);
    }

    public void saveInBackground(final SaveCallback callback) {
        save();
        // Saving here never fails, so the callback always gets null, whereas the SDK passes an
        // AVException when the request fails.
        Store.post(() -> callback.done(null));
    }

    void relationChange(String key, boolean add, AVObject object) {
        relationChanges.add(new Object[] {key, add, object});
    }

    /**
     * Stores the object: a new one gets its objectId and createdAt and all its fields; a saved
     * one its changed fields and increments. Pending relation changes are committed too.
     */
    void save() {
        synchronized (Store.class) {
            Date now = Store.tick();
            Map<String, Object> record = objectId == null ? null : Store.byId(objectId);
            if (record == null) {
                if (objectId == null) {
                    objectId = Store.newId();
                }
                createdAt = now;
                record = Store.create(className, objectId, now);
                changed.addAll(fields.keySet());
                increments.clear();
            }
            for (String key : changed) {
                record.put(key, Store.toStored(fields.get(key)));
            }
            for (Map.Entry<String, Number> increment : increments.entrySet()) {
                Number sum = Store.add(record.get(increment.getKey()), increment.getValue());
                record.put(increment.getKey(), sum);
                fields.put(increment.getKey(), sum);
            }
            record.put("updatedAt", now);
            updatedAt = now;
            for (Object[] change : relationChanges) {
                String id = ((AVObject) change[2]).getObjectId();
                if (id != null) {
                    Store.relate(objectId, (String) change[0], id, (Boolean) change[1]);
                }
            }
            changed.clear();
            increments.clear();
            relationChanges.clear();
        }
    }
}
