/*
 * Browses database functions: a type combo and a filter box above a function table, with a
 * read-only detail box in the lower half of a vertical split. Picking a type clears the filter and
 * reloads that type's functions; typing in the filter reloads the selected type and keeps names
 * containing the text, ignoring case. Selecting exactly one row shows its name and description
 * below, and dragging a row carries its name as text, after which focus returns to the active
 * editor. The table starts filled from DMFunction.DM_FUNC_ALL_S.
 */
package com.norrolix.isql.view.function;

import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.model.DMFunction;
import com.norrolix.isql.model.FunItem;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.view.ViewPartBase;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;

public class FunctionView extends ViewPartBase {

	public static final String ID = "com.norrolix.isql.view.function.FunctionView";

	/** 函数类型选择框. */
	private Combo typeCombo;

	/** 关键字搜索框 */
	private Text searchText;

	/** 函数表格. */
	private FunctionTableViewer funTv;

	@Override
	public void createPartControl(Composite parent) {

		// 创建分割面板
		SplitComposite splitComposite = new SplitComposite(parent, SWT.VERTICAL);
		// 创建第一个 composite
		Composite firstComposite = new Composite(splitComposite, SWT.FILL);
		// Two grid columns, so each label sits beside its own input field.
		GridLayout gridLayout = new GridLayout(2, false);
		firstComposite.setLayout(gridLayout);

		// 选择框
		Label labelType = new Label(firstComposite, SWT.NONE);
		labelType.setText(Messages.getMessage("isql.view.function.function_view.type"));
		typeCombo = new Combo(firstComposite, SWT.BORDER | SWT.READ_ONLY);
		typeCombo.setItems(DMFunction.DM_FUNC_TYPES);
		// The first type is preselected, so getSelectionIndex has a value when the filter is used
		// before any type is picked.
		typeCombo.select(0);
		typeCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		// 输入框
		Label label = new Label(firstComposite, SWT.NONE);
		label.setText(Messages.getMessage("isql.view.function.function_view.filter"));
		searchText = new Text(firstComposite, SWT.BORDER);
		searchText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		// 表格
		funTv = new FunctionTableViewer(firstComposite);
		// The table spans both grid columns and is the only control in the upper part that grows
		// vertically.
		funTv.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));

		// 创建第二个 Composite
		Composite secondComposite = new Composite(splitComposite, SWT.FILL);
		gridLayout = new GridLayout(1, false);
		secondComposite.setLayout(gridLayout);

		// Final so the selection listener below can write the chosen function's details into it.
		final Text funText = new Text(secondComposite,
				SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		funText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// 设置两个composite
		splitComposite.setFirstControl(firstComposite);
		splitComposite.setSecondControl(secondComposite);
		splitComposite.setDivideLocation(0.7);

		// The table is registered as the view's selection provider, so other workbench parts can
		// see which function is selected.
		getSite().setSelectionProvider(funTv);

		WorkbenchManager.setHelp(funTv.getTable(), "com.norrolix.manager.FunctionView");

		typeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int select = typeCombo.getSelectionIndex();
				// The filter is cleared before reloading, and the null key passed next takes the
				// unfiltered branch of resetFuns, so the new type is listed in full.
				searchText.setText("");
				resetFuns(select, null);
			}
		});

		searchText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// The key is trimmed first, so a filter of only spaces lists the whole type.
				resetFuns(typeCombo.getSelectionIndex(), StringUtil.trimToEmpty(searchText.getText()));
			}
		});

		funTv.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection != null) {
					// With no row or with several rows selected, the detail box is cleared
					// instead.
					if (!selection.isEmpty() && selection.size() == 1) {
						FunItem fun = (FunItem) ((IStructuredSelection) selection).getFirstElement();
						// The details are four lines: a function heading, the name, a description
						// heading, and the description.
						String text = Messages.getMessage("isql.view.function.function_view.function")
								+ StringUtil.LINE_SEPARATOR;
						text += fun.getName() + StringUtil.LINE_SEPARATOR;
						text += Messages.getMessage("isql.view.function.function_view.description")
								+ StringUtil.LINE_SEPARATOR;
						text += fun.getDesc() + StringUtil.LINE_SEPARATOR;
						funText.setText(text);
					} else {
						funText.setText("");
					}
				}
			}
		});

		// The drop carries plain text, so a text editor can take the dragged name.
		funTv.addDragSupport(DND.DROP_MOVE, new Transfer[] { TextTransfer.getInstance() }, new DragSourceAdapter() {
			@Override
			public void dragSetData(DragSourceEvent event) {
				String str = "";
				Object[] elements = funTv.getSelectionElements();
				if (elements != null && elements.length != 0) {
					// Only the first selected function is dragged, with a line separator added
					// after its name; with nothing selected the data is an empty string.
					str = ((FunItem) elements[0]).getName() + StringUtil.LINE_SEPARATOR;
				}
				event.data = str;
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				// Focus goes back to the active editor, if there is one, so typing can go on where
				// the name was dropped.
				IEditorPart editor = WorkbenchManager.getActiveEditor();
				if (editor != null) {
					editor.setFocus();
				}
			}
		});

		funTv.setSortable(true);
		// This initial list does not come from resetFuns, so it does not depend on the combo's
		// selected type.
		funTv.setElements(DMFunction.DM_FUNC_ALL_S);
	}

	protected Control getControl() {
		// Returns the filter box, not the table.
		return searchText;
	}

	/*
	 * 重置函数显示
	 */
	private void resetFuns(int type, String key) {
		// The table is emptied first, so an unknown type or an empty function list leaves it
		// blank.
		funTv.removeAll();

		FunItem[] funs = DMFunction.getFunItems(type);
		if (funs == null || funs.length == 0) {
			return;
		} else if (StringUtil.isNotEmpty(key)) {
			for (FunItem fun : funs) {
				// Both sides are lowercased, so the key "sub" matches a function named SUBSTR;
				// functions are added one by one in their stored order.
				if (fun.getName().toLowerCase().contains(key.toLowerCase())) {
					funTv.add(fun);
				}
			}
		} else {
			// Without a key, the whole list for the type is set in a single call.
			funTv.setElements(funs);
		}
	}
}
