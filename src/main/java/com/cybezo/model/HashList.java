package com.cybezo.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped under the key their KeySort gives: a list of keys, each with the list of its
 * values, in the order the keys first came unless sorted.
 */
public class HashList<K, V> {
    private final KeySort<K, V> keySort;
    private final List<K> keys = new ArrayList<K>();
    private final HashMap<K, List<V>> map = new HashMap<K, List<V>>();

    public HashList(KeySort<K, V> keySort) {
        this.keySort = keySort;
    }

    public void add(V value) {
        K key = keySort.getKey(value);
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            map.put(key, values);
            keys.add(key);
        }
        values.add(value);
    }

    public void clear() {
        keys.clear();
        map.clear();
    }

    /**
     * The number of keys.
     */
    public int size() {
        return keys.size();
    }

    public K getKeyIndex(int index) {
        return keys.get(index);
    }

    public List<V> getValueListIndex(int index) {
        return map.get(keys.get(index));
    }

    public V getValueIndex(int keyIndex, int valueIndex) {
        return getValueListIndex(keyIndex).get(valueIndex);
    }

    /**
     * The position of the key, or -1 when no value has it.
     */
    public int indexOfKey(K key) {
        return keys.indexOf(key);
    }

    public void sortKeyComparator(Comparator<K> comparator) {
        Collections.sort(keys, comparator);
    }
}
