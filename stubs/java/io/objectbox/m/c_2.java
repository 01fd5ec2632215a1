package io.objectbox.m;

/** Stand-in for ObjectBox's id getter, under the name the app's code uses. */
public interface c_2<T> {

    long a(T object);
}
