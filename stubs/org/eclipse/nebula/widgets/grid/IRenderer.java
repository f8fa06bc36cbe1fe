/*
 * Stands in for Nebula Grid's IRenderer (not served from Maven Central): draws one part of a Grid, here the
 * row header cell of a GridItem, within bounds the Grid sets before each paint.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public interface IRenderer {

	/** Draws the value (for a row header, the GridItem) within getBounds(). */
	void paint(GC gc, Object value);

	/** The size the value needs. */
	Point computeSize(GC gc, int wHint, int hHint, Object value);

	void setBounds(Rectangle bounds);

	Rectangle getBounds();
}
