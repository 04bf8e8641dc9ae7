package com.cybezo.model;

/**
 * Gives the key a HashList files a value under.
 */
public interface KeySort<K, V> {
    K getKey(V value);
}
