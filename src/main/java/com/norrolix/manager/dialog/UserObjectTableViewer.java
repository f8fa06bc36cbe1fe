/*
 * Read-only, multi-select table of ExportUserObjectModel rows in four columns: name with an icon,
 * type, owner and creation date. Type codes and image names are translated through the two maps
 * given to the constructor. The first four columns have fixed widths, auto-resize is off, and
 * every column is left-aligned.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.manager.model.ExportUserObjectModel;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

class UserObjectTableViewer extends CommonTableViewer {

	private Map<Integer, String> typeMap;
	private Map<String, String> imageMap;

	public UserObjectTableViewer(Composite rootComp,
			Map<Integer, String> typeMap, Map<String, String> imageMap) {
		super(rootComp, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL);
		this.typeMap = typeMap;
		this.imageMap = imageMap;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {

		switch (columnIndex) {
		case 0:
			return 190;
		case 1:
			return 80;
		case 2:
			return 100;
		case 3:
			return 150;
		default:
			return super.getColumnWidth(columnIndex);
		}
	}

	@Override
	public int getTableType() {
		return 5;
	}

	@Override
	public boolean isAutoResizeColumns() {
		return false;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		ExportUserObjectModel dbObj = (ExportUserObjectModel) element;
		switch (columnIndex) {
		case 0:
			return dbObj.getName();
		case 1:
			// The type code is looked up in typeMap; a code with no entry leaves the cell empty.
			return typeMap.get(dbObj.getType());
		case 2:
			return dbObj.getOwner();
		case 3:
			return ((ExportUserObjectModel) element).getCreateDate();
		default:
			return null;
		}
	}

	@Override
	protected Image getColumnImage(Object element, int columnIndex) {
		// Only column 0 gets an icon, and only when the model names an image; that name is mapped
		// through imageMap to the key ImageFactory loads.
		if (columnIndex == 0) {
			ExportUserObjectModel dbObj = (ExportUserObjectModel) element;
			if (dbObj.getImage() != null) {
				return ImageFactory.getImage(imageMap.get(dbObj.getImage()));
			}
		}
		return null;
	}

	@Override
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}
}
