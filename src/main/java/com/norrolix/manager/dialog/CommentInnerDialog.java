/*
 * Edits a comment string in a multi-line text box without saving it anywhere. The caller passes
 * the starting text in and reads the result back with getComment after the dialog closes. Only
 * okPressed replaces the stored value, so after a cancel getComment still returns the value given
 * to the constructor.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CommentInnerDialog extends AbstractDialog {
    private Text   commentText;
    private String comment;

    public CommentInnerDialog(Shell parent, String comment) {
        super(parent);
        this.comment = comment;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Clears the shell image so the dialog shows no icon.
        newShell.setImage(null);
        newShell.setText(Messages.getMessage("manager.dialog.comment_dialog.title.comment")); //$NON-NLS-1$
        SWTUtility.centerShell(newShell);
        newShell.setSize(430, 230);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        commentText = new Text(comp, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        commentText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        commentText.setFocus();
        commentText.setText(comment);
        if (comment != null) {
            // Places the caret after the existing text.
            commentText.setSelection(comment.length());
        }
        return comp;
    }

    public boolean isHelpAvailable() {
        // Returning false reports that this dialog offers no help.
        return false;
    }

    protected boolean isShowProgressBar() {
        // Returning false turns off the progress bar for this dialog.
        return false;
    }

    @Override
    protected void okPressed() {
        // Trims the text with trimToEmpty before storing it.
        comment = StringUtil.trimToEmpty(commentText.getText());
        super.okPressed();

    }

    public String getComment() {
        return comment;
    }
}
