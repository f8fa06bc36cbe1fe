/*
 * Shows the saved terminal sessions in a table and lets the user add, edit, delete and open them.
 * afterCreate loads the list from ITerminalService into a TerminalSessionTableViewer. Add and
 * modify open a TerminalSessionDialog that persists the session itself, after which this dialog
 * only updates the table; remove writes the reduced list back through saveTerminalSessions. The OK
 * button, relabeled as open, starts an editor for every selected session, and a double-click in
 * the table does the same for one row after closing this dialog.
 */
package com.norrolix.manager.editor.terminal;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.manager.service.ITerminalService;
import com.norrolix.tool.resource.image.Images;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 *
 * 终端会话组对话框
 *
 */
public class TerminalSessionGroupDialog extends AbstractDialog {

    /**
     * Table of TerminalSessionModel rows, created in createDialogArea and filled in afterCreate.
     */
    private TerminalSessionTableViewer tstv;
    private Label label;
    private ToolBar toolBar;
    /**
     * Toolbar items whose enabled state follows the table selection.
     */
    private ToolItem add, remove, modify;

    public TerminalSessionGroupDialog(Shell parent) {
        // Primary modal: it blocks only its parent window.
        super(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        Composite c = new Composite(composite, SWT.NONE);
        c.setLayout(new GridLayout(2, false));
        c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, canClose, canClose));
        createToolBar(c);
        // The dialog is passed in so the table's double-click handler can close it before opening
        // a session.
        tstv = new TerminalSessionTableViewer(c, this);
        tstv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // Keeps the buttons in step with the selection: one or more rows enables remove and open,
        // and exactly one enables modify, because editing works on a single row.
        tstv.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                Object[] selections = tstv.getSelectionElements();
                remove.setEnabled(selections != null && selections.length > 0);
                getOkButton().setEnabled(selections != null && selections.length > 0);
                modify.setEnabled(selections.length == 1);
            }
        });
        return composite;
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        getOkButton().setText(Messages.getMessage("manager.terminalSessionGroupDialog.open"));
        getOkButton().setEnabled(false);
        getButton(IDialogConstants.CANCEL_ID).setText(Messages.getMessage("manager.terminalSessionGroupDialog.close"));
        modify.setEnabled(tstv.getSelectionElements().length == 1);
        remove.setEnabled(tstv.getSelectionElements().length > 0);
        ITerminalService service = ServiceLocator.getService(ITerminalService.class);
        List<TerminalSessionModel> sessions = service.getTerminalSessionModels();
        // Rows are loaded from the service each time the dialog opens; the table holds the model
        // objects themselves, which the add, modify and remove handlers rely on.
        tstv.add(sessions.toArray(new TerminalSessionModel[0]));
    }

    private void createToolBar(Composite composite) {
        // 会话列表
        label = new Label(composite, SWT.NONE);
        label.setText(Messages.getMessage("manager.terminalSessionGroupDialog.session_list"));
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
        toolBar = new ToolBar(composite, SWT.HORIZONTAL | SWT.FLAT);
        toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        add = new ToolItem(toolBar, SWT.PUSH);
        add.setImage(ImageFactory.getImage(Images.ADD));
        add.setToolTipText(Messages.getMessage("manager.terminalSessionGroupDialog.add_session"));
        remove = new ToolItem(toolBar, SWT.PUSH);
        remove.setImage(ImageFactory.getImage(Images.DELETE_ROW));
        remove.setToolTipText(Messages.getMessage("manager.terminalSessionGroupDialog.remove_session"));
        modify = new ToolItem(toolBar, SWT.PUSH);
        modify.setImage(ImageFactory.getImage(Images.EDIT));
        modify.setToolTipText(Messages.getMessage("manager.terminalSessionGroupDialog.modify_session"));

        add.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                TerminalSessionModel model = new TerminalSessionModel();
                // With actionType 1 and external false, the session dialog adds the model to the
                // service on OK, so this handler only appends the same object to the table.
                TerminalSessionDialog dialog = new TerminalSessionDialog(null, 1, model, false);
                if (dialog.open() == Window.OK) {
                    tstv.add(new Object[] { model });
                }
            }
        });
        remove.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                ITerminalService service = ServiceLocator.getService(ITerminalService.class);
                // Starts from the service's full list rather than the table, so the removed rows
                // are dropped from the stored data; the copy-on-write list lets the loop below
                // remove elements while iterating without a ConcurrentModificationException.
                List<TerminalSessionModel> sessions = new CopyOnWriteArrayList<>(service.getTerminalSessionModels());
                Object[] selections = tstv.removeSelections();
                // Matching is by id rather than object identity, so a selected row still matches
                // its stored session even if the service returns different instances.
                Set<String> set = new HashSet<>();
                for (Object selection : selections) {
                    TerminalSessionModel model = (TerminalSessionModel) selection;
                    set.add(model.getId());
                }
                for (TerminalSessionModel session : sessions) {
                    if (set.contains(session.getId())) {
                        sessions.remove(session);
                    }
                }
                // The whole remaining list is written back in one call; for example, with stored
                // ids 1, 2 and 3 and rows 1 and 3 selected, only session 2 is saved.
                service.saveTerminalSessions(sessions);
            }
        });

        modify.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Uses the focus cell's row rather than the selection; modify is enabled only when
                // exactly one row is selected.
                TableCell tableCell = tstv.getFocusCell();
                int row = tableCell.getRow();
                TerminalSessionModel model = (TerminalSessionModel) tstv.getElement(row);
                TerminalSessionDialog dialog = new TerminalSessionDialog(null, 2, model, false);
                if (dialog.open() == Window.OK) {
                    // The session dialog edits the table's own model object, so a refresh is
                    // enough to show the new name and command.
                    tstv.refresh();
                }
            }
        });
    }

    protected Point getInitialSize() {
        return new Point(600, 500);
    }

    @Override
    protected void okPressed() {
        // Opens every selected session, each in its own terminal editor, before the dialog closes.
        Object[] objects = tstv.getSelectionElements();
        for (Object object : objects) {
            TerminalSessionModel model = (TerminalSessionModel) object;
            model.open();
        }
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("manager.terminalSessionGroupDialog.title"));
        newShell.setImage(ImageFactory.getImage(Images.CONSOLE_VIEW));
        setHelpAvailable(false);
    }
}
