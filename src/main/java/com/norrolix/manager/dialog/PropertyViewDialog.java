/*
 * Modal read-only viewer for one property row. The title is the localized property label, a dash,
 * and cell 0 in double quotes. The body shows cell 1 in a wrapping, scrolling text box. The shell
 * is fixed at 450 by 300 and centred, it offers only an OK button, and help is off.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 属性值查看框
 */
class PropertyViewDialog extends AbstractDialog {

    private SQLRow row;
    
    public PropertyViewDialog(Shell parent, SQLRow row) {
        super(parent);
        this.row = row;
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // For a label L and a cell 0 of Name, the title reads L - "Name".
        newShell.setText(new StringBuilder(Messages.getMessage("manager.dialog.base_property_dialog.property"))
                .append(" - ").append('"').append(row.getValue(0)).append('"').toString());
        // The size is set before centring, so centring works from the final size.
        newShell.setSize(450, 300);
        SWTUtility.centerShell(newShell);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        GridLayout gl = new GridLayout(1, true);
        comp.setLayout(gl);
        Text contentText = new Text(comp, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        contentText.setLayoutData(gd);
        Object obj = row.getValue(1);
        // A null cell shows as empty text rather than the word null.
        contentText.setText(obj != null ? obj.toString() : "");
        return comp;
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
        // The final true makes OK the default button, so Enter closes the dialog.
        createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("manager.dialog.base_property_dialog.ok"), true);
    }
    
    @Override
    public boolean isHelpAvailable() {
        return false;
    }
    
}
