package dm.parse;

/**
 * The parser's stack of states and the values built in them. Index 0 is the top; height is
 * the index of the bottom entry, so the stack holds height + 1 entries (-1 when empty).
 */
public class YYStack {
	public int height = -1;
	private int[] states = new int[16];
	private Object[] values = new Object[16];

	public void push(int state, Object value) {
		height++;
		// The arrays are full once height reaches their length: pushing the 17th entry makes
		// height 16 and grows both arrays to 32.
		if (height == states.length) {
			states = java.util.Arrays.copyOf(states, height * 2);
			values = java.util.Arrays.copyOf(values, height * 2);
		}
		states[height] = state;
		values[height] = value;
	}

	public void pop() {
		// Clearing the slot lets the popped value be collected. States are ints and need no
		// clearing.
		values[height] = null;
		height--;
	}

	/** The state i entries below the top. */
	public int stateAt(int i) {
		return states[height - i];
	}

	/** The value i entries below the top. */
	public Object valueAt(int i) {
		return values[height - i];
	}

	public YYStack copy() {
		YYStack copy = new YYStack();
		copy.height = height;
		copy.states = states.clone();
		copy.values = values.clone();
		return copy;
	}
}
