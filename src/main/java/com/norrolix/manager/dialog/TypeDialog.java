/*
 * Edits a type's head and body source, its AUTHID option and its two encryption flags, either to
 * create a new type (actionType 1) or to modify an existing one (actionType 2). In modify mode the
 * constructor loads the stored definition and copies orgType into a separate tempType; in create
 * mode tempType is the same object as orgType. checkField copies the widget values into tempType
 * and tempTypeDef, and both service and buildDDL call it first, then pass the new and (when
 * modifying) the original state to the DAO. After a successful OK, orgType is reset from tempType.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.PlsqlComposite;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class TypeDialog extends DialogEditorAdapter {

    private Text schNameText;
    private CaseTextViewer typeNameTv;
    private Text typeNameText;
    private PlsqlComposite typeTv;
    /**
     * Holds the head text at index 0 and the body text at index 1, rebuilt from the editors on
     * every checkField call.
     */
    private String[] tempTypeDef;
    /**
     * Loaded only in modify mode, with head at index 0 and body at index 1; it stays null when
     * creating and is passed to the DAO as the original state.
     */
    private String[] orgTypeDef;
    private Type orgType;
    /**
     * In modify mode a separate copy, so orgType keeps the stored values until OK succeeds; in
     * create mode it aliases orgType.
     */
    private Type tempType;

    private String typeName;
    private ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);
    private Button headEncryptButton;
    private Button bodyEncryptButton;
    private PlsqlComposite typeBodyTv;
    private Combo authIDCombo;

    public TypeDialog(Type orgType, int actionType) {
        this.session = SessionContext.currentSession();
        this.orgType = orgType;
        this.actionType = actionType;
        // Modify mode fetches the current definition now, so initGeneralPage can fill both editors
        // from it.
        if(actionType == 2) {
            orgTypeDef = typeDao.getTypeDefinition(orgType);
            this.tempType = new Type();
            this.tempType.reset(this.orgType);
        } else {
            // Create mode works directly on the caller's object, so checkField writes into orgType
            // itself.
            this.tempType = this.orgType;
        }
        this.typeName = Messages.getMessage("manager.dialog.type_dialog.type");
    }

    @Override
    protected String getDatabaseObjectTypeName() {
        return this.typeName;
    }

    @Override
    protected String getDatabaseObjectName() {
        return this.orgType.getFullName();
    }

    @Override
    public Image getTitleImage() {
        return ImageFactory.getImage(Images.TYPE);
    }

    @Override
    public String getHelpId() {
        return "com.norrolix.manager.CustomTypeDialog";
    }

    @Override
    protected void addPages() {
        this.addGeneralPage();
        this.addTypeBodyPage();
        this.addDDLPage();
    }

    private void addGeneralPage() {

        Composite comp = this.newPage(Messages.getMessage("manager.dialog.type_dialog.page.general"));
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.numColumns = 2;
        gl.makeColumnsEqualWidth = false;
        gl.verticalSpacing = 10;

        Label schNameLabel = new Label(comp, SWT.NONE);
        schNameLabel.setText(Messages.getMessage("manager.dialog.type_dialog.label.schema"));

        this.schNameText = new Text(comp, SWT.BORDER);
        this.schNameText.setEditable(false);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        this.schNameText.setLayoutData(gd);

        Label typeNameLabel = new Label(comp, SWT.NONE);
        typeNameLabel.setText(Messages.getMessage("manager.dialog.type_dialog.label.object_name", new Object[] { this.typeName }));

        // The third argument is 0 when the preference to add double quotes to object names is on
        // and 1 otherwise.
        this.typeNameTv = new CaseTextViewer(comp, SWT.BORDER, (ManagerPreference.isAddDoubleQuoteForObjectName()? 0: 1));
        this.typeNameText = this.typeNameTv.getControl();
        this.typeNameText.setFocus();

        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        this.typeNameText.setLayoutData(gd);
        
        //create authid combo and Label
        Label authIDLabel = new Label(comp, SWT.NONE);
        authIDLabel.setText(Messages.getMessage("manager.dialog.type_dialog.combo_authid"));
        
        this.authIDCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
        this.authIDCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The item order matters: indexes 0, 1 and 2 map to the DEFAULT, CURRENT_USER and DEFINER
        // options in both initGeneralPage and checkField, so reordering these items breaks both
        // mappings.
        this.authIDCombo.setItems(new String[]{"<--DEFAULT-->", Messages.getMessage("manager.dialog.type_dialog.combo_authid_current_user"), Messages.getMessage("manager.dialog.type_dialog.combo_authid_definer")});
        this.authIDCombo.select(0); //default

        this.headEncryptButton = new Button(comp, SWT.CHECK);
        this.headEncryptButton.setText(Messages.getMessage("manager.dialog.type_dialog.btn_encrypt"));
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        // Spanning both grid columns puts the checkbox on a row of its own.
        gridData.horizontalSpan = 2;
        this.headEncryptButton.setLayoutData(gridData);

        Label typeLabel = new Label(comp, SWT.NONE);
        typeLabel.setText(Messages.getMessage("manager.dialog.type_dialog.label.object_define", new Object[] { this.typeName }));
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        typeLabel.setLayoutData(gd);

        this.typeTv = new PlsqlComposite(comp, SWT.NONE, "type");
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 2;
        this.typeTv.setLayoutData(gd);

        // clear the encrypted placeholder text when editing
        this.typeTv.getSqlTextViewer().getControl().addListener(SWT.MouseUp, new Listener() {

            // The editor is cleared only in modify mode and only when its whole text equals the
            // placeholder exactly; any other text is left as it is.
            public void handleEvent(Event event) {
                if(TypeDialog.this.actionType == 2
                            && Globals.ENCRYPTED_TEXT.equals(TypeDialog.this.typeTv.getSqlTextViewer().getText())) {
                    TypeDialog.this.typeTv.getSqlTextViewer().setText("");
                }
            }
        });
    }

    private void addTypeBodyPage() {

        Composite bodycomp = this.newPage(Messages.getMessage("manager.dialog.type_dialog.page.typebody"));
        GridLayout gl = (GridLayout) bodycomp.getLayout();
        gl.numColumns = 1;

        this.bodyEncryptButton = new Button(bodycomp, SWT.CHECK);
        this.bodyEncryptButton.setText(Messages.getMessage("manager.dialog.type_dialog.btn_encrypt"));
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        this.bodyEncryptButton.setLayoutData(gridData);

        Label typeBodyLabel = new Label(bodycomp, SWT.NONE);
        typeBodyLabel.setText(Messages.getMessage("manager.dialog.type_dialog.label.object_body", new Object[] { this.typeName }));

        this.typeBodyTv = new PlsqlComposite(bodycomp, SWT.NONE, "type body");
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.typeBodyTv.setLayoutData(gd);

        // Same rule for the body editor: a click clears it only when, in modify mode, it holds
        // exactly the encrypted placeholder.
        this.typeBodyTv.getSqlTextViewer().getControl().addListener(SWT.MouseUp, new Listener() {

            public void handleEvent(Event event) {
                if(TypeDialog.this.actionType == 2
                            && Globals.ENCRYPTED_TEXT.equals(TypeDialog.this.typeBodyTv.getSqlTextViewer().getText())) {
                    TypeDialog.this.typeBodyTv.getSqlTextViewer().setText("");
                }
            }
        });
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        this.initGeneralPage();
    }

    private void initGeneralPage() {

        // The schema is shown in both modes and its field is not editable.
        this.schNameText.setText(this.orgType.getSchema().getName());

        if(this.actionType == 2) {
            this.typeNameText.setText(this.orgType.getName());
            // The name cannot change when modifying, and checkField reads the name only in create
            // mode, so tempType keeps the name copied from orgType.
            this.typeNameText.setEditable(false);
            // An option matching none of these cases leaves the combo at index 0, selected in
            // addGeneralPage.
            switch(this.orgType.getAuthIDOption()) {
            	case Type.AUTHID_OPTION_DEFAULT:
            		this.authIDCombo.select(0);
            		break;
            	case Type.AUTHID_OPTION_CURRENT_USER:
            		this.authIDCombo.select(1);
            		break;
            	case Type.AUTHID_OPTION_DEFINER:
            		this.authIDCombo.select(2);
            		break;
            }

            
            this.headEncryptButton.setSelection(this.orgType.isHeadEncrypted());
            this.typeTv.getSqlTextViewer().setText(this.orgTypeDef[0]);
            this.bodyEncryptButton.setSelection(this.orgType.isBodyEncrypted());
            this.typeBodyTv.getSqlTextViewer().setText(this.orgTypeDef[1]);
        }

        if(this.actionType == 1) {
            this.typeTv.getSqlTextViewer().setText(Messages.getMessage("manager.dialog.type_dialog.head.info"));
            this.typeBodyTv.getSqlTextViewer().setText(Messages.getMessage("manager.dialog.type_dialog.body.info"));
        }
    }

    /**
     * 点击确定按钮
     */
    @Override
    protected void okPressed() {

        // Validation with check set to true shows an error and moves focus to the bad field,
        // returning false so the dialog stays open.
        if(this.checkField(true)) {
            // A non-null Throwable means saving failed, and the message shown depends on whether
            // the type was being created or modified.
            Throwable t = this.doService();
            if(t != null) {
                if(1 == this.actionType) {
                    ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.dialog.type_dialog.error.create_fail", new Object[] { this.typeName }), t);
                } else {
                    ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.dialog.type_dialog.error.modify_fial", new Object[] { this.typeName }), t);
                }

                // Returning here keeps the dialog open with the user's edits; orgType is not
                // reset, so it keeps its previous values.
                return;
            }

            // Copies the accepted values back into orgType; in create mode both references point
            // to the same object.
            this.orgType.reset(this.tempType);
            super.okPressed();
        }
    }

    @Override
    protected void service() {

        this.beforeService();
        if(1 == this.actionType) {
            // Applies the double-quote preference to the type before creating it, as buildDDL
            // does, so the preview and the executed statement are built from the same setting.
            this.tempType.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
            this.typeDao.createType(this.tempType, this.tempTypeDef);
        } else {
            // The DAO gets both the new and the original type and definition so it can work out
            // the modify statements.
            this.typeDao.modifyType(this.tempType, this.tempTypeDef, this.orgType, this.orgTypeDef);
        }
    }

    @Override
    protected String buildDDL() {

        // Passing false skips the error dialogs, so a preview can be built even with an empty name
        // or head; tempType and tempTypeDef are still overwritten.
        this.checkField(false);
        StringBuilder sql = new StringBuilder();

        List<String> sqls = null;
        if(1 == this.actionType) {
            this.tempType.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
            sqls = this.typeDao.buildTypeCreateDDL(this.tempType, this.tempTypeDef);
        } else {
            sqls = this.typeDao.buildTypeModifyDDL(this.tempType, this.tempTypeDef, this.orgType, this.orgTypeDef);
        }

        // Every statement is followed by two line separators, leaving a blank line between
        // statements; two statements A and B give A, blank line, B, blank line.
        for(String sqlStr : sqls) {
            sql.append(sqlStr + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
        }

        return sql.toString();
    }

    private boolean checkField(boolean check) {

        // A fresh array on every call, so texts from an earlier call never carry over.
        this.tempTypeDef = new String[2];
        if(this.actionType == 1) {

            String val = StringUtil.trimToEmpty(this.typeNameText.getText());
            // With check set to false an empty name is not rejected and is stored as the empty
            // string.
            if(check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("manager.dialog.type_dialog.error.name_can_not_be_null", new Object[] { this.typeName }));
                this.selectPage(0);
                this.typeNameText.setFocus();
                return false;
            } else {
                this.tempType.setName(val);
            }
        }
        this.tempType.setHeadEncrypted(this.headEncryptButton.getSelection());
        // Reverses the index mapping used in initGeneralPage; an index of -1 from an empty
        // selection matches no case and leaves the option as it was.
        switch(this.authIDCombo.getSelectionIndex()) {
        	case 0:
        		this.tempType.setAuthIDOption(Type.AUTHID_OPTION_DEFAULT);
        		break;
        	case 1:
        		this.tempType.setAuthIDOption(Type.AUTHID_OPTION_CURRENT_USER);
        		break;
        	case 2:
        		this.tempType.setAuthIDOption(Type.AUTHID_OPTION_DEFINER);
        		break;
        }
        
        this.tempTypeDef[0] = StringUtil.trimToEmpty(filterInfo(StringUtil.trimToEmpty(this.typeTv.getSqlTextViewer().getText())));
        // Only the head must be non-empty; the body may be left empty.
        if(check && StringUtil.isEmpty(this.tempTypeDef[0])) {
            SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("manager.dialog.type_dialog.error.define_can_not_be_null", new Object[] { this.typeName }));
            this.selectPage(0);
            this.typeTv.setFocus();
            return false;
        }

        this.tempType.setBodyEncrypted(this.bodyEncryptButton.getSelection());
        this.tempTypeDef[1] = StringUtil.trimToEmpty(filterInfo(StringUtil.trimToEmpty(this.typeBodyTv.getSqlTextViewer().getText())));

        return true;
    }

    // strips block comments from the text when creating a new type
    private String filterInfo(String orgStr) {

        if(this.actionType == 1) {
            if(StringUtil.isEmpty(orgStr)) {
                return "";
            }
            int idx1 = orgStr.indexOf("/*");
            int idx2 = orgStr.indexOf("*/");
            if(idx1 == -1 || idx2 == -1) {
                return orgStr;
            }

            return orgStr.substring(0, idx1) + filterInfo(orgStr.substring(idx2 + 2));
        } else {
            // In modify mode comments in the existing source are kept.
            return orgStr;
        }
    }
}
