/*
 * Builds a checkbox panel for choosing which kinds of database object a search covers, plus two
 * push buttons that tick or clear every box at once. addSearchTypes creates 22 check buttons in a
 * fixed order on the caller's composite, then the two push buttons, and wires both push buttons to
 * one listener that routes to selectAllTypes. The check button fields are shared between the
 * creation code and selectAllTypes, so selectAllTypes can only run after addSearchTypes has
 * assigned them. Every box starts ticked.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.dialog.DatabaseObjectDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

public class ObjectDialog extends DatabaseObjectDialog {
	/**
	 * There is one field per search type. Each is null until addSearchTypes assigns it, and each
	 * check button is also listed in selectAllTypes, so adding a new type means touching both
	 * places.
	 */
	protected Button		tableBtn;
	protected Button		viewBtn;
	protected Button		mViewBtn;
	protected Button		procBtn;
	protected Button		funcBtn;
	protected Button		seqBtn;
	protected Button		trigBtn;
	protected Button		pkgBtn;
	protected Button		classBtn;
	protected Button		typeBtn;
	protected Button		synonymBtn;
	protected Button		domainBtn;
	protected Button		contextBtn;
	protected Button		roleBtn;
	protected Button		userBtn;
	protected Button		schemaBtn;
	protected Button		dirBtn;
	protected Button		dbLinkBtn;
	protected Button		indexBtn;
	protected Button		keyBtn;
	protected Button		consBtn;
	protected Button		operBtn;
	protected Button		allBtn;
	protected Button		noneBtn;

	/**
	 * No pages are added here. The type checkboxes are placed by addSearchTypes on whatever
	 * composite its caller passes in.
	 */
	protected void addPages() {
	}

	/**
	 * Creation order is placement order, because a grid layout fills cells row by row. Each check
	 * button fills its cell and grabs extra horizontal space, but not vertical space.
	 */
	protected void addSearchTypes(Composite rootComp) {
		// 表
		tableBtn = new Button(rootComp, SWT.CHECK);
		tableBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_table"));
		tableBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 视图
		viewBtn = new Button(rootComp, SWT.CHECK);
		viewBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_view"));
		viewBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 物化视图
		mViewBtn = new Button(rootComp, SWT.CHECK);
		mViewBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_materialized_view"));
		mViewBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 过程
		procBtn = new Button(rootComp, SWT.CHECK);
		procBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_procedure"));
		procBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 函数
		funcBtn = new Button(rootComp, SWT.CHECK);
		funcBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_function"));
		funcBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 序列
		seqBtn = new Button(rootComp, SWT.CHECK);
		seqBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_sequence"));
		seqBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 触发器
		trigBtn = new Button(rootComp, SWT.CHECK);
		trigBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_trigger"));
		trigBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 包
		pkgBtn = new Button(rootComp, SWT.CHECK);
		pkgBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_package"));
		pkgBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// CLASS
		classBtn = new Button(rootComp, SWT.CHECK);
		classBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_class"));
		classBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 类型
		typeBtn = new Button(rootComp, SWT.CHECK);
		typeBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_type"));
		typeBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 同义词
		synonymBtn = new Button(rootComp, SWT.CHECK);
		synonymBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_synonym"));
		synonymBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 域
		domainBtn = new Button(rootComp, SWT.CHECK);
		domainBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_domain"));
		domainBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 上下文
		contextBtn = new Button(rootComp, SWT.CHECK);
		contextBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_context"));
		contextBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 角色
		roleBtn = new Button(rootComp, SWT.CHECK);
		roleBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_role"));
		roleBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 用户
		userBtn = new Button(rootComp, SWT.CHECK);
		userBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_user"));
		userBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 模式
		schemaBtn = new Button(rootComp, SWT.CHECK);
		schemaBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_schema"));
		schemaBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// DIR
		dirBtn = new Button(rootComp, SWT.CHECK);
		dirBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_dir"));
		dirBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// DBLINK
		dbLinkBtn = new Button(rootComp, SWT.CHECK);
		dbLinkBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_dblink"));
		dbLinkBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// INDEX
		indexBtn = new Button(rootComp, SWT.CHECK);
		indexBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_index"));
		indexBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// KEY
		keyBtn = new Button(rootComp, SWT.CHECK);
		keyBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_key"));
		keyBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// CONSTRAINT
		consBtn = new Button(rootComp, SWT.CHECK);
		consBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_constraint"));
		consBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// OPERATOR
		operBtn = new Button(rootComp, SWT.CHECK);
		operBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_operator"));
		// The operator box alone spans three columns. With a three-column parent, the first 21
		// boxes fill seven full rows, the 22nd box (operator) takes all of row eight, and the push
		// buttons start on row nine. With another column count the placement shifts.
		operBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		// 增加[全选]和[全不选]按钮
		GridData gd = new GridData(SWT.LEFT, SWT.FILL, false, false);
		gd.widthHint = 60;

		allBtn = new Button(rootComp, SWT.PUSH);
		allBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_all"));
		allBtn.setLayoutData(gd);

		noneBtn = new Button(rootComp, SWT.PUSH);
		noneBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_none"));
		noneBtn.setLayoutData(gd);

		// Listeners
		SelectionListener listener = new SelectionListener() {
			// Default-selection events are ignored; only widgetSelected reacts.
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				Widget w = e.widget;
				if (w == allBtn) {
					selectAllTypes(true);
				} else if (w == noneBtn) {
					selectAllTypes(false);
				}
			}

		};
		allBtn.addSelectionListener(listener);
		noneBtn.addSelectionListener(listener);

		// 初始时全选
		selectAllTypes(true);
	}

	/**
	 * Sets the same checked state on each of the 22 type boxes and leaves the push buttons alone.
	 * Because setSelection changes the state programmatically, it does not fire selection events
	 * on the checkboxes.
	 */
	private void selectAllTypes(boolean selected) {
		tableBtn.setSelection(selected);
		viewBtn.setSelection(selected);
		mViewBtn.setSelection(selected);
		procBtn.setSelection(selected);
		funcBtn.setSelection(selected);
		seqBtn.setSelection(selected);
		trigBtn.setSelection(selected);
		pkgBtn.setSelection(selected);
		classBtn.setSelection(selected);
		typeBtn.setSelection(selected);
		synonymBtn.setSelection(selected);
		domainBtn.setSelection(selected);
		contextBtn.setSelection(selected);
		roleBtn.setSelection(selected);
		userBtn.setSelection(selected);
		schemaBtn.setSelection(selected);
		dirBtn.setSelection(selected);
		dbLinkBtn.setSelection(selected);
		indexBtn.setSelection(selected);
		keyBtn.setSelection(selected);
		consBtn.setSelection(selected);
		operBtn.setSelection(selected);
	}
}
