package io.objectbox;

/**
 * Stand-in for ObjectBox's entity description, with the members the app's code uses: what a Box
 * needs to keep an entity (its properties, class, name, id getter and cursor factory).
 */
public interface EntityInfo<T> {

    Property<T>[] getAllProperties();

    Class<T> getEntityClass();

    String getEntityName();

    io.objectbox.internal.IdGetter<T> getIdGetter();

    io.objectbox.internal.CursorFactory<T> getCursorFactory();
}
