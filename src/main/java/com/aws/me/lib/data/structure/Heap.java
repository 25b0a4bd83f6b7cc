/*
 * Array-backed binary heap of HeapNode entries, each pairing a long value with an object, with a
 * fixed capacity set at construction. put appends at the end and swaps the entry up while it
 * compares greater than its parent under HeapNode.compareTo, so index 0 holds the greatest entry.
 * pop moves the last entry into slot 0 and swaps it down toward the larger child. The children of
 * index i sit at 2i+1 and 2i+2.
 */
package com.aws.me.lib.data.structure;

public class Heap {
    @SuppressWarnings("rawtypes")
    private HeapNode[] nodes;
    private int currentSize;
    
    @SuppressWarnings("rawtypes")
    public Heap(final int maxSize) {
        nodes = new HeapNode[maxSize];
        currentSize = 0;
    }
    
    public void clear() {
        nodes = new HeapNode[nodes.length];
        currentSize = 0;
    }
    
    public boolean isEmpty() {
        return (currentSize == 0);
    }
    
    public int size() {
        return currentSize;
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public boolean put(final long value, final Object object) {
        // A full heap rejects the entry and returns false instead of growing.
        if (size() == nodes.length) return false;
        final HeapNode node = new HeapNode(value, object);
        nodes[currentSize] = node;
        ++currentSize;
        HeapNode lastNode = node;
        int i;
        int j = currentSize - 1;
        // Stops at the root, where getParentIndex(0) yields -1, or once the new entry no longer
        // compares greater than its parent.
        for (i = getParentIndex(j); (i >= 0) && (i != j) && (lastNode.compareTo(nodes[i]) > 0); j = i, i = getParentIndex(i)) {
            final HeapNode tmpNode = nodes[i];
            nodes[i] = lastNode;
            nodes[j] = tmpNode;
        }
        return true;
    }
    
    public long peakValue() {
        // An empty heap reports Integer.MIN_VALUE, so a caller can't tell it apart from a stored
        // value of that size.
        return (isEmpty() ? Integer.MIN_VALUE : nodes[0].getValue());
    }
    
    public Object peak() {
        return (isEmpty() ? null : nodes[0].getObject());
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object pop() {
        if(isEmpty()) return null;
        Object object = peak();
        if (size() > 1) {
            final HeapNode lastNode = nodes[currentSize - 1];
            nodes[0] = lastNode;
            --currentSize;
            int maxIndex;
            for (int i = 0; i < currentSize; i = maxIndex) {
                maxIndex = getMaxIndex(i * 2 + 1, i * 2 + 2);
                // getMaxIndex returns -1 when i has no child inside currentSize; child indices are
                // at least 1, so the <= 0 test means no child is left.
                if (maxIndex <= 0 || lastNode.compareTo(nodes[maxIndex]) >= 0) break;
                final HeapNode temp = nodes[maxIndex];
                nodes[maxIndex] = lastNode;
                nodes[i] = temp;
            }
        } else {
            nodes[0] = null;
            --currentSize;
        }
        return object;
    }
    
    @SuppressWarnings("rawtypes")
    private int getMaxIndex(final int x, final int y) {
        int retIndex = -1;
        if (x < currentSize && y < currentSize) {
            if (nodes[x].compareTo(nodes[y]) > 0) {
                retIndex = x;
            } else {
                retIndex = y;
            }
        } else if (x >= currentSize && y < currentSize) {
            retIndex = y;
        } else if (x < currentSize && y >= currentSize) {
            retIndex = x;
        }
        return retIndex;
    }
    
    private int getParentIndex(final int index) {
        // Both children map to one parent: 3 and 4 give 1, 1 and 2 give 0, and 0 gives -1.
        return (index % 2 == 0) ? (index - 2) / 2 : (index - 1) / 2;
    }
}
