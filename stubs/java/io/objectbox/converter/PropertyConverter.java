package io.objectbox.converter;

/** Stand-in for ObjectBox's converter between an entity field and its stored value. */
public interface PropertyConverter<P, D> {

    P convertToEntityProperty(D databaseValue);

    D convertToDatabaseValue(P entityProperty);
}
