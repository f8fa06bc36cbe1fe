/*
 * Lets the user create a connection working set, or edit an existing one, by moving server
 * connections between two tables: the left table holds connections outside the set and the right
 * table holds those inside it. afterCreate fills both tables from the connection service, and the
 * four buttons and double-clicks move rows between them. okPressed checks the name and calls save,
 * which writes the working set list and then the connection list back through the service. An
 * actionType of 1 means create; any other value is treated as edit.
 */
package com.norrolix.manager.workingset;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;

import java.io.IOException;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 数据库连接工作集的创建、修改对话框。
 */
public class ConnectionWorkingSetDialog extends AbstractDialog {
    
    /** 工作集名称文本框 */
    private Text workingSetNameText;
    /** 左边的数据库连接表格 */
    private CommonTableViewer leftTv;
    /** 右边的数据库连接表格 */
    private CommonTableViewer rightTv;
    /** 操作类型 */
    private int actionType;
    /** 原始的工作集 */
    private ConnectionWorkingSet orgWorkingSet;
    /** 编辑中的临时工作集 */
    private ConnectionWorkingSet tempWorkingSet;
    /** 数据库连接服务接口 */
    private IServerConnectionService connectionService = ServiceLocator.getService(IServerConnectionService.class);

    /**
     * 构造方法。
     * 
     * @param parentShell 父Shell
     * @param actionType 操作类型
     * @param workingSet 要被修改的工作集
     */
    public ConnectionWorkingSetDialog(Shell parentShell, int actionType, ConnectionWorkingSet workingSet) {
        super(parentShell, SWT.PRIMARY_MODAL | SWT.MAX);
        this.actionType = actionType;
        orgWorkingSet = workingSet;
        // In create mode the passed working set itself is filled in and stored by save. In edit
        // mode changes go to a separate object filled from the original by reset, and the original
        // is changed only through reset at the end of a successful save, so cancelling leaves it
        // as it was.
        if (actionType == 1) {
            tempWorkingSet = orgWorkingSet;
        } else {
            tempWorkingSet = new ConnectionWorkingSet();
            tempWorkingSet.reset(orgWorkingSet);
        }

        setHelpAvailable(false);
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title is chosen by whether a working set was passed, not by actionType.
        if (orgWorkingSet == null) {
            newShell.setText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.new.title"));//$NON-NLS-1$
        } else {
            newShell.setText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.modify.title"));//$NON-NLS-1$
        }
        newShell.setSize(700, 500);
        newShell.setImage(ImageFactory.getImage(Images.CONNECTION_WORKINGSET));
    }

    protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite)super.createDialogArea(parent);

        Label label = new Label(composite, SWT.WRAP);
        label.setText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.label.workingSetName"));//$NON-NLS-1$
        label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.FILL_HORIZONTAL));
        workingSetNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        workingSetNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        workingSetNameText.setFocus();

        Composite workingsetCom = new Composite(composite, SWT.NONE);
        workingsetCom.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The grid has four columns. The caption row fills them with the connections caption, a
        // hidden label, the content caption and another hidden label, so each caption lines up
        // with the table created below it in that order.
        workingsetCom.setLayout(new GridLayout(4, false));
        label = new Label(workingsetCom, SWT.WRAP);
        label.setText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.label.connection"));//$NON-NLS-1$
        label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.FILL_HORIZONTAL));
        label = new Label(workingsetCom, SWT.NONE);
        label.setVisible(false);
        label = new Label(workingsetCom, SWT.WRAP);
        label.setText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.label.workingSetContent"));//$NON-NLS-1$
        label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.FILL_HORIZONTAL));
        label = new Label(workingsetCom, SWT.NONE);
        label.setVisible(false);

        // The left table holds connections outside the set. It shows only the full name in column
        // 0, the database image, and no header, row header or grid lines.
        leftTv = new CommonTableViewer(workingsetCom) {
            protected Object getColumnText(Object element, int columnIndex) {
                ServerConnection connection = (ServerConnection)element;
                if (columnIndex == 0) {
                    return connection.getFullName();
                } else {
                    return "";
                }
            }

            protected Image getColumnImage(Object element, int columnIndex) {
                return ImageFactory.getImage(Images.DATABASE);
            }

            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

            protected int getColumnWidth(int columnIndex) {
                return 250;
            }

            public boolean isHeaderVisible() {
                return false;
            }

            public boolean isRowHeaderVisible() {
                return false;
            }

            public boolean isLinesVisible() {
                return false;
            }
        };
        leftTv.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite buttonComposite = new Composite(workingsetCom, SWT.NONE);
        buttonComposite.setLayout(new GridLayout(1, false));
        buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        Button addButton = new Button(buttonComposite, SWT.PUSH);
        addButton.setText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.button.add")); //$NON-NLS-1$
        addButton.setToolTipText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.button.add.toolTip")); //$NON-NLS-1$
        setButtonLayoutData(addButton);
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // When getSelectionElements returns null, it is treated as nothing selected: an
                // error is shown and neither table changes.
                Object[] elements = leftTv.getSelectionElements();
                if (elements == null) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.error.noSelection"));
                    return;
                }
                // Rows are added to the target table before they are removed from the source.
                rightTv.add(elements);
                leftTv.remove(elements);
            }
        });
        Button addAllButton = new Button(buttonComposite, SWT.PUSH);
        addAllButton.setText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.button.addAll")); //$NON-NLS-1$
        addAllButton.setToolTipText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.button.addAll.toolTip")); //$NON-NLS-1$
        setButtonLayoutData(addAllButton);
        addAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Moves every row of the left table at once, with no selection check.
                Object[] elements = leftTv.getElements();
                rightTv.add(elements);
                leftTv.remove(elements);
            }
        });

        Button removeButton = new Button(buttonComposite, SWT.PUSH);
        removeButton.setText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.button.remove")); //$NON-NLS-1$
        removeButton.setToolTipText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.button.remove.toolTip")); //$NON-NLS-1$
        setButtonLayoutData(removeButton);
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object[] elements = rightTv.getSelectionElements();
                if (elements == null) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.error.noSelection"));
                    return;
                }
                leftTv.add(elements);
                rightTv.remove(elements);
            }
        });

        Button removeAllButton = new Button(buttonComposite, SWT.PUSH);
        removeAllButton.setText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.button.removeAll")); //$NON-NLS-1$
        removeAllButton.setToolTipText(Messages.getMessage("manager.dialog.connectionWorkingSet_dialog.button.removeAll.toolTip")); //$NON-NLS-1$
        setButtonLayoutData(removeAllButton);
        removeAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object[] elements = rightTv.getElements();
                leftTv.add(elements);
                rightTv.remove(elements);
            }
        });

        // The right table is set up like the left one and holds the set's members; save reads its
        // rows to decide membership. It is created after the button listeners that use it, which
        // works because those listeners run only on user events after this method returns.
        rightTv = new CommonTableViewer(workingsetCom) {
            protected Object getColumnText(Object element, int columnIndex) {
                ServerConnection connection = (ServerConnection)element;
                if (columnIndex == 0) {
                    return connection.getFullName();
                } else {
                    return "";
                }
            }

            protected Image getColumnImage(Object element, int columnIndex) {
                return ImageFactory.getImage(Images.DATABASE);
            }

            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

            protected int getColumnWidth(int columnIndex) {
                return 250;
            }

            public boolean isHeaderVisible() {
                return false;
            }

            public boolean isRowHeaderVisible() {
                return false;
            }

            public boolean isLinesVisible() {
                return false;
            }
        };
        rightTv.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
        
        leftTv.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // A double-click fires a Selection event on the add button and so reuses its
                // listener, keeping the no-selection check and the move logic in one place.
                addButton.notifyListeners(SWT.Selection, null);
            }});
        
        rightTv.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                removeButton.notifyListeners(SWT.Selection, null);
            }});

        Dialog.applyDialogFont(composite);
        return composite;
    }

    protected void afterCreate() {
        super.afterCreate();
        // Each table is given one column and no rows before any connection is added.
        leftTv.setElements(new String[] {""}, new Object[] {});
        rightTv.setElements(new String[] {""}, new Object[] {});
        List<ServerConnection> connectionList = connectionService.getConnections();
        // In create mode every known connection starts on the left.
        if (actionType == 1) {// 新创建一个工作集
            for (ServerConnection connection : connectionList) {
                leftTv.add(connection);
            }
        } else {// 修改一个工作集
            workingSetNameText.setText(tempWorkingSet.name);
            // The default working set's name cannot be edited.
            workingSetNameText.setEditable(!tempWorkingSet.isDefault());
            for (ServerConnection connection : connectionList) {
                // A connection counts as inside the set when its workingSetId equals this set's
                // id; all others go to the left.
                if (StringUtil.equals(connection.workingSetId, tempWorkingSet.id)) {
                    rightTv.add(connection);
                } else {
                    leftTv.add(connection);
                }
            }
        }
    }

    protected void okPressed() {
        // The name is trimmed before the emptiness check, so a name of only spaces is rejected and
        // the dialog stays open with focus on the name field.
        String workingSetName = StringUtil.trim(workingSetNameText.getText());
        if (StringUtil.isEmpty(workingSetName)) {
            SimpleMessageDialog.openError(getShell(), Messages
                    .getMessage("manager.dialog.connectionWorkingSet_dialog.error.workingSetName.isEmpty"));//$NON-NLS-1$
            workingSetNameText.forceFocus();
            return;
        }
        // Any Throwable from save is shown in an exception dialog and the dialog stays open;
        // super.okPressed, which closes it, runs only after save succeeds.
        try {
            save(workingSetName);
        } catch (Throwable t) {
            ExceptionDialog.showException(getShell(), Messages
                    .getMessage("manager.dialog.connectionWorkingSet_dialog.error.config_error"), t);
            return;
        }
        super.okPressed();
    }

    private void save(String workingSetName) throws IOException {
        // The connections are reloaded from the service, and membership is then decided by
        // comparing ids with the rows in rightTv.
        List<ServerConnection> connectionList = connectionService.getConnections();
        // 创建一个工作集
        if (actionType == 1) {
            tempWorkingSet.name = workingSetName;
            List<ConnectionWorkingSet> connectWorkingSetList = connectionService.getConnectionWorkingSets();
            // The new set is appended to the stored list and saved before the connections are
            // updated, so if saveConnections then throws, the set itself is already saved.
            connectWorkingSetList.add(tempWorkingSet);
            connectionService.saveConnectionWorkingSets(connectWorkingSetList);

            for (ServerConnection connection : connectionList) {
                if (has(rightTv, connection)) {
                    // In create mode, connections not in the right table keep their current
                    // workingSetId.
                    connection.workingSetId = tempWorkingSet.id;
                }
            }
            connectionService.saveConnections(connectionList);
        } else {// 修改了一个工作集
            // The working set list is rewritten only when the trimmed name differs, and the stored
            // entry is found by id rather than by object identity.
            if (!StringUtil.equals(workingSetName, tempWorkingSet.name)) {
                tempWorkingSet.name = workingSetName;
                List<ConnectionWorkingSet> connectWorkingSetList = connectionService.getConnectionWorkingSets();
                for (ConnectionWorkingSet orgWorkingSet : connectWorkingSetList) {
                    if (StringUtil.equals(orgWorkingSet.id, tempWorkingSet.id)) {
                        orgWorkingSet.name = workingSetName;
                        break;
                    }
                }
                connectionService.saveConnectionWorkingSets(connectWorkingSetList);
            }

            // Example: the set holds A and B, and C is in another set. If the user moves B back to
            // the left, A keeps this id, B gets the default set's id, and C is untouched because
            // it is neither on the right nor in this set.
            for (ServerConnection connection : connectionList) {
                if (has(rightTv, connection)) {
                    connection.workingSetId = tempWorkingSet.id;
                } else if (StringUtil.equals(connection.workingSetId, tempWorkingSet.id)) {
                    connection.workingSetId = ConnectionWorkingSet.WORKING_SET_DEFAULT.id;
                }
            }
            connectionService.saveConnections(connectionList);
            orgWorkingSet.reset(tempWorkingSet);
        }
    }

    private boolean has(CommonTableViewer tv, ServerConnection connection) {
        // A null or empty element array yields false. Otherwise a match is made by id through
        // StringUtil.equals, so a connection counts even when the table holds a different object
        // with the same id.
        Object[] elements = tv.getElements();
        if (elements == null || elements.length == 0) {
            return false;
        }
        for (Object element : elements) {
            if (StringUtil.equals(connection.id, ((ServerConnection)element).id)) {
                return true;
            }
        }
        return false;
    }

}
