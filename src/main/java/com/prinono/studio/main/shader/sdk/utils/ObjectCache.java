package com.prinono.studio.main.shader.sdk.utils;

import java.util.ArrayList;

/**
 * A pool of reusable objects: obtain hands out a recycled one, or a new one from create when the
 * pool is empty; recycle takes one back while fewer than capacity wait. Thread-safe.
 */
public abstract class ObjectCache<T> {
    private final int capacity;
    private final ArrayList<T> pool;

    public ObjectCache(int capacity) {
        this.capacity = capacity;
        this.pool = new ArrayList<T>(capacity);
    }

    public abstract T create();

    public synchronized T obtain() {
        if (pool.isEmpty()) {
            return create();
        }
        return pool.remove(pool.size() - 1);
    }

    /**
     * A full pool drops the object; null is ignored.
     */
    public synchronized void recycle(T object) {
        if (object != null && pool.size() < capacity) {
            pool.add(object);
        }
    }
}
