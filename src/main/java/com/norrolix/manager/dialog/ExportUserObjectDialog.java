/*
 * Lets the user search database objects, narrow the hits by owner, and export the chosen ones as
 * SQL create scripts into a directory. Search and export share one path. searchPressed and
 * okPressed set pressState, and checkField then validates the input and copies widget state into
 * fields (option, selected, dir, single). doService follows, and service branches on the same
 * pressState to run either startSearch or writeToFile. Search hits are kept in allObjects and
 * grouped per owner in map, and updateShownObjects derives the rows the table shows from them. For
 * each selected object, createSql loads it by id through the matching DAO and builds its script,
 * and writeToFile saves that script in one or two files using the database charset.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IContextDao;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.dao.IDirectoryDao;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.dao.IExportUserObjectDao;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IPartitionGroupDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.IProfileDao;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.dao.IUDOperatorDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.ExportUserObjectModel;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SearchObjectOption;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.View;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.action.ExportScriptAction;
import com.norrolix.manager.view.navigator.tree.action.SqlScriptAction;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * checkField reads object-type check boxes such as tableBtn, keyBtn and operBtn that are not
 * declared in this class, so they must exist before any search runs; session, newPage,
 * beforeService and doService are used the same way.
 */
public final class ExportUserObjectDialog extends ObjectDialog {
	/**
	 * Maps each ExportUserObjectModel type constant to a display label and is handed to
	 * UserObjectTableViewer; primary and foreign keys share one label, and check and unique
	 * constraints share another.
	 */
	private Map<Integer, String> typeMap;
	private IUserDao userDao = DaoFactory.getDao(IUserDao.class);
	private IExportUserObjectDao exportUserObjectDao = DaoFactory.getDao(IExportUserObjectDao.class);
	/**
	 * Owner name to that owner's search hits, filled by startSearch. checkField clears it before
	 * each search because startSearch appends to existing lists. Objects with no owner are filed
	 * under the "none" message text, which is also the text of the combo's second entry.
	 */
	private final Map<String, List<ExportUserObjectModel>> map = new HashMap<String, List<ExportUserObjectModel>>();
	private UserObjectTableViewer userObjectTableViewer;
	/**
	 * String keys to image names from Images, passed with typeMap to UserObjectTableViewer; state
	 * variants carry suffixes such as _INVALID, _DISABLED or _LOCKED.
	 */
	private Map<String, String> imageMap;
	/**
	 * Header texts in column order (name, type, owner, creation time), looked up once when the
	 * class is loaded.
	 */
	private static final String[] COLUMNS = {
			Messages.getMessage("manager.dialog.export_user_object_dialog.tv_name"), //$NON-NLS-1$
			Messages.getMessage("manager.dialog.export_user_object_dialog.tv_type"), //$NON-NLS-1$
			Messages.getMessage("manager.dialog.export_user_object_dialog.tv_owner"), //$NON-NLS-1$
			Messages.getMessage("manager.dialog.export_user_object_dialog.tv_create_time") };//$NON-NLS-1$
	private Label searchTextLabel;// 需要查询的关键字
	private Text searchText;
	protected Button searchBtn;
	private Button matchWholeWord;
	private Combo usersCombo;
	private String userComboText;
	/**
	 * Starts at 0, matching usersCombo.select(0), so the combo listener ignores a reselection of
	 * the first entry until the user picks another one.
	 */
	private int userComboIndex;
	private Text dirText;
	private Button browseButton;
	private Button multiButton;
	private Button singleButton;
	/**
	 * single, selected and dir are copied from the widgets by checkField during an export and read
	 * only by writeToFile.
	 */
	private boolean single;
	private Object[] selected;
	private String dir;
	/**
	 * Full result of the last search; null until the first search, which is how updateShownObjects
	 * tells that no search has run yet.
	 */
	private List<ExportUserObjectModel> allObjects;
	/**
	 * The subset currently handed to the table; it can still be null before the first search.
	 */
	private ExportUserObjectModel[] shownObjects;
	/**
	 * user下拉框数据
	 */
	private List<String> userList = new ArrayList<String>();
	/**
	 * 遇到同名对象，是否直接覆盖同名文件，如果不覆盖（默认），则将同名文件加上时间戳命名
	 */
	private boolean override = false;
	/**
	 * Set to true by service just before writing and set back to false by writeToFile on the first
	 * failure; okPressed shows the success message only while it stays true.
	 */
	private boolean success;
	/**
	 * 通过标志区分点击了ok按钮还是search按钮
	 * 0表示 ok
	 * 1表示 search
	 */
	private int pressState;
	/**
	 * Search criteria rebuilt by checkField from the widgets on every search and passed to the DAO
	 * by startSearch.
	 */
	private SearchObjectOption option;

	/**
	 * init runs here so the user list and both maps exist before the pages are built. userDao is a
	 * field initializer, so it is already set when init calls it.
	 */
	public ExportUserObjectDialog() {
		init();
	}

	@Override
	public boolean isHelpAvailable() {
		return false;
	}

	/**
	 * Builds the owner combo list. Index 0 is the "choose" prompt, which means all owners; index 1
	 * is the "none" entry for ownerless objects; after that comes one entry per user name in the
	 * order getUsers returns. Two users A and B therefore give four entries.
	 */
	private void init() {
		userList.add(Messages.getMessage("manager.dialog.export_user_object_dialog.choose"));
		userList.add(Messages.getMessage("manager.dialog.export_user_object_dialog.none"));
		List<User> users = userDao.getUsers();
		for (User user : users) {
			userList.add(user.getName());
		}
		typeMap = new HashMap<Integer, String>();
		typeMap.put(ExportUserObjectModel.OBJTYPE_USER_TABLE, Messages.getMessage("manager.dialog.object_search_dialog.button_user_table"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_SYSTEM_TABLE, Messages.getMessage("manager.dialog.object_search_dialog.button_system_table"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_EXTERNAL_TABLE, Messages.getMessage("manager.dialog.object_search_dialog.button_ext_table"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_VIEW, Messages.getMessage("manager.dialog.object_search_dialog.button_view"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_MATERIALIZED_VIEW, Messages.getMessage("manager.dialog.object_search_dialog.button_materialized_view"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_PROCEDURE, Messages.getMessage("manager.dialog.object_search_dialog.button_procedure"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_FUNCTION, Messages.getMessage("manager.dialog.object_search_dialog.button_function"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_EXTERNAL_FUNCTION, Messages.getMessage("manager.dialog.object_search_dialog.button_ext_function"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_SEQUENCE, Messages.getMessage("manager.dialog.object_search_dialog.button_sequence"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_PACKAGE, Messages.getMessage("manager.dialog.object_search_dialog.button_package"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_DATABASE_TRIGGER, Messages.getMessage("manager.dialog.object_search_dialog.d_trigger"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_SCHEMA_TRIGGER, Messages.getMessage("manager.dialog.object_search_dialog.s_trigger"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_TABLE_TRIGGER, Messages.getMessage("manager.dialog.object_search_dialog.t_trigger"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_VIEW_TRIGGER, Messages.getMessage("manager.dialog.object_search_dialog.v_trigger"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_SYNONYM, Messages.getMessage("manager.dialog.object_search_dialog.button_synonym"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_PUBLIC_SYNONYM, Messages.getMessage("manager.dialog.object_search_dialog.button_public_synonym"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_CLASS, Messages.getMessage("manager.dialog.object_search_dialog.button_class"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_DOMAIN, Messages.getMessage("manager.dialog.object_search_dialog.button_domain"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_CONTEXT, Messages.getMessage("manager.dialog.object_search_dialog.button_context"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_ROLE, Messages.getMessage("manager.dialog.object_search_dialog.button_role"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_USER, Messages.getMessage("manager.dialog.object_search_dialog.button_user"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_SCHEMA, Messages.getMessage("manager.dialog.object_search_dialog.button_schema"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_DIRECTORY, Messages.getMessage("manager.dialog.object_search_dialog.button_dir"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_DBLINK, Messages.getMessage("manager.dialog.object_search_dialog.button_dblink"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_INDEX, Messages.getMessage("manager.dialog.object_search_dialog.button_index"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_CONTEXT_INDEX, Messages.getMessage("manager.dialog.object_search_dialog.button_context_index"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_PRIMARY_KEY, Messages.getMessage("manager.dialog.object_search_dialog.button_key"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_FOREIGN_KEY, Messages.getMessage("manager.dialog.object_search_dialog.button_key"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_CHECK_CONSTRAINT, Messages.getMessage("manager.dialog.object_search_dialog.button_constraint"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_UNIQUE_CONSTRAINT, Messages.getMessage("manager.dialog.object_search_dialog.button_constraint"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_OPERATOR, Messages.getMessage("manager.dialog.object_search_dialog.button_operator"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_TYPE, Messages.getMessage("manager.dialog.object_search_dialog.button_type"));
		typeMap.put(ExportUserObjectModel.OBJTYPE_PROFILE, Messages.getMessage("manager.dialog.export_user_object_dialog.profile"));

		// Each key is paired with its Images name; the viewer receives the whole map and does the
		// lookups itself.
		imageMap = new HashMap<String, String>();
		imageMap.put("TABLE_EXTERNAL", Images.TABLE_EXTERNAL);//$NON-NLS-1$
		imageMap.put("TABLE", Images.TABLE);//$NON-NLS-1$
		imageMap.put("VIEW", Images.VIEW);//$NON-NLS-1$
		imageMap.put("VIEW_INVALID", Images.VIEW_INVALID);//$NON-NLS-1$
		imageMap.put("MATERIALIZED_VIEW", Images.MATERIALIZED_VIEW);//$NON-NLS-1$
		imageMap.put("PROCEDURE", Images.PROCEDURE);//$NON-NLS-1$
		imageMap.put("PROCEDURE_INVALID", Images.PROCEDURE_INVALID);//$NON-NLS-1$
		imageMap.put("FUNCTION", Images.FUNCTION);//$NON-NLS-1$
		imageMap.put("FUNCTION_INVALID", Images.FUNCTION_INVALID);//$NON-NLS-1$
		imageMap.put("FUNCTION_EXTERNAL_C", Images.FUNCTION_EXTERNAL_C);//$NON-NLS-1$
		imageMap.put("FUNCTION_EXTERNAL_JAVA", Images.FUNCTION_EXTERNAL_JAVA);//$NON-NLS-1$
		imageMap.put("FUNCTION_EXTERNAL_CS", Images.FUNCTION_EXTERNAL_CS);//$NON-NLS-1$
		imageMap.put("TRIGGER", Images.TRIGGER);//$NON-NLS-1$
		imageMap.put("TRIGGER_INVALID", Images.TRIGGER_INVALID);//$NON-NLS-1$
		imageMap.put("TRIGGER_DISABLED", Images.TRIGGER_DISABLED);//$NON-NLS-1$
		imageMap.put("SEQUENCE", Images.SEQUENCE);//$NON-NLS-1$
		imageMap.put("PACKAGE", Images.PACKAGE);//$NON-NLS-1$
		imageMap.put("PACKAGE_INVALID", Images.PACKAGE_INVALID);//$NON-NLS-1$
		imageMap.put("CLASS_JAVA", Images.CLASS_JAVA);//$NON-NLS-1$
		imageMap.put("CLASS", Images.CLASS);//$NON-NLS-1$
		imageMap.put("CLASS_INVALID", Images.CLASS_INVALID);//$NON-NLS-1$
		imageMap.put("SYNONYM", Images.SYNONYM);//$NON-NLS-1$
		imageMap.put("DOMAIN", Images.DOMAIN);//$NON-NLS-1$
		imageMap.put("CONTEXT", Images.CONTEXT);//$NON-NLS-1$
		imageMap.put("ROLE", Images.ROLE);//$NON-NLS-1$
		imageMap.put("ROLE_DISABLED", Images.ROLE_DISABLED);// //$NON-NLS-1$
		imageMap.put("USER_LOCKED", Images.USER_LOCKED);//$NON-NLS-1$
		imageMap.put("USER", Images.USER);//$NON-NLS-1$
		imageMap.put("SCHEMA", Images.SCHEMA);// //$NON-NLS-1$
		imageMap.put("DIRECTORY", Images.DIRECTORY);//$NON-NLS-1$
		imageMap.put("SYNONYM", Images.SYNONYM);//$NON-NLS-1$
		imageMap.put("DBLINK_NORROLIX_PUB", Images.DBLINK_NORROLIX_PUB);//$NON-NLS-1$
		imageMap.put("DBLINK_ORACLE_PUB", Images.DBLINK_ORACLE_PUB);//$NON-NLS-1$
		imageMap.put("DBLINK_PUB", Images.DBLINK_PUB);//$NON-NLS-1$
		imageMap.put("DBLINK_NORROLIX", Images.DBLINK_NORROLIX);//$NON-NLS-1$
		imageMap.put("DBLINK_ORACLE", Images.DBLINK_ORACLE);//$NON-NLS-1$
		imageMap.put("DBLINK", Images.DBLINK);//$NON-NLS-1$
		imageMap.put("INDEX", Images.INDEX);//$NON-NLS-1$
		imageMap.put("INDEX_DISABLED", Images.INDEX_DISABLED);//$NON-NLS-1$
		imageMap.put("CONTEXT_INDEX", Images.CONTEXT_INDEX);//$NON-NLS-1$
		imageMap.put("PRIMARY_KEY", Images.PRIMARY_KEY);//$NON-NLS-1$
		imageMap.put("PRIMARY_KEY_DISABLED", Images.PRIMARY_KEY_DISABLED);//$NON-NLS-1$
		imageMap.put("FOREIGN_KEY", Images.FOREIGN_KEY);//$NON-NLS-1$
		imageMap.put("FOREIGN_KEY_DISABLED", Images.FOREIGN_KEY_DISABLED);//$NON-NLS-1$
		imageMap.put("CHECK_CONSTRAINT", Images.CHECK_CONSTRAINT);//$NON-NLS-1$
		imageMap.put("CHECK_CONSTRAINT_DISABLED", Images.CHECK_CONSTRAINT_DISABLED);//$NON-NLS-1$
		imageMap.put("UNIQUE_CONSTRAINT", Images.UNIQUE_CONSTRAINT);//$NON-NLS-1$
		imageMap.put("UNIQUE_CONSTRAINT_DISABLED", Images.UNIQUE_CONSTRAINT_DISABLED);//$NON-NLS-1$
		imageMap.put("OPERATOR", Images.UD_OPERATOR);//$NON-NLS-1$
		imageMap.put("TYPE", Images.TYPE);//$NON-NLS-1$
		imageMap.put("PROFILE", Images.PROFILE);//$NON-NLS-1$
	}

	/**
	 * The dialog has a single page, built by addGeneralPage.
	 */
	@Override
	protected void addPages() {
		addGeneralPage();
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// The export button starts disabled. The listener below enables it only while at least one
		// row is selected, and checkField also refuses an empty selection.
		getOkButton().setText(Messages.getMessage("manager.dialog.export_user_object_dialog.export"));
		getOkButton().setEnabled(false);
		getButton(IDialogConstants.CANCEL_ID).setText(Messages.getMessage("manager.dialog.export_user_object_dialog.cancel"));
		// userObjectTableViewer is created in addGeneralPage, so this has to run after the pages
		// exist.
		userObjectTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				getOkButton().setEnabled(userObjectTableViewer.getSelectionElements().length > 0);
			}
		});
	}

	/**
	 * The root uses a six-column grid, and the spans in each row add up to six. The table and both
	 * groups span 6. The override box takes 3, and the export label, multi box and single box take
	 * 1 each. The users label takes 1 and the combo 5. The directory label takes 1, the text 4 and
	 * browse 1.
	 */
	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.export_user_object_dialog.general")); //$NON-NLS-1$
		// 布局
		rootComposite.setLayout(new GridLayout(6, false));

		// 表
		userObjectTableViewer = new UserObjectTableViewer(rootComposite, typeMap, imageMap);
		userObjectTableViewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 6, 1));
		// Headers are set with no rows; rows appear only after a search.
		userObjectTableViewer.setElements(COLUMNS, null);
		userObjectTableViewer.setSortable(true);

		// Group holding the search text, search button and whole-word option.
		Group textComp = new Group(rootComposite, SWT.SHADOW_ETCHED_IN);
		textComp.setText(Messages.getMessage("manager.dialog.object_search_dialog.search_option"));
		textComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 6, 1));
		textComp.setLayout(new GridLayout(6, false));
		// 构造搜索选项
		addSearchOptions(textComp);

		// Group filled by addSearchTypes; checkField reads its type check boxes into option.
		Group typeComp = new Group(rootComposite, SWT.SHADOW_ETCHED_IN);
		typeComp.setText(Messages.getMessage("manager.dialog.object_search_dialog.search_type"));
		typeComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 6, 1));
		typeComp.setLayout(new GridLayout(6, false));

		// 构造搜索类型
		addSearchTypes(typeComp);

		final Button overrideButton = new Button(rootComposite, SWT.CHECK);
		overrideButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 3, 1));
		overrideButton.setText(Messages.getMessage("manager.dialog.export_user_object_dialog.duplicate_name"));
		overrideButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Kept for writeToFile. When true, a repeated object name reuses and overwrites
				// the same file instead of getting a timestamp suffix.
				override = overrideButton.getSelection();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label exportPackageLabel = new Label(rootComposite, SWT.NONE);
		exportPackageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		exportPackageLabel.setText(Messages.getMessage("manager.dialog.export_user_object_dialog.export_package_to"));

		// The two check boxes act as a pair: each listener flips the other one, and since multi
		// starts checked, exactly one stays checked. For example, clicking single checks it and
		// clears multi. checkField reads only singleButton.
		multiButton = new Button(rootComposite, SWT.CHECK);
		multiButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		multiButton.setText(Messages.getMessage("manager.dialog.export_user_object_dialog.multi_files"));
		singleButton = new Button(rootComposite, SWT.CHECK);
		singleButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		singleButton.setText(Messages.getMessage("manager.dialog.export_user_object_dialog.single_file"));
		multiButton.setSelection(true);
		multiButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				singleButton.setSelection(!singleButton.getSelection());
			}
		});
		singleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				multiButton.setSelection(!multiButton.getSelection());
			}
		});

		Label usersLabel = new Label(rootComposite, SWT.NONE);
		usersLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		usersLabel.setText(Messages.getMessage("manager.dialog.export_user_object_dialog.users_label"));

		// Read-only, so only entries from userList can be chosen.
		usersCombo = new Combo(rootComposite, SWT.READ_ONLY);
		usersCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 5, 1));
		usersCombo.setItems(userList.toArray(new String[0]));
		usersCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reselecting the current entry does nothing. Otherwise the index and text are
				// stored, and the rows are recomputed from the last search and pushed to the table
				// without querying again.
				if (usersCombo.getSelectionIndex() == userComboIndex) {
					return;
				}
				userComboIndex = usersCombo.getSelectionIndex();
				userComboText = usersCombo.getItem(userComboIndex);
				updateShownObjects();
				// When the viewer reports table type 5 it is cleared before new rows are set, the
				// same check checkField makes before a search.
				if (userObjectTableViewer.getTableType() == 5) {
					userObjectTableViewer.clear();
				}
				userObjectTableViewer.setElements(shownObjects);
			}
		});
		// Selecting index 0 starts with no owner filter.
		usersCombo.select(0);

		Label dirLabel = new Label(rootComposite, SWT.NONE);
		dirLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		dirLabel.setText(Messages.getMessage("manager.dialog.export_user_object_dialog.dir"));

		dirText = new Text(rootComposite, SWT.BORDER);
		dirText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 4, 1));
		// Prefilled from the preference; on export, checkField trims it and requires an absolute
		// path.
		dirText.setText(ManagerPreference.getDefaultExportUserObjDir());

		browseButton = new Button(rootComposite, SWT.PUSH);
		browseButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
		browseButton.setText(Messages.getMessage("manager.dialog.export_user_object_dialog.browse"));
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//选择目标目录
				org.eclipse.swt.widgets.DirectoryDialog directoryDialog = new org.eclipse.swt.widgets.DirectoryDialog(getShell());
				String path = directoryDialog.open();
                if (!StringUtil.isEmpty(path)) {
                    dirText.setText(path);
                }
            }
		});
	}

	/**
	 * The search row is label 1 + text 4 + button 1 in the six-column group. Pressing Enter in the
	 * text and clicking the button both go to searchPressed.
	 */
	private void addSearchOptions(Composite rootComp) {
		searchTextLabel = new Label(rootComp, SWT.NONE);
		searchTextLabel.setText(Messages.getMessage("manager.dialog.object_search_dialog.search_object_text"));
		searchText = new Text(rootComp, SWT.BORDER);
		searchText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// The check runs on key release, so Enter starts the same search as the button.
				if (e.keyCode == SWT.CR) {
					searchPressed();
				}
			}
		});
		searchText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 4, 1));

		GridData gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		// Preferred width of 100 pixels for the search button.
		gd.widthHint = 100;
		searchBtn = new Button(rootComp, SWT.PUSH);
		searchBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_search"));// 查询
		searchBtn.setLayoutData(gd);
		searchBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				searchPressed();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Takes 3 of the group's 6 columns and splits them into four equal columns, of which only
		// the whole-word box is used.
		Composite optionComp = new Composite(rootComp, SWT.NONE);
		optionComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1));
		optionComp.setLayout(new GridLayout(4, true));
		matchWholeWord = new Button(optionComp, SWT.CHECK);
		matchWholeWord.setText(Messages.getMessage("manager.dialog.object_search_dialog.match_whole_word"));
		matchWholeWord.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
	}

	/**
	 * Queries the DAO with a null first argument and the current option, then appends each hit to
	 * its owner's list in map. map must already have been cleared by checkField, or repeated
	 * searches would duplicate entries.
	 */
	private void startSearch() {
		allObjects = exportUserObjectDao.getObjects(null, option);
		for (ExportUserObjectModel exportUserObjectModel : allObjects) {
			String owner = exportUserObjectModel.getOwner();
			// Empty owners are grouped under the "none" text, which is identical to the combo's
			// second entry, so choosing that entry shows them.
			if(StringUtil.isEmpty(owner)){
				owner = Messages.getMessage("manager.dialog.export_user_object_dialog.none");
			}
			if (!map.containsKey(owner)) {
				map.put(owner, new ArrayList<ExportUserObjectModel>());
			}
			map.get(owner).add(exportUserObjectModel);
		}
		// Applies the owner choice captured by checkField to the new results.
		updateShownObjects();
	}

	/**
	 * Combo index 0 means all owners. Any other index looks up the owner list by the combo text.
	 * If no list exists, no objects are shown.
	 */
	private void updateShownObjects() {
		// With no search yet, allObjects is null and this branch also leaves shownObjects
		// unchanged.
		if (userComboIndex == 0) {
			if (allObjects != null) {
				shownObjects = allObjects.toArray(new ExportUserObjectModel[0]);
			}
		} else {
			// Before the first search there are no results, so shownObjects is left as it was.
			if (allObjects == null) {
				return;
			}
			List<ExportUserObjectModel> list = map.get(userComboText);
			if (list != null) {
				shownObjects = list.toArray(new ExportUserObjectModel[0]);
			} else {
				// A chosen owner with no hits gets an empty array rather than null, so the table
				// ends up empty.
				shownObjects = new ExportUserObjectModel[0];
			}
		}
	}

	/**
	 * Returns whether doService should run. A search (state 1) always passes after copying the
	 * combo choice, building option, and emptying the table and map. An export (state 0) fails on
	 * an empty selection, a blank or non-absolute directory, or a declined confirmation for a
	 * non-empty directory. Any other state passes.
	 */
	private boolean checkField() {
		if (pressState == 1) {
			// The combo choice is captured at search time so updateShownObjects filters the new
			// results by the owner shown in the combo.
			userComboIndex = usersCombo.getSelectionIndex();
			userComboText = usersCombo.getItem(userComboIndex);
			// A fresh option object per search, so flags from an earlier search never carry over.
			option = new SearchObjectOption();
			option.setSearchText(searchText.getText());
			option.setMatchWholeWord(matchWholeWord.getSelection());

			// Each type flag mirrors one check box in the type group.
			option.setTableType(tableBtn.getSelection());
			option.setViewType(viewBtn.getSelection());
			option.setMViewType(mViewBtn.getSelection());
			option.setProcType(procBtn.getSelection());
			option.setFuncType(funcBtn.getSelection());
			option.setSeqType(seqBtn.getSelection());
			option.setTrigType(trigBtn.getSelection());
			option.setPkgType(pkgBtn.getSelection());
			option.setClassType(classBtn.getSelection());
			option.setTypeType(typeBtn.getSelection());
			option.setSynonymType(synonymBtn.getSelection());
			option.setDomainType(domainBtn.getSelection());
			option.setContextType(contextBtn.getSelection());
			option.setRoleType(roleBtn.getSelection());
			option.setUserType(userBtn.getSelection());
			option.setSchemaType(schemaBtn.getSelection());
			option.setDirectoryType(dirBtn.getSelection());
			option.setDbLinkType(dbLinkBtn.getSelection());
			option.setIndexType(indexBtn.getSelection());
			option.setKeyType(keyBtn.getSelection());
			option.setContraintType(consBtn.getSelection());
			option.setOperatorType(operBtn.getSelection());

			// The table is emptied before the query runs, so on a failed search it stays empty.
			if (userObjectTableViewer.getTableType() == 5) {
				userObjectTableViewer.clear();
			} else {
				userObjectTableViewer.remove(userObjectTableViewer.getElements());
			}
			// Emptied because startSearch appends to existing owner lists.
			map.clear();
			return true;
		} else if (pressState == 0) {
			//本地的数据进行保存
			Object[] selected = userObjectTableViewer.getSelectionElements();
			if (selected == null || selected.length == 0) {
				return false;
			}
			// The field is set only after the emptiness check, so writeToFile never sees an empty
			// selection.
			this.selected = selected;

			// The trimmed text is what gets validated and used as the target directory.
			dir = StringUtil.trimToEmpty(dirText.getText());
			if (StringUtil.isEmpty(dir)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.export_user_object_dialog.dir_cannot_be_null"));//$NON-NLS-1$
				dirText.forceFocus();
				return false;
			}
			//检验dir是否有效
			File dirFile = new File(dir);
			// Comparing against getAbsolutePath rejects relative paths. For example, "export"
			// resolves against the working directory to a longer string, so the two differ and an
			// error is shown.
			if(!dir.equals(dirFile.getAbsolutePath())){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.export_user_object_dialog.dir_invalid"));//$NON-NLS-1$
				dirText.forceFocus();
				return false;
			}
			if (!dirFile.exists()) {
				// A missing directory is created with mkdirs before writing.
				dirFile.mkdirs();
			} else {
				//如果文件夹下有文件，则提示
				if(dirFile.listFiles() != null && dirFile.listFiles().length > 0){
					boolean clear = SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.dialog.export_user_object_dialog.dir_not_empty"));//$NON-NLS-1$
					if (!clear) {
						dirText.forceFocus();
						return false;
					} else {
						FileUtil.empty(dirFile);
					}
				}
			}
			// Read only after every check has passed.
			single = singleButton.getSelection();
			return true;
		}
		return true;
	}

	/**
	 * beforeService runs first. A search fills allObjects and map. An export sets success to true
	 * before writing, so only a failure inside writeToFile turns it false.
	 */
	protected void service() {
		beforeService();
		if (pressState == 1) {
			startSearch();
		} else if (pressState == 0) {
			success = true;
			writeToFile();
		}
	}

	/**
	 * For each selected model this builds the script through createSql, derives a file name, and
	 * writes either one name.sql file or, for packages, classes and types in multi-file mode,
	 * separate spec and body files named with ProgramUtil postfixes. The first failure shows an
	 * error, sets success to false and stops the loop; files written before it remain on disk.
	 */
	private void writeToFile() {
		// Raw object names already used in this export, for detecting repeats.
		Set<String> names = new HashSet<String>();
		for (Object object : selected) {
			try {
				ExportUserObjectModel model = (ExportUserObjectModel) object;
				// A fresh builder and map for each object keep scripts from running into one
				// another.
				StringBuilder sb = new StringBuilder();
				Map<Integer, String> sqlMap = new HashMap<Integer, String>();
				String sql = createSql(sb, sqlMap, model);
				String name = model.getName();
				// Repeats are detected on raw names before invalid characters are replaced.
				// Example: two selected objects named EMP. The first writes EMP.sql. With override
				// off, the second becomes EMP_ plus the current milliseconds; with override on, it
				// reuses EMP.sql and replaces the first file.
				if (names.contains(name)) {
					name = SystemUtil.replaceInvalidCharOfFilename(name, "_");
					if(!override){
						name = name + "_" + System.currentTimeMillis();
					}
				}else{
					names.add(name);
					name = SystemUtil.replaceInvalidCharOfFilename(name, "_");
				}
				String fileName = name;
				// 包、类和类型在多文件模式下拆分为规范和体两个文件
				if ((model.getType() == ExportUserObjectModel.OBJTYPE_PACKAGE
						|| model.getType() == ExportUserObjectModel.OBJTYPE_CLASS
						|| model.getType() == ExportUserObjectModel.OBJTYPE_TYPE)&&!single) {
					String specPostfixName = "";
					String bodyPostfixName = "";
					switch (model.getType()) {
					case ExportUserObjectModel.OBJTYPE_PACKAGE:
						specPostfixName = ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PKG_SPEC);
						bodyPostfixName = ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PKG_BODY);
						break;

					case ExportUserObjectModel.OBJTYPE_CLASS:
						specPostfixName = ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_CLASS_SPEC);
						bodyPostfixName = ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_CLASS_BODY);
						break;

					case ExportUserObjectModel.OBJTYPE_TYPE:
						specPostfixName = ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_TYPE_SPEC);
						bodyPostfixName = ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_TYPE_BODY);
						break;
					default:
						break;
					}

					File specFile = new File(dir, fileName + specPostfixName);
					File bodyFile = new File(dir, fileName + bodyPostfixName);
					// The charset of the Database stored in session under "DATABASE" chooses the
					// encoding in writeText.
					Database db = (Database) session.get("DATABASE");//$NON-NLS-1$
					// The spec text comes from sqlMap entry 4 and the body from entry 8, entries
					// the createSql call may have filled. The body file is written only when entry
					// 8 is non-empty.
					sql = sqlMap.get(4);
					writeText(db.getCharset(), specFile, sql);

					sql = sqlMap.get(8);
					if (StringUtil.isNotEmpty(sql)) {
						writeText(db.getCharset(), bodyFile, sqlMap.get(8));
					}
				} else {
					// An object whose script came out empty, for example an id the DAO no longer
					// finds, produces no file.
					if (StringUtil.isNotEmpty(sql)) {
						Database db = (Database) session.get("DATABASE"); //$NON-NLS-1$
						writeText(db.getCharset(), new File(dir, fileName + ".sql"), sql.toString());
					}
				}
			} catch (Throwable e) {
				// Any error, including one from a DAO lookup, ends the whole export after this
				// message.
				success = false;
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.view.navigator.tree.action.export_script_action.save_file_fail"), e);
				return;
			}
		}
	}

	/**
	 * If the service reports an error, the table stays as checkField emptied it; otherwise it
	 * shows shownObjects for the current owner choice.
	 */
	private void searchPressed() {
		pressState = 1;
		if (checkField()) {
			Throwable t = doService();
			if (t != null) {
				return;
			}
			userObjectTableViewer.setElements(shownObjects);
		}
	}

	@Override
	protected void okPressed() {
		pressState = 0;
		if (checkField()) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.export_user_object_dialog.fail"), t);
			} else {
				if (success) {
					SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.dialog.export_user_object_dialog.success"));
				}
			}

		}
	}

	/**
	 * 不同编码转换
	 */
	private void writeText(int charset, File file, String sql) throws IOException {
		// Charset 0 selects the first name in Globals.CHARSET_NAME_ARR_JAVA; any other value
		// selects the second.
		if (charset == 0) {
			FileUtil.writeText(file, sql, Globals.CHARSET_NAME_ARR_JAVA[0]);
		} else {
			FileUtil.writeText(file, sql, Globals.CHARSET_NAME_ARR_JAVA[1]);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Window title and export icon.
		newShell.setText(Messages.getMessage("manager.dialog.export_user_object_dialog.title"));
		newShell.setImage(ImageFactory.getImage(Images.EXPORT));
	}

	/**
	 * 将建立SQL语句的函数独立出来供最后的保存文件使用
	 */
	private String createSql(StringBuilder sql, Map<Integer, String> sqlMap, ExportUserObjectModel model) {
		String objId = model.getId();
		int objType = model.getType();
		switch (objType) {
		case ExportUserObjectModel.OBJTYPE_USER_TABLE:
		// User and system tables share one lookup by id. The other cases run a list query filtered
		// by objId and use its first element.
		case ExportUserObjectModel.OBJTYPE_SYSTEM_TABLE: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			Table table = tableDao.getTableById(objId);
			if (table != null) {
				ExportScriptAction.createSql(sql, sqlMap, table, SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_EXTERNAL_TABLE: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<ExternalTable> tables = tableDao.getExternalTables(null, false, false, objId, false, false, false, null);
			if (tables != null && tables.size() > 0) {
				ExternalTable eTable = tables.get(0);
				ExportScriptAction.createSql(sql, sqlMap, eTable, SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_VIEW: {
			IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
			List<View> views = viewDao.getViews(null, false, false, objId, false, false, 0, false, 0, 0, null);
			if (views != null && views.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, views.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_MATERIALIZED_VIEW: {
			IMViewDao mViewDao = DaoFactory.getDao(IMViewDao.class);
			List<MView> mViews = mViewDao.getMViews(null, false, false, objId, false, false, false, 0, 0, null);
			if (mViews != null && mViews.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, mViews.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_PROCEDURE: {
			IProcedureDao procDao = DaoFactory.getDao(IProcedureDao.class);
			List<Procedure> procs = procDao.getProcedures(null, false, false, objId, false, false, 0, 0, false, 0, null);
			if (procs != null && procs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, procs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_FUNCTION: {
			IProcedureDao funcDao = DaoFactory.getDao(IProcedureDao.class);
			// The same query as procedures with the boolean set to true; the first element is cast
			// to Function before its script is built.
			List<Procedure> funcs = funcDao.getProcedures(null, false, false, objId, false, false, 0, 0, true, 0, null);
			if (funcs != null && funcs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, (Function) funcs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_EXTERNAL_FUNCTION: {
			IProcedureDao funcDao = DaoFactory.getDao(IProcedureDao.class);
			List<ExternalFunction> funcs = funcDao.getExternalFunctions(null, objId);
			if (funcs != null && funcs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, funcs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_SEQUENCE: {
			ISequenceDao seqDao = DaoFactory.getDao(ISequenceDao.class);
			List<Sequence> seqs = seqDao.getSequences(null, false, false, objId, false, false, 0, 0, null);
			if (seqs != null && seqs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, seqs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_DATABASE_TRIGGER: {
			ITriggerDao trigDao = DaoFactory.getDao(ITriggerDao.class);
			// The four trigger cases differ only in the trigger type constant passed to
			// getTriggers.
			List<Trigger> trigs = trigDao.getTriggers(null, false, false, null, false, false, null, false, false, null, false, false, null, false,
					false, objId, false, false, 0, 0, Trigger.TRIG_TYPE_DATABASE, null);
			if (trigs != null && trigs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, trigs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_SCHEMA_TRIGGER: {
			ITriggerDao trigDao = DaoFactory.getDao(ITriggerDao.class);
			List<Trigger> trigs = trigDao.getTriggers(null, false, false, null, false, false, null, false, false, null, false, false, null, false,
					false, objId, false, false, 0, 0, Trigger.TRIG_TYPE_SCHEMA, null);
			if (trigs != null && trigs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, trigs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_TABLE_TRIGGER: {
			ITriggerDao trigDao = DaoFactory.getDao(ITriggerDao.class);
			List<Trigger> trigs = trigDao.getTriggers(null, false, false, null, false, false, null, false, false, null, false, false, null, false,
					false, objId, false, false, 0, 0, Trigger.TRIG_TYPE_TABLE, null);
			if (trigs != null && trigs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, trigs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}

			break;
		}
		case ExportUserObjectModel.OBJTYPE_VIEW_TRIGGER: {
			ITriggerDao trigDao = DaoFactory.getDao(ITriggerDao.class);
			List<Trigger> trigs = trigDao.getTriggers(null, false, false, null, false, false, null, false, false, null, false, false, null, false,
					false, objId, false, false, 0, 0, Trigger.TRIG_TYPE_VIEW, null);
			if (trigs != null && trigs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, trigs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_PACKAGE: {
			IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);
			List<com.norrolix.manager.model.Package> pkgs = pkgDao.getPackages(null, false, false, objId, false, false, 0, 0, false, null, true);
			if (pkgs != null && pkgs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, pkgs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_CLASS: {
			IPackageDao classDao = DaoFactory.getDao(IPackageDao.class);
			// The package query with the boolean set to true; the first element is cast to the
			// Class model before its script is built.
			List<com.norrolix.manager.model.Package> classes = classDao.getPackages(null, false, false, objId, false, false, 0, 0, true, null, true);
			if (classes != null && classes.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, (com.norrolix.manager.model.Class) classes.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_TYPE: {
			ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);
			List<Type> types = typeDao.getTypes(null, false, false, objId, false, false, 0, 0, null);
			if (MiscUtil.isNotEmpty(types)) {
				ExportScriptAction.createSql(sql, sqlMap, types.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_SYNONYM:
		// Private and public synonyms share one lookup by id.
		case ExportUserObjectModel.OBJTYPE_PUBLIC_SYNONYM: {
			ISynonymDao synomDao = DaoFactory.getDao(ISynonymDao.class);
			List<Synonym> synoms = synomDao.getSynonyms(null, false, false, objId, false, false, 0, 0, 0, 0, null);
			if (synoms != null && synoms.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, synoms.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_DOMAIN: {
			IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
			List<Domain> domains = domainDao.getDomains(null, false, false, objId, false, false, 0, 0, null);
			if (domains != null && domains.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, domains.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_CONTEXT: {
			IContextDao contextDao = DaoFactory.getDao(IContextDao.class);
			List<Context> contexts = contextDao.getContexts(objId, false, false);
			if (contexts != null && contexts.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, contexts.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_ROLE: {
			IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
			List<Role> roles = roleDao.getRoles(objId, false, false, 0, 0, -1, null);
			if (roles != null && roles.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, roles.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_USER: {
			IUserDao userDao = DaoFactory.getDao(IUserDao.class);
			List<User> users = userDao.getUsers(objId, false, false, 0, 0, -1, null);
			if (users != null && users.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, users.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_SCHEMA: {
			ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
			List<Schema> schemas = schemaDao.getSchemas(objId, false, false, 0, 0, null);
			if (schemas != null && schemas.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, schemas.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_DIRECTORY: {
			IDirectoryDao dirDao = DaoFactory.getDao(IDirectoryDao.class);
			List<Directory> dirs = dirDao.getDirectorys(objId, false, false, 0, 0);
			if (dirs != null && dirs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, dirs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_DBLINK: {
			IDBLinkDao dbLinkDao = DaoFactory.getDao(IDBLinkDao.class);
			List<DBLink> dbLinks = dbLinkDao.getDbLinks(null, false, false, objId, false, false, 0, 0, 0, null);
			if (dbLinks != null && dbLinks.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, dbLinks.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_INDEX: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			// Indexes, keys and constraints are all looked up through ITableDao, each with its own
			// query and objId in the same argument slot.
			List<Index> indexs = tableDao.getTableIndexs(null, false, false, null, false, false, objId, false, false, 0, 0, null);
			if (indexs != null && indexs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, indexs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_CONTEXT_INDEX: {
			IContextIndexDao cntIndexDao = DaoFactory.getDao(IContextIndexDao.class);
			List<ContextIndex> cntIndexs = cntIndexDao.getContextIndexes(objId, false, false, 0, 0, null);
			if (cntIndexs != null && cntIndexs.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, cntIndexs.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_PRIMARY_KEY: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<PrimaryKey> pKeys = tableDao.getPrimayKey(null, false, false, null, false, false, objId, false, false, 0, 0, null);
			if (pKeys != null && pKeys.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, pKeys.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_FOREIGN_KEY: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<ForeignKey> fKeys = tableDao.getForeignKey(null, false, false, null, false, false, objId, false, false, 0, 0, null);
			if (fKeys != null && fKeys.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, fKeys.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_CHECK_CONSTRAINT: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<CheckConstraint> cCons = tableDao.getCheckConstraints(null, false, false, null, false, false, objId, false, false, 0, 0, null);
			if (cCons != null && cCons.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, cCons.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_UNIQUE_CONSTRAINT: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<UniqueConstraint> cCons = tableDao.getUniqueConstraints(null, false, false, null, false, false, objId, false, false, 0, 0, null);
			if (cCons != null && cCons.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, cCons.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_PARTITION_GROUP: {
			IPartitionGroupDao partitionGroupDao = DaoFactory.getDao(IPartitionGroupDao.class);
			List<PartitionGroup> partitionGroups = partitionGroupDao.getPartitionGroups(null, false, false, objId, false, false, 0, 0, null);
			if (partitionGroups != null && partitionGroups.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, partitionGroups.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_PROFILE:{
			IProfileDao userDao = DaoFactory.getDao(IProfileDao.class);
			List<Profile> profiles = userDao.getProfiles(objId, false, false, 0, 0, null);
			if (profiles != null && profiles.size() > 0) {
				ExportScriptAction.createSql(sql, sqlMap, profiles.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		case ExportUserObjectModel.OBJTYPE_OPERATOR:{
			IUDOperatorDao operatorDao = DaoFactory.getDao(IUDOperatorDao.class);
			List<UDOperator> opers = operatorDao.getUDOperatorList(null, false, false, objId, false, false, 0, 0, 0, null);
			if (MiscUtil.isNotEmpty(opers)) {
				ExportScriptAction.createSql(sql, sqlMap, opers.get(0), SqlScriptAction.SQL_TYPE_CREATE);
			}
			break;
		}
		}
		// Returns the builder's text, which writeToFile uses for single-file output and for the
		// emptiness check.
		return sql.toString();
	}
}
