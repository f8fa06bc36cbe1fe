/*
 * Stands in for the Grid subclass the vendor's grid table viewers draw on (beside Nebula Grid, which is not
 * served from Maven Central): a Grid that knows the viewer it belongs to.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.widgets.Composite;

public class CommonGrid extends Grid {

	private Object gridTableViewer;

	public CommonGrid(Composite parent, int style) {
		super(parent, style);
	}

	/** The viewer showing its content on this grid. */
	public Object getGridTableViewer() {
		return gridTableViewer;
	}

	public void setGridTableViewer(Object gridTableViewer) {
		this.gridTableViewer = gridTableViewer;
	}
}
