package io.objectbox.internal;

/** Stand-in for ObjectBox's id getter. */
public interface IdGetter<T> {

    long getId(T object);
}
