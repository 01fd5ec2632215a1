package io.objectbox;

import com.google.gson.Gson;

import io.objectbox.internal.IdGetter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Stand-in for ObjectBox's store and boxes: keeps a copy of each entity in memory for the life of the
 * app, by id. An entity with an entity description is kept as its cursor's row; any other as JSON.
 * The app opens the store with its data folder; an app with another data folder starts it empty.
 */
public final class Box<T> {

    private static final Map<String, Box<?>> BOXES = new HashMap<>();
    private static File pasta;

    private final IdGetter<T> idGetter;
    private final Function<T, Object> gravar;
    private final Function<Object, T> ler;
    private final Map<Long, Object> rows = new TreeMap<>();

    private Box(IdGetter<T> idGetter, Function<T, Object> gravar, Function<Object, T> ler) {
        this.idGetter = idGetter;
        this.gravar = gravar;
        this.ler = ler;
    }

    public static synchronized void abrir(File pastaDados) {
        if (!pastaDados.equals(pasta)) {
            BOXES.clear();
            pasta = pastaDados;
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> Box<T> of(EntityInfo<T> info) {
        Cursor<T> cursor = info.getCursorFactory().createCursor();
        return (Box<T>) BOXES.computeIfAbsent(info.getEntityName(),
                name -> new Box<>(info.getIdGetter(), cursor::put, row -> cursor.get((Object[]) row)));
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> Box<T> of(Class<T> type, IdGetter<T> idGetter) {
        Gson gson = new Gson();
        return (Box<T>) BOXES.computeIfAbsent(type.getName(),
                name -> new Box<>(idGetter, gson::toJson, row -> gson.fromJson((String) row, type)));
    }

    public synchronized long put(T entity) {
        long id = idGetter.getId(entity);
        rows.put(id, gravar.apply(entity));
        return id;
    }

    public synchronized T get(long id) {
        Object row = rows.get(id);
        return row == null ? null : ler.apply(row);
    }

    public synchronized List<T> getAll() {
        List<T> todos = new ArrayList<>();
        for (Object row : rows.values()) {
            todos.add(ler.apply(row));
        }
        return todos;
    }

    public synchronized void removeAll() {
        rows.clear();
    }
}
