package com.norrolix.common.gui.table.nat;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

/**
 * The body of a {@link NatTableViewer}: data, selection and viewport layers. Config labels set on this
 * layer (e.g. column overrides) apply to the body cells.
 */
public class BodyLayerStack extends AbstractLayerTransform {

	private final DataLayer dataLayer;

	private final SelectionLayer selectionLayer;

	private final ViewportLayer viewportLayer;

	public BodyLayerStack(IDataProvider dataProvider) {
		// Each layer wraps the one below, and this stack shows the top (viewport) layer. Nothing
		// reorders or hides between data and selection, so selection positions equal the data's
		// row and column indexes.
		dataLayer = new DataLayer(dataProvider);
		selectionLayer = new SelectionLayer(dataLayer);
		viewportLayer = new ViewportLayer(selectionLayer);
		setUnderlyingLayer(viewportLayer);
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}

	public SelectionLayer getSelectionLayer() {
		return selectionLayer;
	}

	public ViewportLayer getViewportLayer() {
		return viewportLayer;
	}
}
