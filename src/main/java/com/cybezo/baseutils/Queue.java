/*
 * Wraps a LinkedList as a Serializable queue. put adds at the tail, get removes from the head and
 * pop removes from the tail, and all three of get, pop and elementAt return null on an empty list.
 */
package com.cybezo.baseutils;

import java.io.Serializable;
import java.util.LinkedList;

public class Queue<T> implements Serializable {
	LinkedList<T> linkedList = new LinkedList<T>();

	public void put(T object) {
		linkedList.addLast(object);
	}

	public T get() {
		if (!linkedList.isEmpty()) {
			return linkedList.removeFirst();
		} else {
			return null;
		}
	}

	public T pop() {
		if (!linkedList.isEmpty()) {
			return linkedList.removeLast();
		} else {
			return null;
		}
	}

	/**
	 * On a non-empty list, a position outside 0 to size-1 makes LinkedList.get throw
	 * IndexOutOfBoundsException instead of returning null.
	 */
	public T elementAt(int position) {
		if (!linkedList.isEmpty()) {
			return linkedList.get(position);
		}
		return null;
	}

	public boolean hasElement(T object) {
		boolean result = false;
		for (T t : linkedList) {
			if (t.equals(object)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public boolean isEmpty() {
		return linkedList.isEmpty();
	}

	public int size() {
		return linkedList.size();
	}

	public void clear() {
		linkedList.clear();
	}

}
