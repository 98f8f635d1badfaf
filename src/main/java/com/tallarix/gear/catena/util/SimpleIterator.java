package com.tallarix.gear.catena.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over one item, such as a single DeviceComponent read as a whole device stream.
 *
 * @param <T> item type
 */
public class SimpleIterator<T> implements Iterator<T> {

	private final T item;
	private boolean taken = false;

	public SimpleIterator(T item) {
		this.item = item;
	}

	@Override
	public boolean hasNext() {
		return !taken;
	}

	@Override
	public T next() {
		if (taken) {
			throw new NoSuchElementException();
		}
		taken = true;
		return item;
	}
}
