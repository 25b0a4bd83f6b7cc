package com.aws.me.lib.data.structure;

/**
 * One entry of a {@link Heap}: an object and the value it is ordered by.
 */
public class HeapNode<T> implements Comparable<HeapNode<T>> {

    private final long value;
    private final T object;

    public HeapNode(long value, T object) {
        this.value = value;
        this.object = object;
    }

    public long getValue() {
        return value;
    }

    public T getObject() {
        return object;
    }

    /** Orders nodes by value: positive when this one's is greater. */
    public int compareTo(HeapNode<T> other) {
        return Long.compare(value, other.value);
    }
}
