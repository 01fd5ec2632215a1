package io.objectbox.m;

import io.objectbox.Cursor;

/** Stand-in for ObjectBox's cursor factory, under the name the app's code uses. */
public interface b_2<T> {

    Cursor<T> a();
}
