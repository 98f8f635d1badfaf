package com.tallarix.gear.catena.util;

import com.tallarix.common.connection.util.BlockingQueueImpl;

import java.util.Iterator;

/**
 * Implementation of a generic queue used to filter out parameter values being outgoing transmitted.
 * Only the last value of a parameter is being transmitted.
 * 
 *
 * @param <T> Parameter value type
 */
public abstract class OutgoingChangeQueue<T> {

	/**
	 * Every method locks this list, so the scan and insert in put happen under one monitor. The
	 * nested call from put into replace re-enters the same lock.
	 */
	private OutgoingChangeQueue<T>.ExtQueue list = new ExtQueue();

    /**
     * Returns the size of this queue.
     * 
     * @return how many items are in this queue
     */	
	public int size() {
		return list.size();
	}
	
    /**
     * Clears the contents of this queue.
     */	
	public void clear() {
		list.clear();
	}
	
	/**
	 * Check if given parameter values = same item applies to.
	 * 
	 * @param first First parameter value to compare
	 * @param second Second parameter value to compare
	 * 
	 * @return true if parameter value applies to same item, false otherwise
	 */
	public abstract boolean isSameItem(T first, T second);
	
	 /**
     * Enqueues the given parameter value into this queue.
     * 
     * @param pv parameter value to enqueue
     * 
     * @return True if the value have been added, false if replaced an existing value.
     */
	public boolean put(T pv) {
        if (pv != null) {
            synchronized (list) {
            	int index = 0;
                // This linear scan keeps at most one entry per item. A newer value overwrites the
                // queued one in place and keeps its original position. Cost grows with queue
                // length.
                for (T item : list) {
                    if (isSameItem(item, pv)) {
                        // index is the position of the match counted from the head in iteration
                        // order.
                        replace(item, pv, index);
                        return false;
                    }
                    index++;
                }
                list.put(pv);
            }
        }
        // A null value is not enqueued, yet true is still returned.
        return true;
	}
    
    /**
     * Replaces the given parameter value if it already exists in this queue.
     * 
     * @param oldValue of the item to replace 
     * @param newValue of the item to insert
     * @param oldIndex where to insert item in queue
     */
	protected void replace(T oldValue, T newValue, int oldIndex) {
		// Subclasses may override this; oldValue is passed so they can inspect what is being
		// displaced.
		synchronized (list) {
			list.replace(newValue, oldIndex);
		}
	}
	
    /**
     * Retrieves the next parameter value from this queue.
     * 
     * @return the next parameter value from this queue
     * @throws InterruptedException if interrupted while waiting
     */
	public T get() throws InterruptedException {
        synchronized (list) {
    		return list.get();
    	}
	}
	
    /**
     * Retrieves the next parameter value from this queue within the given timeout.
     * 
     * @param timeout maximum time to wait
     * @return the head of this queue, or null if the specified waiting time elapses before an element is available.
     * @throws InterruptedException if interrupted while waiting
     */
	public T get(int timeout) throws InterruptedException {
        synchronized (list) {
            return list.get(timeout);
        }
	}

    class ExtQueue extends BlockingQueueImpl<T> {
        @Override
        public Iterator<T> iterator() {
            return super.iterator();
        }
    }

}
