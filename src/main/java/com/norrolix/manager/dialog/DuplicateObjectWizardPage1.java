/*
 * First page of the object duplication wizard, where the user picks the target schema and types
 * the target object name. Controls are built lazily; each time the page is reached by going
 * forward, it loads the schema names through the duplicate session, preselects that session's user
 * and suggests the source name with a "_COPY" suffix. The page is complete only when both fields
 * are non-blank. Leaving forward writes the trimmed values into the metadata object that the
 * wizard's other pages share, and the metadata's next flag, set by the navigation hooks, decides
 * whether the fields are reloaded.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.model.DuplicateObjectMetaData;
import com.norrolix.manager.preference.ManagerPreference;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 复制数据库对象：选择目标对象向导页.
 */
public class DuplicateObjectWizardPage1 extends AbstractWizardPage {

    // 目标对象架构
    private Combo schCombo;

    // 目标对象
    private Text objText;

    // 复制数据库对象的元数据
    private DuplicateObjectMetaData metaData;

    /**
     * Registers the page under the name "page1"; the title is left blank so that only the
     * localized description is shown.
     */
    public DuplicateObjectWizardPage1() {
        super("page1");
        // 设置导向页的描述.
        setDescription(Messages.getMessage("manager.dialog.duplicate_object_wizard_page1.object_set"));
        // 设置导向页的标题.
        setTitle("");
    }

    @Override
    public void lazyCreateControl(Composite parent) {
        // The metadata object is shared with the other pages; it is fetched here rather than in
        // the constructor because the wizard is only available once the page is attached to it.
        metaData = ((DuplicateObjectWizard) getWizard()).getDupMetaData();

        Composite rootComp = new Composite(parent, SWT.NONE);
        rootComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Two columns, so each row holds a label followed by its field.
        GridLayout gl = new GridLayout(2, false);
        gl.horizontalSpacing = 10;
        gl.verticalSpacing = 10;
        gl.marginWidth = 10;
        gl.marginHeight = 10;
        rootComp.setLayout(gl);

        GridData gd = null;

        Label schLabel = new Label(rootComp, SWT.NONE);
        schLabel.setText(Messages.getMessage("manager.dialog.duplicate_object_wizard_page1.label.object_schema"));

        // 架构combo框
        schCombo = new Combo(rootComp, SWT.BORDER | SWT.READ_ONLY);
        // The combo stretches horizontally but keeps its natural height.
        gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        schCombo.setLayoutData(gd);

        Label objLabel = new Label(rootComp, SWT.NONE);
        objLabel.setText(Messages.getMessage("manager.dialog.duplicate_object_wizard_page1.label.object_object"));

        // 对象text框,配置大小写敏感
        CaseTextViewer objTv = new CaseTextViewer(rootComp, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        // The case mode passed to the viewer is 0 when the preference to quote object names is on,
        // otherwise 1; only the viewer's Text widget is kept for reading and writing the name.
        objText = objTv.getControl();
        gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        objText.setLayoutData(gd);

        // 设置监听
        setModifyListener(schCombo);
        setModifyListener(objText);
    }

    @Override
    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();

        // Fields are reset only on a forward arrival, so values entered earlier survive when the
        // user comes back from the next page, whose Back hook clears the flag.
        if (metaData.isNext()) {
            Session dupSession = metaData.getDupSession();
            // The schema DAO works on the current session, so the duplicate session must be made
            // current before the DAO is fetched and queried.
            SessionContext.setCurrentSession(dupSession);

            ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
            List<String> schemaList = schemaDao.getSchemaNames();

            schCombo.setItems(schemaList.toArray(new String[0]));
            // When the session user is not among the schema names, indexOf gives -1 and nothing is
            // selected, which leaves the combo text empty for the check below.
            schCombo.select(schCombo.indexOf(dupSession.getUserName()));

            if (StringUtil.isEmpty(schCombo.getText())) {
                // Fallback: the list is replaced by the session user alone and it is selected, so
                // the combo never ends up empty; for example, user APP missing from the list
                // yields the single item APP.
                schCombo.setItems(new String[] { dupSession.getUserName() });
                schCombo.select(0);
            }
            // Example: a source object named ORDERS gives the suggested name ORDERS_COPY.
            objText.setText(metaData.getSrcObj().getName() + "_COPY");
            // Validation is called explicitly so that the Next button reflects the defaults that
            // were just filled in.
            this.validatePage();
        }
    }

    @Override
    protected void validatePage() {
        // Both values are trimmed first, so a name made only of spaces keeps the page incomplete.
        setPageComplete(StringUtil.isNotEmpty(StringUtil.trimToEmpty(schCombo.getText()))
                && StringUtil.isNotEmpty(StringUtil.trimToEmpty(objText.getText())));
    }

    @Override
    public boolean beforePreviousPageShow() {
        // Clearing the flag tells the previous page that it is reached by going back, so it keeps
        // its current fields.
        metaData.setNext(false);
        return super.beforePreviousPageShow();
    }

    @Override
    public boolean beforeNextPageShow() {
        // Setting the flag makes the following page rebuild its SQL from the schema and name
        // stored below.
        metaData.setNext(true);
        super.beforeNextPageShow();

        String val = StringUtil.trimToEmpty(schCombo.getText());
        metaData.setDestObjSchName(val);

        val = StringUtil.trimToEmpty(objText.getText());
        metaData.setDestObjName(val);

        // Always allows moving on; the completeness check has already guarded the Next button.
        return true;
    }
}
