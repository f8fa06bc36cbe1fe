package com.norrolix.tool.action;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Export action: text, icon and command id; subclasses give run() what to export. ExcelCoder
 * writes rows to a spreadsheet file.
 */
public class ExportAction extends ActionBase {

	public ExportAction() {
		super(Messages.getMessage("tool.action.export")); //$NON-NLS-1$
		setToolTipText(getText());
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT));
		setActionDefinitionId("com.norrolix.ui.action.export"); //$NON-NLS-1$
		setId("export"); //$NON-NLS-1$
	}

	/** Writes a spreadsheet: a writer, a workbook, sheets, and rows of text cells. */
	public static class ExcelCoder {

		public ExcelWriter createWriter(String fileName) {
			return ExcelHandlerFactory.getExcelWriter(fileName);
		}

		public Object createWorkbook(String fileName, ExcelWriter writer) {
			return writer.createWorkbook(fileName);
		}

		public Object createSheet(ExcelWriter writer, Object workbook, String name, int index) {
			return writer.createSheet(workbook, name, index);
		}

		/** Writes the column names as the sheet's first row. */
		public void writeSheetColumnHeader(ExcelWriter writer, Object workbook, Object sheet, List<String> columns) {
			// Row 0 is the header, so data rows written with writeSheetRow start at 1.
			writer.writeRow(sheet, 0, columns);
		}

		public void writeSheetRow(ExcelWriter writer, Object workbook, Object sheet, int rowIndex, List<String> values) {
			writer.writeRow(sheet, rowIndex, values);
		}

		/** Saves the workbook to its file. */
		public void writeWorkbook(ExcelWriter writer, Object workbook) {
			try {
				writer.write(workbook);
			} catch (IOException e) {
				// Wrapped as unchecked so callers need not declare IOException.
				// TableExportAction.run catches it as a RuntimeException.
				throw new UncheckedIOException(e);
			}
		}

		public void closeWorkbook(ExcelWriter writer, Object workbook) {
			// TableExportAction.writeExcel calls this in a finally block, so it also runs after a
			// failed write.
			writer.close(workbook);
		}

	}

}
