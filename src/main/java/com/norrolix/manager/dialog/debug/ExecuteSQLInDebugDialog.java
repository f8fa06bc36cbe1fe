/*
 * Gives a resizable dialog for typing one SQL statement while debugging, with previous and next
 * toolbar buttons that step through an in-memory list of statements. afterCreate seeds the list
 * with a blank entry and shows the current one, and each button moves the index before setUIStatus
 * loads that entry and updates both buttons. On OK the text must split into exactly one statement;
 * it is stored in the current slot, the dialog closes, and the debug DAO runs it before the
 * subclass gets the result through showDebuggerResult.
 */
package com.norrolix.manager.dialog.debug;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.model.debug.DebuggerResult;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

public abstract class ExecuteSQLInDebugDialog extends AbstractDialog {
    /**
     * Position in sqlList of the statement shown in the viewer; stays -1 until afterCreate sets
     * it.
     */
    private int sqlIndex = -1;
    /**
     * Statements reachable with the navigation buttons; a blank entry serves as the slot for a new
     * statement.
     */
    private List<String> sqlList = new ArrayList<>();
    private SqlTextViewer sqlViewer;
    private NextSQLAction nextSQLAction;
    private PreviousAction previousAction;
    private IDebugDao debugDao;

    public ExecuteSQLInDebugDialog(Shell parent, IDebugDao debugDao) {
        super(parent);
        this.debugDao = debugDao;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        setShellStyle(super.getShellStyle() | SWT.RESIZE | SWT.MAX | SWT.MIN);
        newShell.setText(Messages.getMessage("manager.dialog.debug.execute_sql_in_debug_dialog.title"));
        newShell.setImage(ImageFactory.getImage(Images.SQL));
        newShell.setSize(800, 600);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // A single column holds the toolbar row above the sash that holds the SQL viewer.
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 2;
        rootComposite.setLayout(layout);

        Composite toolBarComposite = new Composite(rootComposite, SWT.BORDER | SWT.SINGLE);
        layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 5;
        layout.verticalSpacing = 2;
        // Shared by the toolbar composite and the toolbar: fills the width with a 25-pixel height
        // hint but does not grab vertical space, so the sash below takes the remaining height.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.heightHint = 25;
        toolBarComposite.setLayout(layout);
        toolBarComposite.setLayoutData(gridData);
        ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
        ToolBar messageToolBar = toolBarManager.createControl(toolBarComposite);
        messageToolBar.setLayoutData(gridData);
        previousAction = new PreviousAction();
        nextSQLAction = new NextSQLAction();
        toolBarManager.add(previousAction);
        toolBarManager.add(nextSQLAction);
        // Forces the toolbar items for the two actions to be created before pack measures the
        // toolbar.
        toolBarManager.update(true);
        messageToolBar.pack();
        SashForm sashForm = new SashForm(rootComposite, SWT.BORDER);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sqlViewer = new SqlTextViewer(sashForm, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL, true);
        sqlViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        return rootComposite;
    }

    @Override
    protected void okPressed() {
        // Text that is blank after trimming closes the dialog like a plain OK, with nothing
        // executed and the list unchanged.
        String str = StringUtil.trimToEmpty(sqlViewer.getText());
        if (StringUtil.isEmpty(str)) {
            super.okPressed();
            return;
        }
        // A null or empty split result shows an error and returns without closing, so the user can
        // correct the text.
        List<String> tmpStrList = SQLUtil.splitSqls(str, null);
        if (null == tmpStrList || tmpStrList.size() == 0) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.debug.execute_sql_in_debug_dialog.failed_to_parse_sql"));
            return;
        }
        // For example "select 1; select 2" gives two items and is rejected; only one statement
        // runs at a time.
        if (tmpStrList.size() > 1) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.debug.execute_sql_in_debug_dialog.only_support_one_sql"));
            return;
        }
        // The whole trimmed text is written into the current slot before closing, so it is what
        // the list holds for that position.
        sqlList.set(sqlIndex, str);
        super.okPressed();
        // Runs only after super.okPressed has closed the dialog; the length and count limits are
        // read from the preferences on each call.
        showDebuggerResult(debugDao.getDebuggerResult(str,
                ManagerPreference.getDebugResultLengthLimit(),
                ManagerPreference.getDebugResultCountLimit()));
    }

    /**
     * Shows the result of the SQL executed when the OK button is pressed.
     *
     * @param desc desc
     */
    public abstract void showDebuggerResult(DebuggerResult desc);

    @Override
    protected void afterCreate() {
        // An empty list gets one blank entry at index 0; with size 1 and index 0 setUIStatus
        // disables both buttons.
        if (sqlList.size() == 0) {
            sqlList.add("");
            sqlIndex = 0;
        } else {
            // True when any entry is blank after trimming; otherwise a blank entry is appended at
            // the end.
            boolean flag = sqlList.stream().anyMatch(str -> {
                str = StringUtil.trimToEmpty(str);
                return StringUtil.isEmpty(str) ? true : false;
            });
            if (!flag) {
                sqlList.add("");
            }
        }
        setUIStatus(sqlIndex);
    }

    class NextSQLAction extends Action {

        NextSQLAction() {
            setToolTipText(Messages.getMessage("manager.dialog.debug.execute_sql_in_debug_dialog.next_action_title"));
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEXT));
        }

        @Override
        public void run() {
            runAction(true);
        }
    }

    class PreviousAction extends Action {
        PreviousAction() {
            setToolTipText(Messages.getMessage("manager.dialog.debug.execute_sql_in_debug_dialog.previous_action_title"));
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.PREVIOUS));
        }

        @Override
        public void run() {
            runAction(false);
        }
    }

    /**
     * No bounds check here; the index stays in range only because setUIStatus disables the button
     * at each end.
     */
    private void runAction(boolean next) {
        sqlIndex += next ? 1 : -1;
        setUIStatus(sqlIndex);
    }

    /**
     * Replaces the viewer text, so edits not confirmed with OK are lost on navigation. For
     * example, with 3 entries at index 2, previous is enabled and next is disabled.
     */
    private void setUIStatus(int sqlIndex) {
        sqlViewer.setText(sqlList.get(sqlIndex));
        previousAction.setEnabled(sqlIndex != 0);
        nextSQLAction.setEnabled(sqlIndex != this.sqlList.size() - 1);
    }
}
