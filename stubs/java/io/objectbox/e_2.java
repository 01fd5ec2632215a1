package io.objectbox;

/**
 * Stand-in for ObjectBox's entity description, under the name the app's code uses: what a Box needs
 * to keep an entity (its properties, class, name, id getter and cursor factory).
 */
public interface e_2<T> {

    j_2<T>[] Q();

    Class<T> V();

    String n();

    io.objectbox.m.c_2<T> s();

    io.objectbox.m.b_2<T> q();
}
