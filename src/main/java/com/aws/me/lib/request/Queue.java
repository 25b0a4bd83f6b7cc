package com.aws.me.lib.request;

import java.util.Vector;

/**
 * The request queue of the {@link RequestManager}: requests go in at the back (put) or the front
 * (push) and come out at the front (pop). Not synchronized: the manager guards it with its lock.
 */
public class Queue {

    private final Vector<Object> items = new Vector<Object>();

    public void put(Object item) {
        items.addElement(item);
    }

    public void push(Object item) {
        items.insertElementAt(item, 0);
    }

    /** The front item, taken off the queue; null when the queue is empty. */
    public Object pop() {
        if (items.isEmpty()) {
            return null;
        }
        Object item = items.elementAt(0);
        items.removeElementAt(0);
        return item;
    }

    public int size() {
        return items.size();
    }

    public void clearAll() {
        items.removeAllElements();
    }
}
