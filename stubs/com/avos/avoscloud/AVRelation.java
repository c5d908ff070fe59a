/*
 * A small in-process stand-in for the AVOSCloud SDK: relations between saved objects.
 */
package com.avos.avoscloud;

import java.util.List;

/**
 * The objects an owner holds under one key. Adds and removes are committed by the owner's save.
 */
public class AVRelation<T extends AVObject> {

    private final AVObject owner;
    private final String key;

    AVRelation(AVObject owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public void add(T object) {
        owner.relationChange(key, true, object);
    }

    public void remove(T object) {
        owner.relationChange(key, false, object);
    }

    /** A query over the related objects as saved when it runs, oldest addition first. */
    public AVQuery<T> getQuery() {
        // Built with no class name, unlike the AVOSCloud SDK's relation query, which targets the
        // related objects' class.
        return new AVQuery<T>(null) {
            @Override
            List<String> restrictTo() {
                return Store.related(owner.getObjectId(), key);
            }
        };
    }
}
