/*
 * Builds a bordered panel with a title label, a toolbar of add, delete, up and down push items,
 * and a PartitionItemTableViewer table below them. The delete, up and down items forward clicks
 * straight to the table viewer's deleteSelectElement and upAndDown methods. The add item only gets
 * a listener when a subclass overrides createAddListener to return one. Enabling or disabling the
 * panel is passed on to the toolbar and the table, and the table is redrawn. The constructor sets
 * the grid layout before building the widgets, and the public templateTv field stays null until
 * createPartitionTemplateTable has run.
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

class PartitionTemplateComposite extends Composite {
    private ToolBar toolBar;
    private ToolItem addModelItem;
    private ToolItem deleteModelItem;
    private ToolItem upModelItem;
    private ToolItem downModelItem;
    /**
     * Public so other dialog code can reach the viewer directly; it is assigned inside
     * createPartitionTemplateTable, not at declaration.
     */
    public PartitionItemTableViewer templateTv;

    public PartitionTemplateComposite(Composite parent, String title, final TableDialog tableDialog) {
        super(parent, SWT.BORDER);
        // Three columns: the label takes the first cell, the toolbar spans the other two, and the
        // table fills a whole row of three beneath them.
        GridLayout gl = new GridLayout(3, false);
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.verticalSpacing = 5;
        this.setLayout(gl);
        // Runs inside the superclass constructor, so a subclass override of createAddListener
        // executes before that subclass's own field initializers and constructor body.
        createPartitionTemplateTable(this, title, tableDialog);
    }

    public void createPartitionTemplateTable(Composite comp, String title, final TableDialog tableDialog) {
        Label label = new Label(comp, SWT.NONE);
        label.setText(title);

        // right-to-left toolbar, so the items below appear in reverse order
        toolBar = new ToolBar(comp, SWT.FLAT | SWT.RIGHT_TO_LEFT);
        // Spans two columns and aligns to the bottom of the row, so the buttons sit level with the
        // label's baseline area rather than floating at the top.
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false, 2, 1));

        // With the right-to-left toolbar, this item, created first, ends up
        // rightmost, and add, created last, appears leftmost.
        downModelItem = new ToolItem(toolBar, SWT.PUSH);
        downModelItem.setImage(ImageFactory.getImage(Images.DOWN));
        downModelItem.setDisabledImage(ImageFactory.getImage(Images.DOWN_DISABLED));
        downModelItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_downcol"));

        upModelItem = new ToolItem(toolBar, SWT.PUSH);
        upModelItem.setImage(ImageFactory.getImage(Images.UP));
        upModelItem.setDisabledImage(ImageFactory.getImage(Images.UP_DISABLED));
        upModelItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_upcol"));

        deleteModelItem = new ToolItem(toolBar, SWT.PUSH);
        deleteModelItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
        deleteModelItem.setDisabledImage(ImageFactory.getImage(Images.DELETE_DISABLED));
        deleteModelItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_delcol"));

        addModelItem = new ToolItem(toolBar, SWT.PUSH);
        addModelItem.setImage(ImageFactory.getImage(Images.ADD));
        addModelItem.setDisabledImage(ImageFactory.getImage(Images.ADD_DISABLED));
        addModelItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_addcol"));

        // Created after the toolbar, so the grid layout places it on a new row; the span of 3
        // together with grab true, true lets it take all remaining space.
        templateTv = new PartitionItemTableViewer(comp, tableDialog);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        templateTv.getTable().setLayoutData(gd);

        // With the default null hook the add item is still shown and clickable but does nothing.
        SelectionListener addListener = createAddListener();
        if (addListener != null) {
            addModelItem.addSelectionListener(addListener);
        }

        deleteModelItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                templateTv.deleteSelectElement();
            }

        });

        upModelItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The up item passes true and the down item passes false to the same viewer
                // method.
                templateTv.upAndDown(true);
            }

        });

        downModelItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                templateTv.upAndDown(false);
            }

        });

    }

    /**
     * Subclass hook for the add action; returning null leaves the add item without any listener.
     */
    protected SelectionListener createAddListener() {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The toolbar and table are set explicitly as well as the composite itself, and the redraw
        // makes the table repaint in its new state.
        toolBar.setEnabled(enabled);
        templateTv.getTable().setEnabled(enabled);
        templateTv.getTable().redraw();
        super.setEnabled(enabled);
    }

    public void removeElementsAll() {
        // Removal is skipped when the viewer returns null or an empty array.
        Object[] objs = templateTv.getElements();
        if (objs != null && objs.length > 0) {
            templateTv.remove(objs);
        }
    }
}
