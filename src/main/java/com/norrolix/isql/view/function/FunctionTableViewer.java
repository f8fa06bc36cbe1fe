/*
 * Table of FunItem rows with two columns: a narrow centred icon column and a left-aligned name
 * column. Header texts, widths, images, cell texts and alignments are all chosen by column index,
 * so the index meanings must stay in step across these overrides.
 */
package com.norrolix.isql.view.function;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.model.FunItem;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

class FunctionTableViewer extends CommonTableViewer {

	/**
	 * Index 0 is the icon column and therefore has an empty header; index 1 shows the function
	 * names.
	 */
	private String[] columnNames = new String[] { "", Messages.getMessage("isql.view.function.function_view.name") };

	public FunctionTableViewer(Composite parent) {
		super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		// Only the columns are set up here; rows arrive later through setElements or add.
		setElements(columnNames, null);
	}

	/**
	 * 移除所有的函数
	 */
	public void removeAll() {
		// Removes the rows currently held in the inherited elements, leaving the columns in place.
		remove(elements);
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		if(columnIndex == 0) {
			return 30;
		}
		if(columnIndex == 1) {
			return 200;
		}
		return super.getColumnWidth(columnIndex);
	}
	
	@Override
	protected Image getColumnImage(Object element, int columnIndex) {
		if(columnIndex == 0) {
			return ImageFactory.getImage(Images.FUNCTION);
		}
		return null;
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		// The cast happens before the index check, so every row element must be a FunItem.
		FunItem funItem = (FunItem) element;
		if (columnIndex == 0) {
			// Column 0 shows only the icon from getColumnImage, so its text stays empty.
			return "";
		}

		if (columnIndex == 1) {
			return funItem.getName();
		}

		return "";
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		if (columnIndex == 0) {
			return SWT.CENTER;
		}
		return SWT.LEFT;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}
}
