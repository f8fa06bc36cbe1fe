/*
 * Edits one explain entry of a debug session, chosen either by a positive line number or by a
 * cursor name, together with the object it belongs to. The actionType passed in picks the mode: 1
 * adds a new entry to the explain table, 2 copies the edited fields back into the given entry, and
 * 3 shows the entry read-only. createDialogArea builds the form and prefills it in modes 2 and 3.
 * okPressed runs checkField, which builds newDebugLine, then asks debugDao for the explain text
 * when the debug form is initialised, and finally updates explainLineTv.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.editor.debug.DebugBottomTabFolder;
import com.norrolix.manager.editor.debug.DebugExplainPlanTableViewer;
import com.norrolix.manager.model.DebugExplain;
import com.norrolix.manager.model.QueryObject;
import com.norrolix.tool.resource.image.Images;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DebugExplainPalnMonitorDialog extends AbstractDialog {

    /**
     * The entry being modified or viewed; it is read whenever actionType is not 1, so it must be
     * non-null in modes 2 and 3.
     */
    private DebugExplain debugLine;
    /**
     * Rebuilt from the form on every checkField call and, in add mode, inserted into the table as
     * it is.
     */
    private DebugExplain newDebugLine;
    private int actionType;

    private Text valueText;
    private Text objNameText;
    private DebugExplainPlanTableViewer explainLineTv;
    private DebugBottomTabFolder debugBottomTabFolder;
    private IDebugDao debugDao;
    private Label valueLabel;
    private Button lineButton;
    private Button cursorButton;

    public DebugExplainPalnMonitorDialog(DebugExplain debugLine, DebugExplainPlanTableViewer explainLineTv,
            StyledText styledText, DebugBottomTabFolder debugBottomTabFolder, IDebugDao debugDao, int actionType) {
        // Passes a null parent shell to the base dialog.
        super(null);
        this.debugLine = debugLine;
        this.explainLineTv = explainLineTv;
        this.debugDao = debugDao;
        this.debugBottomTabFolder = debugBottomTabFolder;
        this.actionType = actionType;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (actionType == 1) {
            newShell.setText(Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.title_add"));
        } else if (actionType == 2) {
            newShell.setText(Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.title_modify"));
        } else if (actionType == 3) {
            newShell.setText(Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.title_view"));
        }
        if (SystemUtil.isUnix()) {
            newShell.setSize(450, 400);
        } else {
            newShell.setSize(450, 300);
        }
        newShell.setImage(ImageFactory.getImage(Images.EXPLAIN_PLAN));
        SWTUtility.centerShell(newShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        // Four columns: the type row holds a label, two radios and an empty filler label; the
        // object row holds a label, a text spanning two cells and a button; the value row holds a
        // label and a text spanning three cells; and the tip text spans all four.
        GridLayout gl = new GridLayout(4, false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        comp.setLayout(gl);

        Label typeLabel = new Label(comp, SWT.NONE);
        typeLabel.setText(Messages.getMessage("manager.dialog.debug_line_dialog.explain_type"));

        lineButton = new Button(comp, SWT.RADIO);
        lineButton.setText(Messages.getMessage("manager.dialog.debug_line_dialog.explain_type_line"));
        // Relabels the value field for the chosen type; valueLabel is created further down, but it
        // exists before any user click can fire this listener.
        lineButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (lineButton.getSelection()) {
                    valueLabel.setText(Messages.getMessage("manager.dialog.debug_line_dialog.line_num"));
                }
            }
        });
        cursorButton = new Button(comp, SWT.RADIO);
        cursorButton.setText(Messages.getMessage("manager.dialog.debug_line_dialog.explain_type_cursor"));
        cursorButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (cursorButton.getSelection()) {
                    valueLabel.setText(Messages.getMessage("manager.dialog.debug_line_dialog.cursor"));
                }
            }
        });

        new Label(comp, SWT.NONE);
        Label objNameLabel = new Label(comp, SWT.NONE);
        objNameLabel.setText(Messages.getMessage("manager.dialog.debug_line_dialog.obj_name"));

        objNameText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        objNameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
        objNameText.setEditable(false);

        Button objSelectButton = new Button(comp, SWT.NONE);
        objSelectButton.setText(Messages.getMessage("manager.dialog.debug_line_dialog.select_obj"));
        objSelectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only one object is accepted: a null or empty result changes nothing, more than
                // one shows a warning and leaves the name as it was, and exactly one puts its full
                // name into the read-only text.
                ObjectChooseDialog dialog =
                        new ObjectChooseDialog(Display.getDefault().getActiveShell(),
                                debugBottomTabFolder.getDebugForm().getSession(), 60);
                if (dialog.open() == Window.OK) {
                    QueryObject[] objects = dialog.getQueryObject();
                    if (objects == null || objects.length == 0) {
                        return;
                    } else if (objects.length > 1) {
                        SimpleMessageDialog.openWarning(getShell(),
                                Messages.getMessage("manager.dialog.debug_line_dialog.select_obj_olny_one"));
                    } else if (objects.length == 1) {
                        objNameText.setText(objects[0].getFullName());
                    }
                }
            }
        });

        valueLabel = new Label(comp, SWT.NONE);
        valueLabel.setText(Messages.getMessage("manager.dialog.debug_line_dialog.line_num"));

        valueText = new Text(comp, SWT.BORDER);
        valueText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
        valueText.setEditable(true);

        // View mode makes every input read-only or disabled, so the dialog only shows the values.
        if (actionType == 3) {
            valueText.setEditable(false);
            objNameText.setEditable(false);
            lineButton.setEnabled(false);
            cursorButton.setEnabled(false);
            objSelectButton.setEnabled(false);
        }

        // Modes 2 and 3 prefill the form from debugLine, selecting the radio that matches its
        // explain type and showing its line number or cursor name; add mode starts with the line
        // type selected and the fields empty.
        if (actionType != 1) {
            if (debugLine.getExplainType() == DebugExplain.TYPE_LINE) {
                lineButton.setSelection(true);
                cursorButton.setSelection(false);
                valueText.setText(String.valueOf(debugLine.getLineNum()));
            } else {
                lineButton.setSelection(false);
                cursorButton.setSelection(true);
                valueText.setText(debugLine.getCursorName());
            }
            objNameText.setText(debugLine.getObjSymbol());
        } else {
            lineButton.setSelection(true);
            cursorButton.setSelection(false);
        }

        Text tipText = new Text(comp, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
        // When the debug form does not support cursor explain, an extra note is appended to the
        // tip and the cursor radio is disabled below, so only line entries can be made.
        tipText.setText(Messages.getMessage("manager.dialog.debug_line_dialog.tip")
                + (debugBottomTabFolder.getDebugForm().isSupportCursorExplain() ? ""
                        : Messages.getMessage("manager.dialog.debug_line_dialog.tip_no_support_cursor")));
        tipText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        if (!debugBottomTabFolder.getDebugForm().isSupportCursorExplain()) {
            cursorButton.setEnabled(false);
        }
        return comp;
    }

    @Override
    protected void okPressed() {
        // View mode closes without validating or changing anything.
        if (actionType == 3) {
            super.okPressed();
            return;
        }
        if (checkField()) {
            List<DebugExplain> list = new ArrayList<DebugExplain>();
            list.add(newDebugLine);
            // The explain text is fetched only when the debug form is initialised, for the
            // one-element list at the current stack item, and the first result is taken; an
            // SQLException leaves the entry without explain text, and the dialog still closes.
            if (debugBottomTabFolder.getDebugForm().isInited()) {
                try {
                    List<String> explainList =
                            debugDao.getExplains(list, debugBottomTabFolder.getStackTv().getCurStackItem());
                    newDebugLine.setExplain(explainList.get(0));
                } catch (SQLException e1) {
                    // nothing to do
                }
            }
            if (actionType == 1) {
                explainLineTv.add(newDebugLine);
                explainLineTv.selectElement(newDebugLine);
            } else if (actionType == 2) {
                debugLine.setExplain("");
                debugLine.setExplainType(newDebugLine.getExplainType());
                debugLine.setLineNum(newDebugLine.getLineNum());
                debugLine.setObjSymbol(newDebugLine.getObjSymbol());
                debugLine.setCursorName(newDebugLine.getCursorName());
                debugLine.setExplain(newDebugLine.getExplain());
                explainLineTv.refresh(debugLine);
                explainLineTv.selectElement(debugLine);
                list.add(debugLine);
            }
            super.okPressed();
        }

    }

    /**
     * Reads the form into a new DebugExplain; the object name is trimmed but may be empty. For the
     * line type, the value must pass checkLineNum and is parsed again here; for the cursor type,
     * it must be non-blank. On failure it warns, focuses the value field and returns false, which
     * leaves the dialog open.
     */
    private boolean checkField() {
        newDebugLine = new DebugExplain();
        String value = StringUtil.trimToEmpty(objNameText.getText());
        newDebugLine.setObjSymbol(value);
        if (lineButton.getSelection()) {
            boolean flag = checkLineNum();
            if (!flag) {
                return false;
            }
            value = StringUtil.trimToEmpty(valueText.getText());
            newDebugLine.setExplainType(DebugExplain.TYPE_LINE);
            newDebugLine.setLineNum(Integer.parseInt(value));
        } else {
            value = StringUtil.trimToEmpty(valueText.getText());
            if (StringUtil.isEmpty(value)) {
                SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("manager.dialog.debug_line_dialog.cursor_is_empty"));
                valueText.forceFocus();
                return false;
            }
            newDebugLine.setExplainType(DebugExplain.TYPE_CURSOR);
            newDebugLine.setCursorName(value);
        }
        return true;
    }

    /**
     * Rejects, in this order, blank text, text that StringUtil.isInteger refuses, and values of
     * zero or less. The text is trimmed first, so " 12 " passes as 12, while "0" and "-3" fail the
     * last check.
     */
    private boolean checkLineNum() {
        String lineNumStr = StringUtil.trimToEmpty(valueText.getText());
        if (StringUtil.isEmpty(lineNumStr)) {
            SimpleMessageDialog.openWarning(getShell(),
                    Messages.getMessage("manager.dialog.debug_line_dialog.line_num_is_empty"));
            valueText.forceFocus();
            return false;
        }
        if (!StringUtil.isInteger(lineNumStr)) {
            SimpleMessageDialog.openWarning(getShell(),
                    Messages.getMessage("manager.dialog.debug_line_dialog.line_num_is_illegal"));
            valueText.forceFocus();
            return false;
        }
        int lineNum = Integer.parseInt(lineNumStr);
        if (lineNum <= 0) {
            SimpleMessageDialog.openWarning(getShell(),
                    Messages.getMessage("manager.dialog.debug_line_dialog.line_num_must_be_positive"));
            valueText.forceFocus();
            return false;
        }
        return true;
    }

    public boolean isHelpAvailable() {
        return false;
    }

}
