package com.privetra.fui.bz.contract;

/**
 * Typed values addressed by long keys, with per-key lock, commit and rollback operations.
 */
public interface StateStore {
    int getInt(long key);

    void setInt(long key, int value);

    void setString(long key, String value);

    void setBoolean(long key, boolean value);

    boolean setBooleanAt(long key, boolean value, int index);

    void remove(long key);

    void setIntAt(long key, int value);

    void clear(long key);

    void setLimit(long key, int limit);

    void lock(long key);

    void unlock(long key);

    void commit(long key);

    void rollback(long key);

    String getString3(long key);

    int size();

    void clearAll();

    void load();
}
