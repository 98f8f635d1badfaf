/*
 * Stand-in for the host program's blocking queue (the host is not part of this project).
 * Every method locks the queue itself, so a caller that holds that lock and blocks in get()
 * releases it while it waits.
 */
package com.tallarix.common.connection.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class BlockingQueueImpl<T> implements Iterable<T> {

	private final LinkedList<T> items = new LinkedList<>();

	public synchronized void put(T item) {
		items.addLast(item);
		notifyAll();
	}

	/**
	 * Waits until an item is queued, then takes the head.
	 */
	public synchronized T get() throws InterruptedException {
		while (items.isEmpty()) {
			wait();
		}
		return items.removeFirst();
	}

	/**
	 * Waits at most timeout milliseconds for an item; null when none came.
	 */
	public synchronized T get(int timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		long left = timeout;
		while (items.isEmpty() && left > 0) {
			wait(left);
			left = end - System.currentTimeMillis();
		}
		return items.isEmpty() ? null : items.removeFirst();
	}

	public synchronized void replace(T item, int index) {
		items.set(index, item);
	}

	public synchronized int size() {
		return items.size();
	}

	public synchronized void clear() {
		items.clear();
	}

	/**
	 * Iterates over a snapshot, in queue order.
	 */
	@Override
	public synchronized Iterator<T> iterator() {
		return new ArrayList<>(items).iterator();
	}
}
