package dm;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A linked list of the parse tree. Data that is itself a node of the tree gets the node
 * holding the list as its parent.
 */
public class dm_lst_t implements Iterable<dm_lst_node_t> {
	public dm_lst_node_t start;
	public dm_lst_node_t end;
	/**
	 * Kept in step with the chain only by addNode and addFirst; get() trusts it for its bounds
	 * check, so writing start or end directly leaves it wrong.
	 */
	private int size;
	protected Object parentObj;

	public dm_lst_t() {
	}

	public dm_lst_t(Object parentObj) {
		this.parentObj = parentObj;
	}

	public Object getParentObj() {
		return parentObj;
	}

	public void setParentObj(Object parentObj) {
		this.parentObj = parentObj;
	}

	/** Appends data in a new node. */
	public dm_lst_node_t add(Object data) {
		return addNode(new dm_lst_node_t(data));
	}

	/** Appends a node (a node class of its own, such as a declared variable). */
	public dm_lst_node_t addNode(dm_lst_node_t node) {
		node.parentObj = this;
		// Cleared so that a node still linked elsewhere brings no old tail along, which would
		// leave end and size out of step with the chain.
		node.next = null;
		if (node.data instanceof OMG) {
			((OMG) node.data).setParentObj(this);
		}
		// An empty list has end null, and the first node becomes both start and end.
		if (end == null) {
			start = node;
		} else {
			end.next = node;
		}
		end = node;
		size++;
		return node;
	}

	/**
	 * Puts data in a new node at the front. With adopt, data that is a tree node gets this list
	 * as its parent; without it, the data keeps the parent it has.
	 */
	public dm_lst_node_t addFirst(Object data, boolean adopt) {
		dm_lst_node_t node = new dm_lst_node_t(data);
		// The node always belongs to this list; adopt only decides the parent of the data.
		node.parentObj = this;
		if (adopt && data instanceof OMG) {
			((OMG) data).setParentObj(this);
		}
		node.next = start;
		start = node;
		// Only an empty list gets its end here; otherwise end stays the old last node.
		if (end == null) {
			end = node;
		}
		size++;
		return node;
	}

	/** The node at index. */
	public dm_lst_node_t get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
		// Walks from start, so the cost grows with index.
		dm_lst_node_t node = start;
		for (int i = 0; i < index; i++) {
			node = node.next;
		}
		return node;
	}

	public int size() {
		return size;
	}

	@Override
	public Iterator<dm_lst_node_t> iterator() {
		return new Iterator<dm_lst_node_t>() {
			private dm_lst_node_t node = start;

			@Override
			public boolean hasNext() {
				return node != null;
			}

			@Override
			public dm_lst_node_t next() {
				if (node == null) {
					throw new NoSuchElementException();
				}
				dm_lst_node_t current = node;
				node = node.next;
				return current;
			}
		};
	}

	/** The data joined by dots, as a qualified name is written. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Parts "SYS" and "T" give "SYS.T". No dot goes before a part while the text built so far
		// is still empty.
		for (dm_lst_node_t node = start; node != null; node = node.next) {
			if (sb.length() > 0) {
				sb.append('.');
			}
			sb.append(node);
		}
		return sb.toString();
	}
}
