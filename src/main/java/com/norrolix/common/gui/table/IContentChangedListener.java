package com.norrolix.common.gui.table;

/**
 * Told when the rows of a {@link CommonTableViewer} or their values change.
 */
public interface IContentChangedListener {

	/**
	 * Takes no arguments: a listener reads the viewer again to learn what changed.
	 */
	void contentChanged();
}
