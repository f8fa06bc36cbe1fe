/*
 * Keeps the URL properties in a list that is also the viewer's input, so rows follow the list
 * order. Cell edits write straight into the UrlProperty objects, and getProperties turns the named
 * entries into a Properties object. Both columns are edited in place with text cell editors.
 */
package com.norrolix.tool.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.norrolix.common.i18n.Messages;

/**
 * Editable two-column table (name, value) of the connection URL properties.
 */
public class UrlPropertyTableViewer extends TableViewer {

	/**
	 * The backing list is shared with the viewer through setInput; add and removeSelected change
	 * the list and the table together.
	 */
	private final List<UrlProperty> properties = new ArrayList<UrlProperty>();

	public UrlPropertyTableViewer(Composite parent, int style) {
		super(parent, style | SWT.FULL_SELECTION);
		getTable().setHeaderVisible(true);
		getTable().setLinesVisible(true);
		setContentProvider(ArrayContentProvider.getInstance());
		createColumn(Messages.getMessage("tool.dialog.url_property_table_viewer.name"), true); //$NON-NLS-1$
		createColumn(Messages.getMessage("tool.dialog.url_property_table_viewer.value"), false); //$NON-NLS-1$
		// setInput needs the content provider already set, and it runs after the columns exist, so
		// the rows get their labels.
		setInput(properties);
	}

	/**
	 * nameColumn chooses which UrlProperty field the column shows and edits, and its width: 160
	 * for names, 240 for values.
	 */
	private void createColumn(String title, final boolean nameColumn) {
		TableViewerColumn column = new TableViewerColumn(this, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(nameColumn ? 160 : 240);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				UrlProperty property = (UrlProperty) element;
				return nameColumn ? property.getName() : property.getValue();
			}
		});
		column.setEditingSupport(new EditingSupport(this) {
			@Override
			protected CellEditor getCellEditor(Object element) {
				return new TextCellEditor(getTable());
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				UrlProperty property = (UrlProperty) element;
				String value = nameColumn ? property.getName() : property.getValue();
				// Null fields are offered as empty text, because a TextCellEditor works on String
				// values.
				return value == null ? "" : value; //$NON-NLS-1$
			}

			@Override
			protected void setValue(Object element, Object value) {
				UrlProperty property = (UrlProperty) element;
				if (nameColumn) {
					// Names are trimmed, so " user " is stored as "user", while values keep their
					// spaces exactly as typed.
					property.setName(String.valueOf(value).trim());
				} else {
					property.setValue(String.valueOf(value));
				}
				// Redraws only this row's labels after its model object changed.
				update(element, null);
			}
		});
	}

	/** Appends the given UrlProperty elements. */
	@Override
	public void add(Object[] elements) {
		for (Object element : elements) {
			properties.add((UrlProperty) element);
		}
		// The list gets the elements first, so a later refresh, which rereads the list, still
		// shows them.
		super.add(elements);
	}

	/** Removes the selected properties. */
	public void removeSelected() {
		for (Object element : getStructuredSelection().toList()) {
			properties.remove(element);
		}
		// Rereads the whole list instead of removing rows one by one.
		refresh();
	}

	/** The properties with a name, as Properties; null when there are none. */
	public Properties getProperties() {
		Properties props = new Properties();
		for (UrlProperty property : properties) {
			if (property.getName() != null && property.getName().length() > 0) {
				// Entries with a null or empty name are skipped, and a null value is stored as "".
				// When two entries share a name the later one wins, since setProperty replaces the
				// earlier value.
				props.setProperty(property.getName(), property.getValue() == null ? "" : property.getValue()); //$NON-NLS-1$
			}
		}
		return props.isEmpty() ? null : props;
	}

}
