package io.objectbox;

import io.objectbox.converter.PropertyConverter;

/**
 * Stand-in for an ObjectBox property: the entity field it keeps and, for a converter-backed field,
 * the converter that turns it into the stored value.
 */
public class Property<T> {

    public final String name;
    public final Class<? extends PropertyConverter> converterClass;

    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, name, null, null);
    }

    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this(entity, ordinal, id, type, name, isId, dbName, null, null);
    }

    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name, boolean isId, String dbName,
               Class<? extends PropertyConverter> converterClass, Class<?> customType) {
        this.name = name;
        this.converterClass = converterClass;
    }
}
