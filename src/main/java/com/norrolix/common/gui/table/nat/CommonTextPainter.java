package com.norrolix.common.gui.table.nat;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;

/**
 * Paints a cell's text on one line: line breaks and tabs of multi-line values show as spaces.
 */
public class CommonTextPainter extends TextPainter {

	public CommonTextPainter(boolean wrapText, boolean paintBg) {
		super(wrapText, paintBg);
	}

	@Override
	protected String convertDataType(ILayerCell cell, IConfigRegistry configRegistry) {
		String text = super.convertDataType(cell, configRegistry);
		// "\r\n" is replaced first, so a CRLF break gives one space rather than two. A null text
		// stays null.
		return text == null ? null : text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');
	}
}
