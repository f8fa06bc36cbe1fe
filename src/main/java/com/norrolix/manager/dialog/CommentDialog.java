/*
 * Lets the user view and edit the database comment of the object behind a navigator tree node. The
 * constructor captures the current session and reads the existing comment through the comment DAO.
 * The dialog area shows that comment in a text box. On OK the trimmed text is stored in comment,
 * and service writes it through the DAO only when it differs from the original. A failure keeps
 * the dialog open and shows the error.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ICommentDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 注释
 */
public class CommentDialog extends AbstractDialog {
    /**
     * 注释Text
     */
    private Text        commentText;

    /**
     * 树节点
     */
    private NavigatorTreeNode treeNode;

    /**
     * DatabaseOject
     */
    private DatabaseObject    dbobj;

    /**
     * 注释
     */
    private String      comment;

    /**
     * 原注释
     */
    private String      orgComment;
    /**
     * 注释Dao
     */
    private ICommentDao      commentDao = DaoFactory.getDao(ICommentDao.class);

    /**
     * 会话
     */
    private Session     session;

    /**
     * 创建CommentDialog
     * 
     * @param parent
     * @param treeNode
     */
    public CommentDialog(Shell parent, NavigatorTreeNode treeNode) {
        // The node object must be a DatabaseObject, or the cast fails before the dialog opens.
        super(parent);
        // Captured here so service can restore it later; the original comment below is read in
        // this same session.
        session = SessionContext.currentSession();
        this.treeNode = treeNode;
        dbobj = (DatabaseObject) treeNode.getNodeObject();
        orgComment = commentDao.getComment(dbobj);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("manager.dialog.comment_dialog.title.comment") //$NON-NLS-1$
                + " - " + dbobj.getFullName()); //$NON-NLS-1$
        // The shell icon reuses the node's collapsed-state image, so the dialog matches the tree
        // entry it was opened from.
        newShell.setImage(ImageFactory.getImage(treeNode.getCollapseImage()));
        SWTUtility.centerShell(newShell);
        newShell.setSize(500, 300);
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.CommentDialog"); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        commentText = new Text(comp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        commentText.setFocus();
        commentText.setText(orgComment);
        // Moves the caret to the end of the existing text rather than leaving it at the start.
        if (orgComment != null)
            commentText.setSelection(orgComment.length());
        commentText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        return comp;
    }

    @Override
    protected void okPressed() {
        if (checkField()) {
            // A non-null Throwable means the save failed; returning early keeps the dialog open so
            // the user can retry or cancel.
            Throwable t = doService();
            if (t != null) {
                ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.comment_dialog.error.comment_fail"), //$NON-NLS-1$
                        t);
                return;
            }
            super.okPressed();
        }
    }

    protected void service() {
        // Skips the write when nothing changed. For example, an original of "abc" and an edit of "
        // abc " becomes "abc" after checkField trims it, so the DAO is not called.
        if (StringUtil.equals(orgComment, comment)) {
            return;
        }

        // Reinstates the session captured in the constructor, so the write goes through the same
        // session as the earlier read.
        SessionContext.setCurrentSession(session);
        commentDao.setComment(dbobj, comment);
    }

    private boolean checkField() {
        // Normalises the text through trimToEmpty before service compares it, and never rejects
        // input.
        comment = StringUtil.trimToEmpty(commentText.getText());
        return true;
    }
}
