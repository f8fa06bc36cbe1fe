/*
 * Builds a bordered panel with a title label, a toolbar with add, delete, up and down buttons, and
 * a PartitionItemTableViewer below them, laid out in a three-column grid. The constructor sets the
 * layout and calls createPartitionModelTable, which creates the widgets and connects delete, up
 * and down to the viewer. The add button gets a handler only when a subclass returns one from
 * createAddListener. setEnabled turns the toolbar and the table on or off together.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.dialog.table.PartitionItemTableViewer;
import com.norrolix.manager.dialog.table.TableDialog;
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

/**
 * 分区表分区TableViewer
 */
class PartitionModelTableComposite extends Composite {
    private ToolItem addModelItem;
    private ToolItem deleteModelItem;
    private ToolItem upModelItem;
    private ToolItem downModelItem;
    /**
     * Package-visible so the dialog can reach the rows. It is assigned in
     * createPartitionModelTable, which the constructor calls.
     */
    PartitionItemTableViewer modelTv;
    private ToolBar toolBar;

    /**
     * 包含 Table 及其基础工具栏的 Composite 构造方法
     * @param parent 父控件
     * @param title 表标题
     */
    public PartitionModelTableComposite(Composite parent, String title, TableDialog tableDialog) {
        super(parent, SWT.BORDER);
        // The label fills the first grid column and the toolbar spans the other two. The table
        // takes a full row of three below them.
        GridLayout gl = new GridLayout(3, false);
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.verticalSpacing = 5;
        setLayout(gl);
        createPartitionModelTable(this, title, tableDialog);
    }

    /**
     * 移除所有元素
     */
    public void removeElementsAll() {
        // When the table holds no rows, nothing is removed.
        Object[] objs = modelTv.getElements();
        if (objs != null && objs.length > 0) {
            modelTv.remove(objs);
        }
    }

    /**
     * 创建分区表分区TableViewer
     */
    public PartitionItemTableViewer createPartitionModelTable(Composite comp, String title, TableDialog tableDialog) {
        // 表标题
        Label modelTvLabel = new Label(comp, SWT.NULL);
        modelTvLabel.setText(title);
        // 工具栏
        toolBar = new ToolBar(comp, SWT.RIGHT_TO_LEFT | SWT.FLAT | SWT.H_SCROLL);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false, 2, 1));
        // 创建 下移列 工具按钮
        downModelItem = new ToolItem(toolBar, SWT.PUSH);
        downModelItem.setImage(ImageFactory.getImage(Images.DOWN));
        downModelItem.setDisabledImage(ImageFactory.getImage(Images.DOWN_DISABLED));
        downModelItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_downcol"));
        // 创建 上移列 工具按钮
        upModelItem = new ToolItem(toolBar, SWT.PUSH);
        upModelItem.setImage(ImageFactory.getImage(Images.UP));
        upModelItem.setDisabledImage(ImageFactory.getImage(Images.UP_DISABLED));
        upModelItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_upcol"));
        // 创建 删除列 工具按钮
        deleteModelItem = new ToolItem(toolBar, SWT.PUSH);
        deleteModelItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
        deleteModelItem.setDisabledImage(ImageFactory.getImage(Images.DELETE_DISABLED));
        deleteModelItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_delcol"));
        // 创建 添加列 工具按钮
        addModelItem = new ToolItem(toolBar, SWT.PUSH);
        addModelItem.setImage(ImageFactory.getImage(Images.ADD));
        addModelItem.setDisabledImage(ImageFactory.getImage(Images.ADD_DISABLED));
        addModelItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_addcol"));
        // Table
        modelTv = new PartitionItemTableViewer(comp, tableDialog);
        // 设置表格的 layoutData
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        modelTv.getTable().setLayoutData(gd);
        // 增加监听
        // 添加
        SelectionListener addListener = createAddListener();
        // The base class returns null, which leaves the add button without a handler.
        if (addListener != null) {
            addModelItem.addSelectionListener(addListener);
        }
        // 删除
        deleteModelItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                modelTv.deleteSelectElement();
            }
        });
        // 上移
        upModelItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // true moves the selected rows up; the down button below passes false.
                modelTv.upAndDown(true);
            }
        });
        // 下移
        downModelItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                modelTv.upAndDown(false);
            }
        });
        return modelTv;
    }

    /**
     * 添加分区模块，重写此方法来创建相对应的监听
     */
    protected SelectionListener createAddListener() {
        // Subclasses override this to supply the add action, usually one that calls the viewer's
        // addElement.
        return null;
    }

    /**
     * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The toolbar and the table are disabled one by one, and the table is redrawn so its new
        // state shows right away.
        toolBar.setEnabled(enabled);
        modelTv.getTable().setEnabled(enabled);
        modelTv.getTable().redraw();
        super.setEnabled(enabled);
    }
}
