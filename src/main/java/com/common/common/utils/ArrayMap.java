/*
 * Keeps map entries in an ArrayList in insertion order and finds keys by a linear scan. put is the
 * one writer defined here. AbstractMap builds get, containsKey, remove, size and the rest on the
 * entrySet view, which reads and changes the list directly, so each lookup takes time in
 * proportion to the number of entries.
 */
package com.common.common.utils;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@Keep
public class ArrayMap<K, V> extends AbstractMap<K, V> implements Cloneable, Serializable {
    private static final long serialVersionUID = 4638018125560214478L;
    /**
     * A live view over list, built on the first entrySet call. It is not Serializable, so the
     * serialization hooks keep it out of the stream.
     */
    private Set<ArrayMap.Entry> entries = null;
    private ArrayList<ArrayMap.Entry> list;

    public ArrayMap() {
        this.list = new ArrayList<>();
    }

    public ArrayMap(int capacity) {
        this.list = new ArrayList<>(capacity);
    }

    /**
     * Fills the list through put; the keys and values themselves are shared with map.
     */
    public ArrayMap(Map map) {
        this.list = new ArrayList<>();
        this.putAll(map);
    }

    /**
     * The view is never read from the stream; it is rebuilt on the next entrySet call.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.entries = null;
        stream.defaultReadObject();
    }

    /**
     * Writes the fields with the view nulled, then restores it in finally, so the live view
     * survives even if writing fails.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        Set<ArrayMap.Entry> savedEntries = this.entries;

        try {
            this.entries = null;
            stream.defaultWriteObject();
        } finally {
            this.entries = savedEntries;
        }
    }

    @Override
    public Object clone() {
        // A shallow copy: new Entry objects, but the same key and value objects.
        return new ArrayMap<>(this);
    }

    @Override
    public Set entrySet() {
        if (this.entries == null) {
            this.entries = new AbstractSet<ArrayMap.Entry>() {
                @Override
                public void clear() {
                    ArrayMap.this.list.clear();
                }

                @Override
                public Iterator<ArrayMap.Entry> iterator() {
                    return ArrayMap.this.list.iterator();
                }

                @Override
                public int size() {
                    return ArrayMap.this.list.size();
                }
            };
        }

        return this.entries;
    }

    /**
     * Scans for the key, matching null by identity and other keys by equals. Example: put("a", 1)
     * then put("a", 2) returns 1 and leaves one entry with value 2 in its original position. A new
     * key is appended and returns null, as does a key whose old value was null.
     */
    @Override
    public V put(K key, V value) {
        int size = this.list.size();
        ArrayMap.Entry entry = null;
        int pos;
        if (key == null) {
            for (pos = 0; pos < size; ++pos) {
                entry = this.list.get(pos);
                if (entry.getKey() == null) {
                    break;
                }
            }
        } else {
            for (pos = 0; pos < size; ++pos) {
                entry = this.list.get(pos);
                if (key.equals(entry.getKey())) {
                    break;
                }
            }
        }

        Object oldValue = null;
        // pos is below size only when the scan broke on a match, and entry is then the matching
        // one.
        if (pos < size) {
            oldValue = entry.getValue();
            entry.setValue(value);
        } else {
            this.list.add(new ArrayMap.Entry(key, value));
        }

        return (V) oldValue;
    }

    /**
     * Keys and values are held as Object. Equality and hash follow the Map.Entry contract, so
     * entries compare equal to matching entries of other maps.
     */
    static class Entry implements java.util.Map.Entry<Object, Object>, Serializable {
        private static final long serialVersionUID = -5102537653979829284L;
        protected Object key;
        protected Object value;

        public Entry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof java.util.Map.Entry)) {
                return false;
            } else {
                java.util.Map.Entry other = (java.util.Map.Entry) o;
                return (this.key == null ? other.getKey() == null : this.key.equals(other.getKey())) && (this.value == null ? other.getValue() == null : this.value.equals(other.getValue()));
            }
        }

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            // Example: key "a" with a null value hashes to "a".hashCode() XOR 0, which is 97.
            return (this.key == null ? 0 : this.key.hashCode()) ^ (this.value == null ? 0 : this.value.hashCode());
        }

        @Override
        public Object setValue(Object value) {
            Object oldValue = this.value;
            this.value = value;
            return oldValue;
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }
    }
}
