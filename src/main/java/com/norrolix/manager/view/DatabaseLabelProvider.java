/*
 * Builds tree labels as styled text: the inherited plain label, followed by " - " and the database
 * comment of a table, view or column node when the comment-display preference is on. The comment
 * part is drawn with the shared italic qualifier-colour styler. Line breaks in the comment are
 * flattened so the label stays on one line.
 */
package com.norrolix.manager.view;

import com.norrolix.common.gui.navigator.ResourceLabelProvider;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.tool.preference.ToolPreference;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

public class DatabaseLabelProvider extends ResourceLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider{

	/**
	 * One styler instance serves every label this provider builds; it holds only a font and colour
	 * names, and the colours are looked up again each time it is applied.
	 */
	private DatabaseStyler databaseStyler = new DatabaseStyler();
	
	@Override
	public StyledString getStyledText(Object element) {
		StyledString styledText = new StyledString(super.getText(element));
		// With comments hidden, the result has no styled ranges and is just the inherited text.
		if (!ToolPreference.isDisplayComment()) {
			return styledText;
		}
		if (element instanceof TableNode) {
			Table table = (Table) ((TableNode)element).getNodeObject();
			// When StringUtil.isNotEmpty is false nothing is appended, so no dangling " - "
			// separator appears; the same check guards the view and column branches.
			if (StringUtil.isNotEmpty(table.getComment())) {
				styledText.append(" - ", databaseStyler);
				styledText.append(formatComment(table.getComment()), databaseStyler);
			}
		} else if (element instanceof ViewNode) {
			View view = (View) ((ViewNode)element).getNodeObject();
			if (StringUtil.isNotEmpty(view.getComment())) {
				styledText.append(" - ", databaseStyler);
				styledText.append(formatComment(view.getComment()), databaseStyler);
			}
		} else if (element instanceof ColumnNode) {
			Column column = (Column) ((ColumnNode)element).getNodeObject();
			// A column's comment is read from its wrapped SQL column object, not from the node's
			// model object itself.
			if (StringUtil.isNotEmpty(column.getSqlColumn().getComment())) {
				styledText.append(" - ", databaseStyler);
				styledText.append(formatComment(column.getSqlColumn().getComment()), databaseStyler);
			}
		}
		
		return styledText;
	}
	
	private String formatComment(String comment) {
		if (StringUtil.isEmpty(comment)) {
			return comment;
		}
		// Each separator is replaced one-for-one, so "a\r\nb" becomes "a  b" with two spaces and
		// the length is unchanged.
		comment = comment.replace("\n", " ").replace("\r", " ");
		return comment;
	}
	
	private class DatabaseStyler extends StyledString.Styler {

		private ColorRegistry colorRegistry = JFaceResources.getColorRegistry();

		private Font font;
		private String fForegroundColorName;
		private String fBackgroundColorName;

		public DatabaseStyler() {
			// Default style: italic font, foreground taken from the registry key QUALIFIER_COLOR,
			// and no background, so the text keeps its existing background.
			this(FONT_ITALIC, "QUALIFIER_COLOR", null);
		}

		public DatabaseStyler(Font font, String foregroundColorName, String backgroundColorName) {
			this.font = font;
			fForegroundColorName = foregroundColorName;
			fBackgroundColorName = backgroundColorName;
		}

		/**
		 * Each setting left null is skipped, so that attribute of the text style keeps whatever
		 * value it already had.
		 */
		public void applyStyles(TextStyle textStyle) {
			if (font != null) {
				textStyle.font = font;
			}
			if (fForegroundColorName != null) {
				textStyle.foreground = colorRegistry.get(fForegroundColorName);
			}
			if (fBackgroundColorName != null) {
				textStyle.background = colorRegistry.get(fBackgroundColorName);
			}
		}
	}

}
