/*
 * Second page of the wizard, which builds an editable script that creates the copy under the
 * destination name and, on leaving, splits the edited text into statements for the execution page.
 * On a forward arrival it switches to the origin session and picks the DDL by source type: a view
 * is rebuilt from its body, a table gets its fetched DDL with the name swapped plus an INSERT that
 * copies all rows, and functions, procedures and sequences get their fetched DDL with the name
 * swapped. The swap finds the type keyword in the first 512 characters and replaces the name that
 * follows it. The viewer subclass revalidates the page after its editing commands.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.DuplicateObjectMetaData;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.View;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 复制数据库对象：预览和编辑sql向导页.
 */
public class DuplicateObjectWizardPage2 extends AbstractWizardPage {

    // sql语句位文本
    private CustomSqlTextViewer ddlTv;

    // 复制数据库对象的元数据
    private DuplicateObjectMetaData metaData;

    /**
     * Registers the page under the name "page2" with a blank title.
     */
    public DuplicateObjectWizardPage2() {
        super("page2");

        // 设置导向页的描述.
        setDescription(Messages.getMessage("manager.dialog.duplicate_object_wizard_page2.sql_turn"));

        // 设置导向页的标题.
        setTitle("");
    }

    @Override
    public void lazyCreateControl(Composite parent) {
        // Same metadata object as the other pages; page 1 has already filled in the destination
        // schema and name.
        metaData = ((DuplicateObjectWizard) getWizard()).getDupMetaData();

        Composite rootComp = new Composite(parent, SWT.NONE);
        rootComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gl = new GridLayout(1, false);
        gl.horizontalSpacing = 10;
        gl.verticalSpacing = 10;
        gl.marginWidth = 10;
        gl.marginHeight = 10;
        rootComp.setLayout(gl);

        GridData gd = null;

        // One column whose only cell, the SQL viewer, fills the page in both directions.
        ddlTv = new CustomSqlTextViewer(rootComp);
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        ddlTv.getTextWidget().setLayoutData(gd);

        // 设置监听
        setModifyListener(ddlTv.getTextWidget());
    }

    // 获取要复制的数据库对象的ddl语句
    @Override
    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();

        // The script is rebuilt only on a forward arrival, so edits made here survive a return
        // from the execution page.
        if (metaData.isNext()) {
            // The DDL is read from the source database, so the origin session is made current;
            // page 1 had left the duplicate session current.
            SessionContext.setCurrentSession(metaData.getOrgSession());
            String ddl = "";

            DatabaseObject dbObj = metaData.getSrcObj();
            // The destination name is built from the schema and name chosen on page 1 and replaces
            // the source name in every branch below.
            String destObjName = SQLUtil.processDatabaseObjectName(metaData.getDestObjSchName(), metaData.getDestObjName(), false);
            if (dbObj instanceof View) {
                // A view's script is assembled from its stored body, so no name replacement is
                // needed.
                ddl = "create view " + destObjName + " " + ((View) dbObj).getBody();
            } else if (dbObj instanceof Table) {
                // The schema-qualified source name is used to locate the name to replace in the
                // fetched table DDL.
                String srcObjName = SQLUtil.processDatabaseObjectName(((Table) dbObj).getSchemaName(), ((Table) dbObj).getName());
                StringBuilder ddlSB = new StringBuilder();

                // 建表语句
                ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
                String mddl = StringUtil.trimToEmpty(replaceObjectName(tabDao.getTableDDL((Table) dbObj), "TABLE", srcObjName, null, destObjName));
                // A terminator is appended unless the DDL already ends with ";" or "/", which
                // keeps the CREATE apart from the INSERT that follows.
                if (!mddl.endsWith(";") && !mddl.endsWith("/")) {
                    mddl += ";";
                }
                ddlSB.append(mddl);

                // The INSERT goes on its own line and copies every row of the source, addressed by
                // its full name, into the new table.
                ddlSB.append(StringUtil.LINE_SEPARATOR);

                // 插入数据sql语句
                ddlSB.append("INSERT INTO " + destObjName + " SELECT * FROM " + ((Table) dbObj).getFullName() + ";");

                ddl = ddlSB.toString();
            } else if (dbObj instanceof Function) {
                String srcObjName1 = SQLUtil.processDatabaseObjectName(((Function) dbObj).getSchemaName(), ((Function) dbObj).getName());
                // Besides the qualified name, an unqualified one is passed so that the replacement
                // still finds the name when the fetched DDL omits the schema.
                String srcObjName2 = SQLUtil.processDatabaseObjectName(null, ((Function) dbObj).getName());

                IProcedureDao procDao = DaoFactory.getDao(IProcedureDao.class);

                // Function DDL is fetched through the procedure DAO, with the object cast to
                // Procedure.
                ddl = replaceObjectName(procDao.getDDL((Procedure) dbObj), "FUNCTION", srcObjName1, srcObjName2, destObjName);
            } else if (dbObj instanceof Procedure) {
                String srcObjName1 = SQLUtil.processDatabaseObjectName(((Procedure) dbObj).getSchemaName(), ((Procedure) dbObj).getName());
                String srcObjName2 = SQLUtil.processDatabaseObjectName(null, ((Procedure) dbObj).getName());

                IProcedureDao procDao = DaoFactory.getDao(IProcedureDao.class);

                ddl = replaceObjectName(procDao.getDDL((Procedure) dbObj), "PROCEDURE", srcObjName1, srcObjName2, destObjName);
            } else if (dbObj instanceof Sequence) {
                // Sequences pass only the qualified name; when it is not found, the replacement
                // falls back to the text after the keyword.
                String srcObjName = SQLUtil.processDatabaseObjectName(((Sequence) dbObj).getSchemaName(), ((Sequence) dbObj).getName());

                ISequenceDao seqDao = DaoFactory.getDao(ISequenceDao.class);

                ddl = replaceObjectName(seqDao.getDDL((Sequence) dbObj), "SEQUENCE", srcObjName, null, destObjName);
            }

            // The tool prefix from Globals index 0 is removed wherever it occurs; this is skipped
            // when no script was built, for example for an object of another type.
            String prefix = Globals.getToolPrefix(0);
            if (StringUtil.isNotEmpty(ddl)) {
                ddl = ddl.replace(prefix, "");
            }
            // The text is set programmatically, so the page is validated explicitly afterwards.
            ddlTv.setText(ddl);
            this.validatePage();
        }
    }

    @Override
    protected void validatePage() {
        // Complete as long as the viewer holds any non-blank text.
        setPageComplete(StringUtil.isNotEmpty(StringUtil.trimToEmpty(ddlTv.getText())));
    }

    @Override
    public boolean beforePreviousPageShow() {
        // Clears the flag so page 1 keeps its fields when shown again.
        metaData.setNext(false);
        return super.beforePreviousPageShow();
    }

    @Override
    public boolean beforeNextPageShow() {
        metaData.setNext(true);
        super.beforeNextPageShow();
        try {
            String ddl = StringUtil.trimToEmpty(ddlTv.getText());
            // The trimmed text is split into statements stored for page 3; if parsing throws, an
            // error dialog is shown and returning false keeps the wizard on this page.
            metaData.setSqlList(SQLUtil.splitSqls(ddl, null));
        } catch (Exception e) {
            ExceptionDialog.openError(getShell(), Messages.getMessage("manager.dialog.duplicate_object_wizard_page2.error_sql_analyzer_fail"), e);
            return false;
        }
        return true;
    }

    /**
     * 替换对象名称
     */
    private String replaceObjectName(String ddl, String symbol, String srcObjName1, String srcObjName2, String destObjName) {
        // idxs[0] is the first character of the old name and idxs[1] its last character,
        // inclusive; zeros mean not found, and the DDL is then returned unchanged.
        int[] idxs = this.getObjectNameIndexs(ddl, symbol, srcObjName1, srcObjName2);
        if (idxs[0] > 0 && idxs[1] > 0 && idxs[1] >= idxs[0]) {
            StringBuilder ddlSB = new StringBuilder();
            ddlSB.append(ddl.substring(0, idxs[0]));
            ddlSB.append(destObjName);
            // Example: "CREATE TABLE S.T (ID INT)" with symbol TABLE gives indices 13 and 15, so
            // the result is "CREATE TABLE " plus the new name plus " (ID INT)".
            ddlSB.append(ddl.substring(idxs[1] + 1));
            return ddlSB.toString();
        }
        return ddl;
    }

    private int[] getObjectNameIndexs(String ddl, String symbol, String srcObjName1, String srcObjName2) {
        // Only the first 512 characters are searched, so the keyword and name must occur near the
        // start; indices found in this prefix are still valid positions in the full text.
        if (ddl.length() > 512) {
            ddl = ddl.substring(0, 512);
        }

        int idx = 0;
        int[] idxs = new int[2];
        String hddl = ddl.toUpperCase();
        int srcObjNameLength = -1;
        // The search is case-insensitive on the uppercased text; when a source name occurs, its
        // length is later skipped in one step, so spaces or "(" inside that name do not end it
        // early.
        boolean useName = hddl.contains(srcObjName1.toUpperCase());
        if (useName) {
            srcObjNameLength = srcObjName1.length();
        } else if (StringUtil.isNotEmpty(srcObjName2)) {
            useName = hddl.contains(srcObjName2.toUpperCase());
            if (useName) {
                srcObjNameLength = srcObjName2.length();
            }
        }

        try {
            // Looks for the first keyword occurrence with whitespace on both sides, so "TABLE"
            // inside "MYTABLE" is passed over; if the keyword is absent, or found only at position
            // 0, idx ends at -1 or 0 and both indices stay zero.
            while ((idx = hddl.indexOf(symbol, idx)) > 0) {
                // A keyword at the very end of the text makes charAt go past the end; the
                // exception is caught below and the indices found so far are returned.
                if (this.isSep(hddl.charAt(idx - 1)) && this.isSep(hddl.charAt(idx + symbol.length()))) {
                    break;
                }
                idx++;
            }
            if (idx > 0) {
                // Skips the whitespace between the keyword and the name; the loop body is
                // intentionally empty.
                for (idx = idx + symbol.length(); this.isSep(hddl.charAt(idx)); idx++) {
                }
                idxs[0] = idx;

                if (useName) {
                    idx += srcObjNameLength;
                }
                // From the name start, or from just past a known source name, scans to the next
                // whitespace or "(".
                for (; !this.isNameSep(hddl.charAt(idx)); idx++)
                    ;
                // The end index is inclusive, hence one less than the separator position.
                idxs[1] = idx - 1;

                return idxs;
            }
        } catch (Exception e) {
            // ignore
        }

        // Returning zeros makes replaceObjectName leave the DDL unchanged; a partial result with
        // only idxs[0] set does the same.
        return idxs;
    }

    /**
     * Only space, tab, carriage return and line feed count as separators.
     */
    private boolean isSep(char ch) {
        if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
            return true;
        }
        return false;
    }

    /**
     * A name also ends at "(", as in "PROC_A(ARG NUMBER)".
     */
    private boolean isNameSep(char ch) {
        if (isSep(ch) || ch == '(') {
            return true;
        }
        return false;
    }

    /**
     * SQL viewer whose cut, copy, paste, delete, undo and select-all overrides call validatePage
     * after the superclass action, so the Next button follows the text.
     */
    class CustomSqlTextViewer extends SqlTextViewer {

        public CustomSqlTextViewer(Composite parent) {
            // Default style: both scroll bars, multi-line and a border.
            super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
        }

        public CustomSqlTextViewer(Composite parent, int style) {
            super(parent, style);
        }

        @Override
        public void cut() {
            super.cut();
            DuplicateObjectWizardPage2.this.validatePage();
        }

        @Override
        public void copy() {
            super.copy();
            DuplicateObjectWizardPage2.this.validatePage();
        }

        @Override
        public void paste() {
            super.paste();
            DuplicateObjectWizardPage2.this.validatePage();
        }

        @Override
        public void redo() {
            super.redo();
        }

        @Override
        public void delete() {
            super.delete();
            DuplicateObjectWizardPage2.this.validatePage();
        }

        @Override
        public void undo() {
            super.undo();
            DuplicateObjectWizardPage2.this.validatePage();
        }

        @Override
        public void selectAll() {
            super.selectAll();
            DuplicateObjectWizardPage2.this.validatePage();
        }
    }
}
