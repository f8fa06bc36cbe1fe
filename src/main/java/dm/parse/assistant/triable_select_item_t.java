package dm.parse.assistant;

import dm.npar.npar_select_item_t;

/**
 * A select item as the content assist sees it; its parents lead to the queries around it.
 */
public class triable_select_item_t {
	/**
	 * The item as the parser built it, held by reference.
	 */
	public npar_select_item_t select_item;

	public triable_select_item_t(npar_select_item_t select_item) {
		this.select_item = select_item;
	}
}
