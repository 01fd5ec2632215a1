package io.objectbox;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Field;

/**
 * Stand-in for ObjectBox's cursor: turns an entity into its stored row (one value per property, a
 * converter-backed field by its converter) and a row back into a new entity.
 */
public abstract class Cursor<T> {

    private final EntityInfo<T> info;

    protected Cursor(EntityInfo<T> info) {
        this.info = info;
    }

    /**
     * Unlike ObjectBox's cursor, whose put writes through the native store and returns the id,
     * this put only builds the row array. Each converted value also gets a new converter instance.
     */
    @SuppressWarnings("unchecked")
    Object[] put(T entity) {
        Property<T>[] properties = info.getAllProperties();
        Object[] row = new Object[properties.length];
        try {
            for (int i = 0; i < properties.length; i++) {
                Object value = field(properties[i]).get(entity);
                row[i] = value == null || properties[i].converterClass == null ? value
                        : properties[i].converterClass.getDeclaredConstructor().newInstance().convertToDatabaseValue(value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    T get(Object[] row) {
        Property<T>[] properties = info.getAllProperties();
        try {
            T entity = info.getEntityClass().getDeclaredConstructor().newInstance();
            for (int i = 0; i < properties.length; i++) {
                Object value = row[i];
                if (value != null && properties[i].converterClass != null) {
                    value = properties[i].converterClass.getDeclaredConstructor().newInstance().convertToEntityProperty(value);
                }
                if (value != null) {
                    field(properties[i]).set(entity, value);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field field(Property<T> property) throws NoSuchFieldException {
        Field field = info.getEntityClass().getDeclaredField(property.name);
        field.setAccessible(true);
        return field;
    }
}
