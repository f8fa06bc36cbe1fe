/*
 * Lays out a bordered panel with a toolbar of add, delete, up and down buttons above a
 * PartitionGroupItemTableViewer that spans the full width. Delete, up and down act directly on the
 * table's selection. Add is wired only when a subclass returns a listener from createAddListener.
 * setEnabled switches the toolbar and the table together so neither stays active alone.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class PartitionGroupTemplateComposite extends Composite {
	private ToolBar toolBar;

	private ToolItem addTemplateItem;
	private ToolItem deleteTemplateItem;
	private ToolItem upTemplateItem;
	private ToolItem downTemplateItem;

	/**
	 * Public so callers can read and change the template rows directly.
	 */
	public PartitionGroupItemTableViewer templateTv;

	public PartitionGroupTemplateComposite(Composite parent, final PartitionGroupDialog partitionGroupDialog) {
		super(parent, SWT.BORDER);
		// Three grid columns: a placeholder label in the first, the toolbar spanning the other
		// two, and the table spanning all three below.
		GridLayout gl = new GridLayout(3, false);
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.verticalSpacing = 5;
		this.setLayout(gl);

		createPartitionGroupTemplateTable(this, partitionGroupDialog);
	}

	private void createPartitionGroupTemplateTable(Composite comp, final PartitionGroupDialog partitionGroupDialog) {
		// 占位标签
		new Label(comp, SWT.NONE);

		// With right-to-left orientation the first item created sits at the right end, so from
		// left to right the buttons read add, delete, up, down.
		toolBar = new ToolBar(comp, SWT.FLAT | SWT.RIGHT_TO_LEFT);
		GridData toolGd = new GridData(SWT.FILL, SWT.END, true, false, 2, 1);
		toolBar.setLayoutData(toolGd);

		downTemplateItem = new ToolItem(toolBar, SWT.PUSH);
		downTemplateItem.setImage(ImageFactory.getImage(Images.DOWN));
		downTemplateItem.setDisabledImage(ImageFactory.getImage(Images.DOWN_DISABLED));
		downTemplateItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_downcol")); // 下移

		upTemplateItem = new ToolItem(toolBar, SWT.PUSH);
		upTemplateItem.setImage(ImageFactory.getImage(Images.UP));
		upTemplateItem.setDisabledImage(ImageFactory.getImage(Images.UP_DISABLED));
		upTemplateItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_upcol")); // 上移

		deleteTemplateItem = new ToolItem(toolBar, SWT.PUSH);
		deleteTemplateItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		deleteTemplateItem.setDisabledImage(ImageFactory.getImage(Images.DELETE_DISABLED));
		deleteTemplateItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_delcol")); // 删除

		addTemplateItem = new ToolItem(toolBar, SWT.PUSH);
		addTemplateItem.setImage(ImageFactory.getImage(Images.ADD));
		addTemplateItem.setDisabledImage(ImageFactory.getImage(Images.ADD_DISABLED));
		addTemplateItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_addcol")); // 添加

		// 表格模板
		templateTv = new PartitionGroupItemTableViewer(comp) {
			// Gives the mode combo an empty listener, so choosing a mode here triggers nothing
			// beyond the normal cell edit.
			protected SelectionAdapter typeSelectionAdapter() {
				return new SelectionAdapter() {
				};
			}
		};

		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 3;
		templateTv.getTable().setLayoutData(gd);

		// 下面是面板事件注册
		SelectionListener addListener = createAddListener();
		// This class returns null, so the add button has no action unless a subclass overrides
		// createAddListener.
		if (addListener != null) {
			addTemplateItem.addSelectionListener(addListener);
		}

		deleteTemplateItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				templateTv.deleteSelectElement();
			}
		});

		upTemplateItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// upAndDown comes from CommonTableViewer; true is passed for the up button and
				// false for down.
				templateTv.upAndDown(true);
			}
		});

		downTemplateItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				templateTv.upAndDown(false);
			}
		});
	}

	protected SelectionListener createAddListener() {
		return null;
	}

	@Override
	public void setEnabled(boolean enabled) {
		toolBar.setEnabled(enabled);
		templateTv.getTable().setEnabled(enabled);
		// Redrawn so the table repaints in its new enabled state.
		templateTv.getTable().redraw();

		super.setEnabled(enabled);
	}

	public void removeElementsAll() {
		Object[] objs = templateTv.getElements();
		// remove is called only when there are rows to remove.
		if (objs != null && objs.length > 0) {
			templateTv.remove(objs);
		}
	}
}
