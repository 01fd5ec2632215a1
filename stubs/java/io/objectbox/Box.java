package io.objectbox;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for ObjectBox's store and boxes: keeps the rows of each entity in memory for the life of
 * the app, by id, through the entity's cursor.
 */
public final class Box<T> {

    private static final Map<String, Box<?>> BOXES = new HashMap<>();

    private final Cursor<T> cursor;
    private final Map<Long, Object[]> rows = new TreeMap<>();

    private Box(e_2<T> info) {
        this.cursor = info.q().a();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> Box<T> of(e_2<T> info) {
        return (Box<T>) BOXES.computeIfAbsent(info.n(), name -> new Box<>(info));
    }

    public synchronized long put(T entity) {
        long id = cursor.getId(entity);
        rows.put(id, cursor.put(entity));
        return id;
    }

    public synchronized T get(long id) {
        Object[] row = rows.get(id);
        return row == null ? null : cursor.get(row);
    }
}
