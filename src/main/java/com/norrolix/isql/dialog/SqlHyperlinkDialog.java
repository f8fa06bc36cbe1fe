/*
 * Shows a database object's definition (DDL) for a clicked SQL hyperlink in a modal, resizable,
 * read-only dialog. The constructor stores the hyperlink and the DDL, and configureShell derives
 * the window title and icon from the hyperlink. createDialogArea builds one of two viewers
 * depending on showSqlTree, and afterCreate then fills whichever viewer was built. Both methods
 * branch on the same flag, so it must not change between them, or afterCreate would reach a viewer
 * that was never created.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.format.SQLFormatter;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.PlsqlComposite;
import com.norrolix.isql.editor.SqlHyperlink;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 内部对象定义查看对话框
 * 
 */
public class SqlHyperlinkDialog extends AbstractDialog {

    private SqlHyperlink sqlHyperLink;
    private String ddl;
    /**
     * Selects the display mode: true gives a PL/SQL composite with a tree, false gives a plain SQL
     * text viewer.
     */
    private boolean showSqlTree;
    /**
     * Node name to select in the PL/SQL tree; it is read only in tree mode.
     */
    private String innerObjectName;
    private PlsqlComposite plsqlComp;
    private SqlTextViewer ddlTextViewer;

    /**
     * 构造函数
     * 
     * @param parent
     *            父窗口
     * @param sqlHyperLink
     *            超链接
     * @param ddl
     *            对象定义
     */
    public SqlHyperlinkDialog(Shell parent, SqlHyperlink sqlHyperLink, String ddl) {
        super(parent, SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        this.sqlHyperLink = sqlHyperLink;
        this.ddl = ddl;
    }

    /**
     * @see AbstractDialog#configureShell(Shell)
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Sets a fixed starting size; the SWT.RESIZE and SWT.MAX styles from the constructor still
        // let the user change it.
        newShell.setSize(710, 560);
        newShell.setText(getTitle());
        newShell.setImage(getImage());
    }

    protected String getTitle() {
        // The title joins the localized label and the hyperlink's own text with " - ".
        return Messages.getMessage("com.norrolix.isql.editor.SqlHyperlinkDialog.object_define") +" - " + sqlHyperLink.getHyperlinkText();
    }

    protected Image getImage() {
        // The hyperlink's type label doubles as the ImageFactory key; an empty label gives no icon
        // instead of a lookup.
        String image = sqlHyperLink.getTypeLabel();
        if (StringUtil.isEmpty(image)) {
            return null;
        }
        return ImageFactory.getImage(image);
    }

    public boolean isHelpAvailable() {
        return false;
    }

    protected boolean isModalDialog() {
        return true;
    }

    protected boolean hasCancelButton() {
        // No Cancel button, since the dialog only displays the definition.
        return false;
    }

    protected Control createDialogArea(Composite parent) {
        Composite rootContainer = (Composite) super.createDialogArea(parent);
        if (showSqlTree) {
            plsqlComp = new PlsqlComposite(rootContainer, SWT.NONE, "");
            // In both modes the viewer grabs all free space and spans two columns of the parent
            // grid.
            plsqlComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
            plsqlComp.getSqlTextViewer().setEditable(false);
        } else {
            ddlTextViewer = new SqlTextViewer(rootContainer, SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.MULTI | SWT.BORDER, true);
            ddlTextViewer.getControl().setLayoutData(
                    new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
            ddlTextViewer.setEditable(false);
        }
        return rootContainer;
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        if (showSqlTree) {
            // Tree mode shows the DDL reformatted by SQLFormatter before selecting the inner
            // object's node; plain mode shows the DDL unchanged.
            plsqlComp.getSqlTextViewer().setText(SQLFormatter.format(ddl));
            plsqlComp.selectInnerObjectNode(innerObjectName);
        } else {
            ddlTextViewer.setText(ddl);
        }
    }
}
