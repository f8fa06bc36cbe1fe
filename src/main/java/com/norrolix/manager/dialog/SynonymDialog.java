/*
 * Creates or alters a database synonym through a dialog with a general page of fields and a DDL
 * page. The constructor records whether the synonym is public (it has no owning schema) and the
 * action type. addGeneralPage builds the widgets, and initDialog fills them from the schema,
 * synonym and database-link DAOs. Changing the referenced schema reloads the object list through
 * resetObjects. On OK, checkFields validates the widgets and copies their values into the shared
 * synonym object before the service step runs; buildDDL copies the same values without validating,
 * so the DDL page reflects the current widgets.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 同义词编辑对话框
 * 
 */
public class SynonymDialog extends DialogEditorAdapter {

	/**
	 * Only created for non-public synonyms and null otherwise, so every use is guarded by
	 * isPublic.
	 */
	private Text schemaNameText;

	private CaseTextViewer synonymNameTv;

	private Text synonymNameText;

	private Combo objectSchemaCombo;

	private Combo objectNameCombo;

	private Combo linkNameCombo;

	/**
	 * True when the synonym has no owning schema. It decides whether the schema row is built and
	 * filled, and which help id is returned.
	 */
	private boolean isPublic;

	/**
	 * Shared with the caller: checkFields writes the edited values back into this object, and
	 * getSynonym returns it.
	 */
	private Synonym synonym;

	private ISynonymDao synonymDao = DaoFactory.getDao(ISynonymDao.class);

	public SynonymDialog(Synonym synonym, int actionType) {
		this.synonym = synonym;
		this.isPublic = synonym.getSchema() == null;
		this.actionType = actionType;
	}

	protected String getDatabaseObjectName() {
		return synonym.getFullName();
	}

	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.synonym");
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.SYNONYM);
	}

	@Override
	public String getHelpId() {
		// Public and schema-owned synonyms have separate help topics.
		if (!isPublic) {
			return "com.norrolix.manager.SynonymousDialog";
		} else {
			return "com.norrolix.manager.SynonymousPubDialog";
		}
	}

	@Override
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.synonym_dialog.page_general"));
		GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
		gridLayout.numColumns = 2;

		// The schema row is skipped for public synonyms, which leaves schemaNameText null;
		// initDialog repeats the same check before it touches the field.
		if (!isPublic) {
			// 模式名称
			Label schemaNameLabel = new Label(rootComposite, SWT.NONE);
			schemaNameLabel.setText(Messages.getMessage("manager.dialog.synonym_dialog.label_schema"));
			schemaNameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
			schemaNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			schemaNameText.setEditable(false);
		}

		// 同义词名称
		Label synonymNameLabel = new Label(rootComposite, SWT.NONE);
		synonymNameLabel.setText(Messages.getMessage("manager.dialog.synonym_dialog.label_synonym"));
		// The case mode given to the viewer follows the quote-object-names preference: 0 when
		// quoting is on and 1 otherwise.
		synonymNameTv = new CaseTextViewer(rootComposite, SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName() ? 0 : 1);
		synonymNameText = synonymNameTv.getControl();
		synonymNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		// 引用模式名称
		Label label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.synonym_dialog.label_objschema"));
		objectSchemaCombo = new Combo(rootComposite, SWT.BORDER);
		objectSchemaCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		objectSchemaCombo.setVisibleItemCount(10);

		// 引用对象名称
		Label objNameLabel = new Label(rootComposite, SWT.NONE);
		objNameLabel.setText(Messages.getMessage("manager.dialog.synonym_dialog.label_objname"));
		objectNameCombo = new Combo(rootComposite, SWT.BORDER);
		objectNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		objectNameCombo.setVisibleItemCount(20);

		// 引用链名称
		Label linkNameLabel = new Label(rootComposite, SWT.NONE);
		linkNameLabel.setText(Messages.getMessage("manager.dialog.synonym_dialog.label_linkname"));
		linkNameCombo = new Combo(rootComposite, SWT.BORDER);
		linkNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		linkNameCombo.setVisibleItemCount(20);

		// Picking a different referenced schema rebuilds the object name list for that schema.
		objectSchemaCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				resetObjects();
			}
		});
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		if (!isPublic) {
			// The synonym's own schema is shown but cannot be changed.
			schemaNameText.setText(synonym.getSchema().getName());
			schemaNameText.setEditable(false);
		}

		// actionType 2: 修改，1: 新建
		if (actionType == 2) {
			// The name identifies the synonym being modified, so it is locked in modify mode.
			synonymNameText.setText(synonym.getName());
			synonymNameText.setEditable(false);
		}

		ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
		List<Schema> schemas = schemaDao.getSchemas();
		for (Schema schema : schemas) {
			objectSchemaCombo.add(schema.getName());
		}

		// The saved referenced schema is set before resetObjects runs, so the object list loads
		// for that schema. When no schema is saved the combo stays blank and resetObjects loads
		// nothing.
		if (StringUtil.isNotEmpty(synonym.getObjectSchemaName())) {
			objectSchemaCombo.setText(synonym.getObjectSchemaName());
		}

		resetObjects();
		// The leading empty entry stands for no database link, and create mode selects it.
		linkNameCombo.add("");
		IDBLinkDao linkDao = DaoFactory.getDao(IDBLinkDao.class);
		List<DBLink> linkList = linkDao.getDbLinks();
		int indexToSelect = -1;
		// indexToSelect is a combo index; the combo has the empty entry first, so a match at
		// linkList index i is stored as i + 1.
		for (int i = 0; i < linkList.size(); i++) {
			DBLink link = linkList.get(i);
			if (actionType == 2 && StringUtil.equals(link.getName(), synonym.getDbLink())) {
				indexToSelect = i + 1;
			}
			linkNameCombo.add(link.getName());
		}

		// If the stored link is not among the links the DAO returns, its name is still put into
		// the combo text, so checkFields writes it back unchanged.
		if (actionType == 2) {
			if (indexToSelect != -1) {
				linkNameCombo.select(indexToSelect);
			} else {
				if (synonym.getDbLink() != null) {
					linkNameCombo.setText(synonym.getDbLink());
				}
			}
		} else if (actionType == 1) {
			linkNameCombo.select(0);
		}
	}

	/**
	 * Rebuilds objectNameCombo from the DAO's object list for the trimmed schema text; an empty
	 * schema text leaves the list empty. In modify mode it reselects the synonym's saved object
	 * name, even after a schema switch, and if that name is missing from the list it is typed into
	 * the combo as text. In create mode the first object is selected; SWT ignores the index when
	 * the list is empty.
	 */
	private void resetObjects() {
		objectNameCombo.removeAll();
		String schemaName = StringUtil.trimToEmpty(objectSchemaCombo.getText());
		int indexToSelect = -1;
		if (StringUtil.isNotEmpty(schemaName)) {
			List<String> schemaObjectList = synonymDao.getSchemaObjects(schemaName);
			for (int i = 0; i < schemaObjectList.size(); i++) {
				String schemaObject = schemaObjectList.get(i);
				if (actionType == 2 && StringUtil.equals(synonym.getObjectName(), schemaObject)) {
					indexToSelect = i;
				}
				objectNameCombo.add(schemaObject);
			}
		}

		if (actionType == 2) {
			if (indexToSelect != -1) {
				objectNameCombo.select(indexToSelect);
			} else {
				if (synonym.getObjectName() != null) {
					objectNameCombo.setText(synonym.getObjectName());
				}
			}
		} else if (actionType == 1) {
			objectNameCombo.select(0);
		}
	}

	@Override
	protected String buildDDL() {
		// Passing false copies the widget values into the synonym without any error dialogs, so an
		// empty name still reaches the DDL builder.
		checkFields(false);
		this.synonym.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
		// The flag is true only in modify mode.
		return synonymDao.buildDDL(synonym, actionType == 2);
	}

	public Synonym getSynonym() {
		return synonym;
	}

	/**
	 * 检查字段值，如果全部正确，则设置到synonym对象中
	 */
	private boolean checkFields(boolean validate) {
		// With validate true, the checks stop at the first failure: an empty name, a name over 128
		// bytes, or an empty object name. The failing field gets focus, false is returned and
		// nothing is written to the synonym.
		String synonymName = StringUtil.trimToEmpty(synonymNameText.getText());
		String objectName = StringUtil.trimToEmpty(objectNameCombo.getText());
		if (validate) {
			if (StringUtil.isEmpty(synonymName)) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.dialog.synonym_dialog.check_synonymname_empty"));
				synonymNameText.setFocus();
				return false;
			}

			// The limit counts bytes in the platform default charset, not characters. For example,
			// a 50-character name in an encoding that uses 3 bytes per character is 150 bytes and
			// is rejected.
			if (synonymName.getBytes().length > 128) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.dialog.synonym_dialog.check_synonymname_toolong"));
				synonymNameText.setFocus();
				return false;
			}

			if (StringUtil.isEmpty(objectName)) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.dialog.synonym_dialog.check_ojbname_empty"));
				objectNameCombo.setFocus();
				return false;
			}
		}
		this.synonym.setName(synonymName);
		// The schema and link texts are stored untrimmed, and choosing the empty link entry stores
		// an empty string rather than null.
		synonym.setObjectSchemaName(objectSchemaCombo.getText());
		synonym.setObjectName(objectName);
		synonym.setDbLink(linkNameCombo.getText());
		return true;
	}

	@Override
	protected void service() {
		// beforeService runs first. The quote preference is then applied to the synonym before the
		// DAO call, whose flag is true only in modify mode.
		beforeService();
		synonym.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
		synonymDao.createOrReplaceSynonym(synonym, actionType == 2);
	}

	@Override
	protected void okPressed() {
		// A validation failure leaves the dialog open, with focus on the field that failed.
		if (!checkFields(true)) {
			return;
		}
		// A non-null Throwable means the operation failed. The error is shown and the dialog stays
		// open, so only success reaches super.okPressed.
		Throwable t = doService();
		if (t != null) {
			ExceptionDialog.showException(getShell(), Messages
					.getMessage("manager.dialog.synonym_dialog.error_create_fail"), t);
			return;
		}
		super.okPressed();
	}
}
