package com.zalvotix.ads.ane;

import android.util.SparseArray;

/**
 * Maps integer ids to native objects so the calling side can refer to them by number.
 */
public class ObjectHolder {

    private static ObjectHolder instance;

    public static ObjectHolder getInstance() {
        if (instance == null) {
            instance = new ObjectHolder();
        }
        return instance;
    }

    private SparseArray<Object> objectsMap = new SparseArray<Object>();
    private int id;

    private ObjectHolder() {

    }

    /**
     * Ids start at 1 and only increase. Removed ids are never reused until the holder is disposed
     * and a new one starts again from zero.
     */
    public int insert(final Object object) {
        id++;
        objectsMap.put(id, object);
        return id;
    }

    public void remove(final int id) {
        objectsMap.remove(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(final int id, final Class<T> clazz) throws Exception {
        // Checking the key first separates a stored null from an id that was never inserted or was
        // removed. Both cases throw.
        if (objectsMap.indexOfKey(id) > -1) {
            final Object object = objectsMap.get(id);
            if (object == null) {
                throw new RuntimeException("Value of id " + id + " is null in " + getClass().getSimpleName() + " expected object of " + clazz.getSimpleName());
            } else if (!clazz.isAssignableFrom(object.getClass())) {
                throw new RuntimeException("Value of id " + id + " is instance of " + object.getClass().getSimpleName() +
                        " expected object of " + clazz.getSimpleName());
            }
            return (T) object;
        }
        throw new RuntimeException("Object of class " + clazz.getSimpleName() + " with id " + id + " was not found in " + getClass().getSimpleName());
    }

    /**
     * After this, getInstance creates an empty holder.
     */
    public static void dispose() {
        // The holder is created lazily and may not exist yet
        if (instance == null) {
            return;
        }
        instance.objectsMap.clear();
        instance = null;
    }
}
