/*
 * Dialog that shows a filterable tree node's name and child count read-only and lets the user edit
 * a table of filter constraints. createDialogArea builds the widgets, wires the add, delete and
 * clear buttons to the table, then fills the table from the node's existing constraints, or with
 * one blank constraint if the node has none. On OK, checkField rejects any constraint with an
 * empty filter value and otherwise collects the table's constraints into consList, which callers
 * read through getConsList after the dialog closes.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.FilterConstraint;
import com.norrolix.manager.view.navigator.tree.node.FilterableTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 过滤功能的对话框
 * 
 */
public class FilterDialog extends AbstractDialog {

	// 过滤节点名的Label和文本框
	private Label objNameLabel;
	private Text objNameText;
	// 过滤条件的Label，子节点数量的Label和文本框
	private Label filtConsLabel;
	private Label subNodeCountLabel;
	private Text subNodeCountText;

	private FilterConstraintTableViewer consTv; // 过滤条件Table
	private Button addBtn; // 添加按钮
	private Button rmvBtn; // 删除按钮
	private Button clearBtn; // 清空按钮

	/**
	 * Set only by checkField: null when the table was empty at OK, otherwise the table's
	 * constraints in table order.
	 */
	private List<FilterConstraint> consList; // 当前的过滤条件

	/**
	 * The node's constraint list as read in initDialog; when it is null the table starts with one
	 * blank constraint instead.
	 */
	private List<FilterConstraint> orgConsList; // 原来的过滤条件
	private FilterableTreeNode fnode;
	/**
	 * 类构造器
	 * 
	 * @param parent
	 *            父窗口
	 * @param fnode
	 *            过滤的树节点
	 */
	public FilterDialog(Shell parent, FilterableTreeNode fnode) {
		super(parent);

		this.fnode = fnode;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setSize(600, 400);
		newShell.setText(Messages
				.getMessage("manager.dialog.filter_dialog.title.filter"));
		newShell.setImage(ImageFactory.getImage(Images.FILTER));

		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.FilterDialog");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout();
		// Two columns, a label on the left and its field on the right; rows that must fill the
		// whole width use horizontalSpan = 2.
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		comp.setLayout(gl);
		// 添加过滤节点名及编辑框
		objNameLabel = new Label(comp, SWT.NONE);
		objNameLabel.setText(Messages
				.getMessage("manager.dialog.filter_dialog.label.filter_node"));
		objNameText = new Text(comp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		objNameText.setLayoutData(gd);
		objNameText.setEditable(false);
		// 添加子节点数量及编辑框
		subNodeCountLabel = new Label(comp, SWT.NONE);
		subNodeCountLabel.setText(Messages
				.getMessage("manager.dialog.filter_dialog.label.sub_node_count"));
		subNodeCountText = new Text(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		subNodeCountText.setLayoutData(gd);
		subNodeCountText.setEditable(false);
		// 添加过滤条件列表
		filtConsLabel = new Label(comp, SWT.NONE);
		filtConsLabel.setText(Messages
				.getMessage("manager.dialog.filter_dialog.label.filter_condition"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		gd.verticalIndent = 10;
		filtConsLabel.setLayoutData(gd);
		consTv = new FilterConstraintTableViewer(comp);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		consTv.getTable().setLayoutData(gd);
		// 添加按钮
		Composite btnComp = new Composite(comp, SWT.FILL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		btnComp.setLayoutData(gd);
		gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginRight = 0;
		btnComp.setLayout(gl);

		// The empty label grabs all spare width in the first of the four columns, which pushes the
		// three buttons to the right edge.
		new Label(btnComp, SWT.NONE).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));
		addBtn = new Button(btnComp, SWT.PUSH);
		addBtn.setText(Messages
				.getMessage("manager.dialog.filter_dialog.label.add"));
		addBtn.setFocus();
		rmvBtn = new Button(btnComp, SWT.PUSH);
		rmvBtn.setText(Messages
				.getMessage("manager.dialog.filter_dialog.label.delete"));
		clearBtn = new Button(btnComp, SWT.PUSH);
		clearBtn.setText(Messages
				.getMessage("manager.dialog.filter_dialog.label.clear"));

		// 过滤条件事件处理
		final SelectionAdapter conTvListener = new SelectionAdapter() {
			// Shared by the table and all three buttons; it never reads its event, so the buttons
			// call it with null to refresh the delete and clear buttons after changing the table.
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = consTv.getSelectionElements();

				// Both buttons follow the current selection, so with no row selected both are
				// disabled.
				rmvBtn.setEnabled(MiscUtil.isNotEmpty(objs));
				clearBtn.setEnabled(MiscUtil.isNotEmpty(objs));
			}
		};
		consTv.addSelectionListener(conTvListener);
		// 添加按钮事件处理
		addBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Adds a blank constraint whose filter value is checked only when OK is pressed.
				consTv.addElement(new FilterConstraint());
				conTvListener.widgetSelected(null);
			}
		});
		// 删除按钮事件处理
		rmvBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				consTv.removeElement();
				conTvListener.widgetSelected(null);
			}
		});
		// 清空按钮事件处理
		clearBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				consTv.clearElement();
				conTvListener.widgetSelected(null);
			}
		});
		// 初始化
		initDialog();

		return comp;
	}

	// 初始化对话框
	private void initDialog() {
		objNameText.setText(StringUtil.trimToEmpty(fnode.getText()));
		subNodeCountText.setText(String.valueOf(fnode.getChildCount()));

		// Runs only after every widget and listener exists, because the null branch below fires
		// addBtn's listener, which adds a blank constraint and refreshes the button states.
		orgConsList = fnode.getConsList();
		if (orgConsList != null) {
			for (FilterConstraint cons : orgConsList)
				consTv.addElement(cons);
		} else
			// 没有原有条件时，模拟点击添加按钮加入一个空条件
			addBtn.notifyListeners(SWT.Selection, null);
		// Selects the first row, whether it came from the node or is the blank one added above.
		consTv.setSelection(0);
	}

	@Override
	protected void okPressed() {
		// The dialog closes only when every constraint is valid; otherwise it stays open with the
		// offending row selected.
		if (checkField())
			super.okPressed();
	}

	// 检查字段的合法性
	private boolean checkField() {
		// An empty table is accepted and yields null rather than an empty list, matching
		// getConsList's contract.
		Object[] elements = consTv.getElements();
		if (MiscUtil.isEmpty(elements)) {
			consList = null;
			return true;
		}
		// 检查所有的过滤条件
		consList = new ArrayList<FilterConstraint>();
		// Stops at the first constraint with an empty filter value; for rows A (value set), B
		// (empty), C, the error is shown, B is selected, and consList holds only A until the next
		// OK.
		for (int i = 0; i < elements.length; i++) {
			FilterConstraint cons = (FilterConstraint) elements[i];
			if (StringUtil.isEmpty(cons.getFilterValue())) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("manager.dialog.filter_dialog.error.filter_condition_can_not_be_null"));

				consTv.selectElements(new Object[] { cons });
				return false;
			} else {
				consList.add(cons);
			}
		}

		return true;
	}

	/**
	 * 获得当前设置的过滤条件
	 * 
	 * @return 当前设置的过滤条件，如果未设置条件，返回null
	 */
	public List<FilterConstraint> getConsList() {
		return consList;
	}

}
