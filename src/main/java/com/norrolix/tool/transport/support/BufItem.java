package com.norrolix.tool.transport.support;

/**
 * A batch of rows passed from a producer to a consumer through a queue. A batch of size 0 tells
 * the consumer that no more rows come; the message carries a marker or an error text.
 */
public class BufItem {

	protected Object[] items;

	/**
	 * writeIndex counts the rows put so far and is the next free slot; it never exceeds
	 * items.length.
	 */
	protected int writeIndex = 0;

	private String message;

	public BufItem(int size) {
		items = new Object[size];
	}

	/** Appends a row; ignored when the batch is full. */
	public void putItem(Object item) {
		// A row put into a full batch is dropped without error, so producers must check isFull()
		// first.
		if (!isFull()) {
			items[writeIndex] = item;
			writeIndex++;
		}
	}

	public Object getItem(int index) {
		// Only filled slots can be read, so a size-0 batch throws for every index.
		if (index < 0 || index >= writeIndex) {
			throw new IndexOutOfBoundsException("Row " + index + " of " + writeIndex); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return items[index];
	}

	/** The backing array; entries from getRowCount() on are null. */
	public Object[] getItems() {
		return items;
	}

	public int getRowCount() {
		return writeIndex;
	}

	public boolean isFull() {
		return writeIndex >= items.length;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
