package com.norrolix.isql.view.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.gui.Controls;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.model.DMFunction;
import com.norrolix.isql.model.FunItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.junit.jupiter.api.Test;

/**
 * The function reference lists every built-in function, narrows the list by type and filter text,
 * describes the selected function and hands its name over when it is dragged into an editor.
 */
class FunctionViewTest {

	@Test
	void listFilterDescribeAndDragAFunction() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			// the workbench gives the view its site; the view makes its function table the site's selection provider
			ISelectionProvider[] siteSelection = new ISelectionProvider[1];
			// The proxy answers every site method with null, and false for boolean returns; only
			// the selection provider the view registers is kept.
			IViewSite site = (IViewSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IViewSite.class },
					(proxy, method, args) -> {
						if (method.getName().equals("setSelectionProvider")) {
							siteSelection[0] = (ISelectionProvider) args[0];
						}
						// A null return for a primitive boolean would throw on unboxing in the
						// proxy, hence FALSE.
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					});
			FunctionView view = new FunctionView();
			view.init(site);
			view.createPartControl(shell);

			// SWT.NONE is 0, so find takes the first control of the type, whatever its style.
			Combo typeCombo = find(shell, Combo.class, SWT.NONE);
			Table table = find(shell, Table.class, SWT.NONE);
			// The single-line text is the filter box and the multi-line one is the details pane.
			Text searchText = find(shell, Text.class, SWT.SINGLE);
			Text detailsText = find(shell, Text.class, SWT.MULTI);
			// The type combo starts on all functions, so every built-in is listed.
			assertEquals(DMFunction.DM_FUNC_ALL_S.length, table.getItemCount());

			typeCombo.select(DMFunction.DM_FUNC_NUM);
			typeCombo.notifyListeners(SWT.Selection, new Event());
			assertEquals(DMFunction.DM_FUNC_NUM_S.length, table.getItemCount());
			// No key event is sent; the list follows setText alone.
			searchText.setText("log");
			// Names come from column 1 of each row.
			assertEquals(List.of("LOG(n1[,n2])", "LOG10(n)"), names(table));

			FunItem log10 = (FunItem) table.getItem(1).getData();
			// Selecting through the provider the site received, as the workbench would, drives the
			// details pane.
			siteSelection[0].setSelection(new StructuredSelection(log10));
			String[] details = detailsText.getText().split("\\R");
			assertEquals("LOG10(n)", details[1]);
			assertEquals(log10.getDesc(), details[3]);

			// the drag source hands the selected name over as text (the SWT drag event is built as SWT builds it)
			DragSource dragSource = (DragSource) table.getData(DND.DRAG_SOURCE_KEY);
			// DNDEvent is not public, so it is built by reflection. The drag listener writes the
			// name into its data field.
			Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
			dndEvent.setAccessible(true);
			Event setData = (Event) dndEvent.newInstance();
			dragSource.notifyListeners(DND.DragSetData, setData);
			// The name handed over ends with the line separator.
			assertEquals("LOG10(n)" + StringUtil.LINE_SEPARATOR, setData.data);
		} finally {
			shell.dispose();
		}
	}

	/**
	 * The texts of column 1 of each row, in table order.
	 */
	private static List<String> names(Table table) {
		List<String> names = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			names.add(item.getText(1));
		}
		return names;
	}

	/** the first control of the type (with the style bit, when one is given) under the composite */
	private static <T extends Control> T find(Composite composite, Class<T> type, int style) {
		// With style 0 any control matches; otherwise one shared style bit is enough. Returns null
		// when nothing matches.
		return Controls.find(composite, type).stream().filter(c -> style == 0 || (c.getStyle() & style) != 0).findFirst().orElse(null);
	}
}
