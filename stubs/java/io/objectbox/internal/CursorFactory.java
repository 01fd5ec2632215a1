package io.objectbox.internal;

import io.objectbox.Cursor;

/**
 * Stand-in for ObjectBox's cursor factory. Its createCursor takes none of ObjectBox's arguments
 * (transaction, cursor handle, store), which the in-memory store has no use for.
 */
public interface CursorFactory<T> {

    Cursor<T> createCursor();
}
