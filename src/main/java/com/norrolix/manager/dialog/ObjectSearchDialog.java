/*
 * Lets the user search database objects by name or definition text, narrow the search by creation
 * date and object type, and act on the hits from a context menu. startSearch copies the control
 * states into a SearchObjectOption and starts a SearchThread. That thread counts the matches,
 * fetches them page by page through IObjectSearchDao, and hands progress and rows to the UI thread
 * through callInThread. stopSearch, which close also calls, stops the thread and resets the
 * controls; the worker's UI callbacks check stopFlag and widget disposal, so a stopped or closed
 * dialog is left alone. For a selected row, showPopupMenu reloads the object by id through the DAO
 * for its type code and wraps it in a detached navigator node. addActions then copies that node's
 * actions into the menu, replacing several of them with versions that also update the result
 * table.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.manager.dao.IContextDao;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.dao.IDirectoryDao;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.IObjectSearchDao;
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
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Classes;
import com.norrolix.manager.model.Constraints;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.ContextIndexes;
import com.norrolix.manager.model.Contexts;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.DBLinks;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.model.Directorys;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.Domains;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.ExternalFunctions;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.ExternalTables;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Functions;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Indexs;
import com.norrolix.manager.model.Keys;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViews;
import com.norrolix.manager.model.Packages;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.PartitionGroups;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Procedures;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.model.Profiles;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.Roles;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Schemas;
import com.norrolix.manager.model.SearchObject;
import com.norrolix.manager.model.SearchObjectOption;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Sequences;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Synonyms;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Tables;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.Types;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperators;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.Users;
import com.norrolix.manager.model.View;
import com.norrolix.manager.model.Views;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.action.CompileAction;
import com.norrolix.manager.view.navigator.tree.action.ConstraintCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ContextCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ContextIndexCreateAction;
import com.norrolix.manager.view.navigator.tree.action.DBLinkCreateAction;
import com.norrolix.manager.view.navigator.tree.action.DirectoryCreateAction;
import com.norrolix.manager.view.navigator.tree.action.DomainCreateAction;
import com.norrolix.manager.view.navigator.tree.action.DropAction;
import com.norrolix.manager.view.navigator.tree.action.ExportAction;
import com.norrolix.manager.view.navigator.tree.action.ExternalFunctionCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ExternalTableCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ImportAction;
import com.norrolix.manager.view.navigator.tree.action.IndexCreateAction;
import com.norrolix.manager.view.navigator.tree.action.KeyCreateAction;
import com.norrolix.manager.view.navigator.tree.action.MViewCreateAction;
import com.norrolix.manager.view.navigator.tree.action.PackageCreateAction;
import com.norrolix.manager.view.navigator.tree.action.PartitionGroupCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ProcedureCreateAction;
import com.norrolix.manager.view.navigator.tree.action.RefreshAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.manager.view.navigator.tree.action.RoleCreateAction;
import com.norrolix.manager.view.navigator.tree.action.SchemaCreateAction;
import com.norrolix.manager.view.navigator.tree.action.SequenceCreateAction;
import com.norrolix.manager.view.navigator.tree.action.SynonymCreateAction;
import com.norrolix.manager.view.navigator.tree.action.TableCreateAction;
import com.norrolix.manager.view.navigator.tree.action.TriggerCreateAction;
import com.norrolix.manager.view.navigator.tree.action.TypeCreateAction;
import com.norrolix.manager.view.navigator.tree.action.UDOperatorCreateAction;
import com.norrolix.manager.view.navigator.tree.action.UserCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ViewCreateAction;
import com.norrolix.manager.view.navigator.tree.node.ClassNode;
import com.norrolix.manager.view.navigator.tree.node.ClassesNode;
import com.norrolix.manager.view.navigator.tree.node.ConstraintNode;
import com.norrolix.manager.view.navigator.tree.node.ConstraintsNode;
import com.norrolix.manager.view.navigator.tree.node.ContextIndexNode;
import com.norrolix.manager.view.navigator.tree.node.ContextIndexesNode;
import com.norrolix.manager.view.navigator.tree.node.ContextNode;
import com.norrolix.manager.view.navigator.tree.node.ContextsNode;
import com.norrolix.manager.view.navigator.tree.node.DBLinkNode;
import com.norrolix.manager.view.navigator.tree.node.DBLinksNode;
import com.norrolix.manager.view.navigator.tree.node.DirectoryNode;
import com.norrolix.manager.view.navigator.tree.node.DirectorysNode;
import com.norrolix.manager.view.navigator.tree.node.DomainNode;
import com.norrolix.manager.view.navigator.tree.node.DomainsNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalFunctionNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalFunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalTableNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalTablesNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.IndexNode;
import com.norrolix.manager.view.navigator.tree.node.IndexsNode;
import com.norrolix.manager.view.navigator.tree.node.KeyNode;
import com.norrolix.manager.view.navigator.tree.node.KeysNode;
import com.norrolix.manager.view.navigator.tree.node.MViewNode;
import com.norrolix.manager.view.navigator.tree.node.MViewsNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PackageNode;
import com.norrolix.manager.view.navigator.tree.node.PackagesNode;
import com.norrolix.manager.view.navigator.tree.node.PartitionGroupNode;
import com.norrolix.manager.view.navigator.tree.node.PartitionGroupsNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.ProceduresNode;
import com.norrolix.manager.view.navigator.tree.node.ProfileNode;
import com.norrolix.manager.view.navigator.tree.node.ProfilesNode;
import com.norrolix.manager.view.navigator.tree.node.RoleNode;
import com.norrolix.manager.view.navigator.tree.node.RolesNode;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.manager.view.navigator.tree.node.SchemasNode;
import com.norrolix.manager.view.navigator.tree.node.SequenceNode;
import com.norrolix.manager.view.navigator.tree.node.SequencesNode;
import com.norrolix.manager.view.navigator.tree.node.SynonymNode;
import com.norrolix.manager.view.navigator.tree.node.SynonymsNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TablesNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersDatabaseNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersSchemaNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersTableNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersViewNode;
import com.norrolix.manager.view.navigator.tree.node.TypeNode;
import com.norrolix.manager.view.navigator.tree.node.TypesNode;
import com.norrolix.manager.view.navigator.tree.node.UDOperatorNode;
import com.norrolix.manager.view.navigator.tree.node.UDOperatorsNode;
import com.norrolix.manager.view.navigator.tree.node.UserNode;
import com.norrolix.manager.view.navigator.tree.node.UsersNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.manager.view.navigator.tree.node.ViewsNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Widget fields are filled in while the page is built, and the listener and startSearch read them
 * on the UI thread. The worker thread reaches the progress bar and the result table only through
 * callInThread, never directly.
 */
public final class ObjectSearchDialog extends ObjectDialog {
	/**
	 * In this class only callInThread writes to this log, when a UI call made for the worker
	 * thread throws.
	 */
	private static final Log log = LogFactory.getLog(ObjectSearchDialog.class);
	/**
	 * Prompt beside the search field; the listener switches its message between the object-text
	 * and define-text keys as includeDefine is toggled.
	 */
	private Label searchTextLabel;
	private Text searchText;
	private Button caseSensitive;
	private Button matchWholeWord;
	private Button regExp;
	/**
	 * Its state is sent as IncludeDefine and also changes the prompt label. The listener keeps it
	 * exclusive with matchWholeWord, while it may be combined with regExp.
	 */
	private Button includeDefine;
	private Button searchBtn;

	/**
	 * Both date pickers show and accept text in yyyy-MM-dd form, the same pattern startSearch uses
	 * to parse them into optional creation-date bounds.
	 */
	private DateChooserCombo createdAfter;
	private DateChooserCombo createdBefore;

	/**
	 * Maps the integer type code of a SearchObject to the localized label shown in the result
	 * table's type column. It is filled by init and handed to ResultTableViewer.
	 */
	private Map<Integer, String> typeMap;

	/**
	 * Holds the SearchObject rows of the current search. The worker appends to it page by page,
	 * the context menu reads its selection, and drop and rename actions edit rows in place.
	 */
	private ResultTableViewer resultTableViewer;
	private ProgressBar progressBar;
	private ToolItem stopBtn;

	/**
	 * The most recently started worker. startSearch replaces it on each search, and stopSearch
	 * stops only this one; it stays null until the first search starts.
	 */
	private SearchThread searchThread;

	/**
	 * One listener serves the search button, the stop tool item and three option check boxes,
	 * telling them apart by the event's widget. It is built in init, so it must exist before
	 * addPages wires it to those controls.
	 */
	private SelectionListener listener;

	/**
	 * Obtained once when the dialog object is created. It is used by the worker thread for
	 * counting and paging, and by the rename action to reload a renamed row.
	 */
	private IObjectSearchDao objSearchDao = DaoFactory.getDao(IObjectSearchDao.class);

	/**
	 * Context menu of the result table. It is emptied and rebuilt by showPopupMenu every time it
	 * opens.
	 */
	private IMenuManager popupMenuManager;

	/**
	 * Maps image-name keys to Images constants; it is passed to ResultTableViewer together with
	 * typeMap.
	 */
	private Map<String, String> imageMap;

	/**
	 * init runs here, before the page is built, because addGeneralPage hands the listener to the
	 * buttons and both maps to ResultTableViewer, and all three must already exist by then.
	 */
	public ObjectSearchDialog() {
		init();
	}

	@Override
	public boolean close() {
		// Any running search is stopped before the shell goes away. stopSearch also re-enables the
		// controls, so a worker that ends later has nothing left to reset.
		MiscUtil.execute(() -> stopSearch());
		return super.close();
	}

	private void init() {
		typeMap = new HashMap<>();
		// Each code is paired with a message key. Codes 27 and 28 share the key label and codes 29
		// and 30 share the constraint label, matching the way showPopupMenu treats 27/28 as keys
		// and 29/30 as constraints.
		typeMap.put(1, Messages.getMessage("manager.dialog.object_search_dialog.button_user_table"));
		typeMap.put(2, Messages.getMessage("manager.dialog.object_search_dialog.button_system_table"));
		typeMap.put(3, Messages.getMessage("manager.dialog.object_search_dialog.button_ext_table"));
		typeMap.put(4, Messages.getMessage("manager.dialog.object_search_dialog.button_view"));
		typeMap.put(5, Messages.getMessage("manager.dialog.object_search_dialog.button_materialized_view"));
		typeMap.put(6, Messages.getMessage("manager.dialog.object_search_dialog.button_procedure"));
		typeMap.put(7, Messages.getMessage("manager.dialog.object_search_dialog.button_function"));
		typeMap.put(8, Messages.getMessage("manager.dialog.object_search_dialog.button_ext_function"));
		typeMap.put(9, Messages.getMessage("manager.dialog.object_search_dialog.button_sequence"));
		typeMap.put(14, Messages.getMessage("manager.dialog.object_search_dialog.button_package"));
		typeMap.put(10, Messages.getMessage("manager.dialog.object_search_dialog.d_trigger"));
		typeMap.put(11, Messages.getMessage("manager.dialog.object_search_dialog.s_trigger"));
		typeMap.put(12, Messages.getMessage("manager.dialog.object_search_dialog.t_trigger"));
		typeMap.put(13, Messages.getMessage("manager.dialog.object_search_dialog.v_trigger"));
		typeMap.put(16, Messages.getMessage("manager.dialog.object_search_dialog.button_synonym"));
		typeMap.put(23, Messages.getMessage("manager.dialog.object_search_dialog.button_public_synonym"));
		typeMap.put(15, Messages.getMessage("manager.dialog.object_search_dialog.button_class"));
		typeMap.put(17, Messages.getMessage("manager.dialog.object_search_dialog.button_domain"));
		typeMap.put(18, Messages.getMessage("manager.dialog.object_search_dialog.button_context"));
		typeMap.put(19, Messages.getMessage("manager.dialog.object_search_dialog.button_role"));
		typeMap.put(20, Messages.getMessage("manager.dialog.object_search_dialog.button_user"));
		typeMap.put(21, Messages.getMessage("manager.dialog.object_search_dialog.button_schema"));
		typeMap.put(22, Messages.getMessage("manager.dialog.object_search_dialog.button_dir"));
		typeMap.put(24, Messages.getMessage("manager.dialog.object_search_dialog.button_dblink"));
		typeMap.put(25, Messages.getMessage("manager.dialog.object_search_dialog.button_index"));
		typeMap.put(26, Messages.getMessage("manager.dialog.object_search_dialog.button_context_index"));
		typeMap.put(27, Messages.getMessage("manager.dialog.object_search_dialog.button_key"));
		typeMap.put(28, Messages.getMessage("manager.dialog.object_search_dialog.button_key"));
		typeMap.put(29, Messages.getMessage("manager.dialog.object_search_dialog.button_constraint"));
		typeMap.put(30, Messages.getMessage("manager.dialog.object_search_dialog.button_constraint"));
		typeMap.put(33, Messages.getMessage("manager.dialog.object_search_dialog.button_operator"));
		typeMap.put(34, Messages.getMessage("manager.dialog.object_search_dialog.button_type"));

		// Keys name an image variant, such as a plain, invalid or disabled form of the same object
		// kind. The table viewer uses them to pick a row icon.
		imageMap = new HashMap<>();
		imageMap.put("TABLE_EXTERNAL", Images.TABLE_EXTERNAL);
		imageMap.put("TABLE", Images.TABLE);
		imageMap.put("VIEW", Images.VIEW);
		imageMap.put("VIEW_INVALID", Images.VIEW_INVALID);
		imageMap.put("MATERIALIZED_VIEW", Images.MATERIALIZED_VIEW);
		imageMap.put("PROCEDURE", Images.PROCEDURE);
		imageMap.put("PROCEDURE_INVALID", Images.PROCEDURE_INVALID);
		imageMap.put("FUNCTION", Images.FUNCTION);
		imageMap.put("FUNCTION_INVALID", Images.FUNCTION_INVALID);
		imageMap.put("FUNCTION_EXTERNAL_C", Images.FUNCTION_EXTERNAL_C);
		imageMap.put("FUNCTION_EXTERNAL_JAVA", Images.FUNCTION_EXTERNAL_JAVA);
		imageMap.put("FUNCTION_EXTERNAL_CS", Images.FUNCTION_EXTERNAL_CS);
		imageMap.put("TRIGGER", Images.TRIGGER);
		imageMap.put("TRIGGER_INVALID", Images.TRIGGER_INVALID);
		imageMap.put("TRIGGER_DISABLED", Images.TRIGGER_DISABLED);
		imageMap.put("SEQUENCE", Images.SEQUENCE);
		imageMap.put("PACKAGE", Images.PACKAGE);
		imageMap.put("PACKAGE_INVALID", Images.PACKAGE_INVALID);
		imageMap.put("CLASS_JAVA", Images.CLASS_JAVA);
		imageMap.put("CLASS", Images.CLASS);
		imageMap.put("CLASS_INVALID", Images.CLASS_INVALID);
		imageMap.put("SYNONYM", Images.SYNONYM);
		imageMap.put("DOMAIN", Images.DOMAIN);
		imageMap.put("CONTEXT", Images.CONTEXT);
		imageMap.put("ROLE", Images.ROLE);
		imageMap.put("ROLE_DISABLED", Images.ROLE_DISABLED);
		imageMap.put("USER_LOCKED", Images.USER_LOCKED);
		imageMap.put("USER", Images.USER);
		imageMap.put("SCHEMA", Images.SCHEMA);
		imageMap.put("DIRECTORY", Images.DIRECTORY);
		imageMap.put("SYNONYM", Images.SYNONYM);
		imageMap.put("DBLINK_NORROLIX_PUB", Images.DBLINK_NORROLIX_PUB);
		imageMap.put("DBLINK_ORACLE_PUB", Images.DBLINK_ORACLE_PUB);
		imageMap.put("DBLINK_PUB", Images.DBLINK_PUB);
		imageMap.put("DBLINK_NORROLIX", Images.DBLINK_NORROLIX);
		imageMap.put("DBLINK_ORACLE", Images.DBLINK_ORACLE);
		imageMap.put("DBLINK", Images.DBLINK);
		imageMap.put("INDEX", Images.INDEX);
		imageMap.put("INDEX_DISABLED", Images.INDEX_DISABLED);
		imageMap.put("CONTEXT_INDEX", Images.CONTEXT_INDEX);
		imageMap.put("PRIMARY_KEY", Images.PRIMARY_KEY);
		imageMap.put("PRIMARY_KEY_DISABLED", Images.PRIMARY_KEY_DISABLED);
		imageMap.put("FOREIGN_KEY", Images.FOREIGN_KEY);
		imageMap.put("FOREIGN_KEY_DISABLED", Images.FOREIGN_KEY_DISABLED);
		imageMap.put("CHECK_CONSTRAINT", Images.CHECK_CONSTRAINT);
		imageMap.put("CHECK_CONSTRAINT_DISABLED", Images.CHECK_CONSTRAINT_DISABLED);
		imageMap.put("UNIQUE_CONSTRAINT", Images.UNIQUE_CONSTRAINT);
		imageMap.put("UNIQUE_CONSTRAINT_DISABLED", Images.UNIQUE_CONSTRAINT_DISABLED);
		imageMap.put("OPERATOR", Images.UD_OPERATOR);
		imageMap.put("TYPE", Images.TYPE);

		// The check boxes keep one rule: matchWholeWord can't be on together with regExp or
		// includeDefine. Example: with regExp checked, matchWholeWord is disabled; checking
		// includeDefine keeps it disabled; unchecking regExp still leaves it disabled because
		// includeDefine is on. It is enabled again only when both are off.
		listener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget w = e.widget;
				// Widgets are compared by identity, so any further control given this listener
				// needs its own branch here, or its selection is ignored.
				if (w == searchBtn) {
					startSearch();
				} else if (w == stopBtn) {
					stopSearch();
				} else if (w == includeDefine) {
					// The prompt follows the new check state, so the label always tells whether
					// object text or definition text is searched.
					searchTextLabel.setText(Messages.getMessage(includeDefine.getSelection()
							? "manager.dialog.object_search_dialog.search_define_text"
							: "manager.dialog.object_search_dialog.search_object_text"));
					// Turning includeDefine on clears and disables matchWholeWord and makes sure
					// regExp can be chosen alongside it.
					if (includeDefine.getSelection()) {
						matchWholeWord.setEnabled(false);
						matchWholeWord.setSelection(false);
						regExp.setEnabled(true);
					} else {
						// matchWholeWord comes back only if regExp is also off; otherwise the
						// regExp branch's restriction still holds.
						if (!regExp.getSelection()) {
							matchWholeWord.setEnabled(true);
						}
					}
				} else if (w == matchWholeWord) {
					// Checking matchWholeWord clears and disables both other modes. Unchecking it
					// re-enables both, leaving them unselected.
					if (matchWholeWord.getSelection()) {
						includeDefine.setEnabled(false);
						includeDefine.setSelection(false);
						regExp.setEnabled(false);
						regExp.setSelection(false);
					} else {
						includeDefine.setEnabled(true);
						regExp.setEnabled(true);
					}
				} else if (w == regExp) {
					// The same exclusion as includeDefine: regExp on disables matchWholeWord and
					// keeps includeDefine available, and regExp off restores matchWholeWord only
					// when includeDefine is off too.
					if (regExp.getSelection()) {
						matchWholeWord.setEnabled(false);
						matchWholeWord.setSelection(false);
						includeDefine.setEnabled(true);
					} else {
						if (!includeDefine.getSelection()) {
							matchWholeWord.setEnabled(true);
						}
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only a cancel button is ever created, and only when hasCancelButton allows it. There is
		// no OK button; searches start from the Search button or the Enter key.
		if (hasCancelButton()) {
			createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("common.gui.dialog.abstract_dialog.cancel"), false);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Title, icon and help context are set on the shell before it opens.
		newShell.setText(Messages.getMessage("manager.dialog.object_search_dialog.title"));
		newShell.setImage(ImageFactory.getImage(Images.OBJECT_SEARCH));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ObjectSearchDialog");
	}

	@Override
	protected void addPages() {
		// The dialog has exactly one page; all search controls, results and progress live on it.
		addGeneralPage();
	}

	private void addGeneralPage() {
		// Two-column grid: the three option groups and the result table each span both columns,
		// and the last row puts the progress bar, which takes the spare width, beside the stop
		// tool bar.
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.object_search_dialog.general"));
		rootComposite.setLayout(new GridLayout(2, false));

		Group textComp = new Group(rootComposite, SWT.SHADOW_ETCHED_IN);
		textComp.setText(Messages.getMessage("manager.dialog.object_search_dialog.search_option"));
		textComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		textComp.setLayout(new GridLayout(3, false));
		addSearchOptions(textComp);

		Group optionComp = new Group(rootComposite, SWT.SHADOW_ETCHED_IN);
		optionComp.setText(Messages.getMessage("manager.dialog.object_search_dialog.search_condition"));
		optionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		optionComp.setLayout(new GridLayout(4, false));
		addSearchConditions(optionComp);

		Group typeComp = new Group(rootComposite, SWT.SHADOW_ETCHED_IN);
		typeComp.setText(Messages.getMessage("manager.dialog.object_search_dialog.search_type"));
		typeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		typeComp.setLayout(new GridLayout(6, false));
		addSearchTypes(typeComp);

		addSearchResults(rootComposite);

		progressBar = new ProgressBar(rootComposite, SWT.SMOOTH | SWT.HORIZONTAL);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		ToolBar toolBar = new ToolBar(rootComposite, SWT.HORIZONTAL);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// The stop item starts disabled; beforeSeach enables it when a search begins and
		// afterSearch disables it again.
		stopBtn = new ToolItem(toolBar, SWT.NONE);
		stopBtn.setImage(ImageFactory.getImage(Images.STOP));
		stopBtn.setDisabledImage(ImageFactory.getImage(Images.STOP_DISABLED));
		stopBtn.addSelectionListener(listener);
		stopBtn.setEnabled(false);
	}

	private void addSearchOptions(Composite rootComp) {
		searchTextLabel = new Label(rootComp, SWT.NONE);
		searchTextLabel.setText(Messages.getMessage("manager.dialog.object_search_dialog.search_object_text"));
		searchText = new Text(rootComp, SWT.BORDER);
		// Enter is handled on key release. While a search runs the field is disabled and gets no
		// key events, so Enter can't start a second worker over a running one.
		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter starts a search from the text field.
				if (e.keyCode == SWT.CR) {
					startSearch();
				}
			}
		});

		searchText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		// The search button keeps a fixed width hint of 100 pixels instead of sizing to its label.
		gd.widthHint = 100;
		searchBtn = new Button(rootComp, SWT.PUSH);
		searchBtn.setText(Messages.getMessage("manager.dialog.object_search_dialog.button_search"));
		searchBtn.setLayoutData(gd);
		searchBtn.addSelectionListener(listener);

		Composite optionComp = new Composite(rootComp, SWT.NONE);
		optionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		// Four equal-width columns, one for each option check box.
		optionComp.setLayout(new GridLayout(4, true));
		caseSensitive = new Button(optionComp, SWT.CHECK);
		caseSensitive.setText(Messages.getMessage("manager.dialog.object_search_dialog.case_sensitive"));
		caseSensitive.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Case sensitivity is on by default. It has no listener, so it never takes part in the
		// exclusion rules between the other three boxes.
		caseSensitive.setSelection(true);
		matchWholeWord = new Button(optionComp, SWT.CHECK);
		matchWholeWord.setText(Messages.getMessage("manager.dialog.object_search_dialog.match_whole_word"));
		matchWholeWord.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		matchWholeWord.addSelectionListener(listener);
		regExp = new Button(optionComp, SWT.CHECK);
		regExp.setText(Messages.getMessage("manager.dialog.object_search_dialog.regular_expression"));
		regExp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		regExp.addSelectionListener(listener);
		includeDefine = new Button(optionComp, SWT.CHECK);
		includeDefine.setText(Messages.getMessage("manager.dialog.object_search_dialog.include_define"));
		includeDefine.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		includeDefine.addSelectionListener(listener);
	}

	private void addSearchConditions(Composite rootComp) {

		Label createdAfterLabel = new Label(rootComp, SWT.NONE);
		createdAfterLabel.setText(Messages.getMessage("manager.dialog.object_search_dialog.created_after"));
		createdAfter = new DateChooserCombo(rootComp, SWT.BORDER);
		// The display and edit patterns both match the pattern DateUtil.parse uses in startSearch,
		// so text shown in the picker parses back to the same date.
		createdAfter.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		createdAfter.setEnabled(true);
		createdAfter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label createdBeforeLabel = new Label(rootComp, SWT.NONE);
		createdBeforeLabel.setText(Messages.getMessage("manager.dialog.object_search_dialog.created_before"));
		createdBefore = new DateChooserCombo(rootComp, SWT.BORDER);
		createdBefore.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		createdBefore.setEnabled(true);
		createdBefore.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	private void addSearchResults(Composite rootComp) {
		// The viewer gets both maps so it can show type labels and row icons from a SearchObject's
		// type code and image key.
		resultTableViewer = new ResultTableViewer(rootComp, typeMap, imageMap);
		resultTableViewer.setSortable(true);
		// Four columns in this order: name, type, schema and creation time. Column 0 is the name
		// column that the rename action updates.
		resultTableViewer.setElements(
				new String[] { Messages.getMessage("manager.dialog.object_search_dialog.tv_name"),
						Messages.getMessage("manager.dialog.object_search_dialog.tv_type"),
						Messages.getMessage("manager.dialog.object_search_dialog.tv_schema"),
						Messages.getMessage("manager.dialog.object_search_dialog.tv_created_at") },
				null);
		resultTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		popupMenuManager = new MenuManager();
		// With removeAllWhenShown the menu is emptied before each display and the listener refills
		// it, so its entries always match the current selection.
		popupMenuManager.setRemoveAllWhenShown(true);
		popupMenuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				showPopupMenu(manager);
			}
		});
		// The cast is needed because createContextMenu is defined on MenuManager, while the field
		// is typed as IMenuManager.
		Menu menu = ((MenuManager) popupMenuManager).createContextMenu(resultTableViewer.getTable());
		resultTableViewer.getTable().setMenu(menu);
	}

	private void startSearch() {
		// Controls are locked first so the search text can't change while it is read below, and
		// rows from the last search are cleared before new ones arrive.
		beforeSeach();
		resultTableViewer.remove(resultTableViewer.getElements());

		// The option object is filled entirely on the UI thread before the worker starts, so the
		// worker never reads a widget; the lambda captures this one effectively final instance.
		SearchObjectOption option = new SearchObjectOption();
		option.setSearchText(searchText.getText());
		option.setCaseSensitive(caseSensitive.getSelection());
		option.setMatchWholeWord(matchWholeWord.getSelection());
		option.setRegExp(regExp.getSelection());
		option.setIncludeDefine(includeDefine.getSelection());
		// A bound is sent only when DateUtil.parse returns a date. Otherwise, for example when a
		// picker is empty, that side of the date range stays unset. The raw text is sent, not the
		// parsed Date.
		Date after = DateUtil.parse(createdAfter.getText(), "yyyy-MM-dd");
		if (after != null) {
			option.setAfterDate(createdAfter.getText());
		}
		Date before = DateUtil.parse(createdBefore.getText(), "yyyy-MM-dd");
		if (before != null) {
			option.setBeforeDate(createdBefore.getText());
		}

		// Each object-type check box becomes one boolean flag in the option. The two
		// triggers-by-type codes and the key/constraint pairs are not split here; one flag covers
		// each group.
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
		
		// Runs on a background thread. Its DAO calls block only this thread, and every widget
		// access is wrapped in callInThread.
		searchThread = new SearchThread() {
			@Override
			public void run() {
				try {
					beforeService();
					// Pages are sized by the preference and counted by rounding up. Example: 250
					// matches and a page size of 100 give (250 + 99) / 100 = 3 pages. 0 matches
					// give 0 pages, so the loop never runs. A page size of 0 makes the division
					// throw, which the catch reports.
					long pageSize = ManagerPreference.getSearchBatchSize();
					long totalCount = objSearchDao.getObjectsCount(null, false, false, option);
					long totalPage = (totalCount + pageSize - 1) / pageSize;
					// The progress bar counts pages, not rows, and its maximum comes from the long
					// page count cast to int.
					callInThread(() -> {
						if (!stopFlag && !progressBar.isDisposed()) {
							progressBar.setMaximum((int) totalPage);
							progressBar.setSelection(0);
							progressBar.setState(SWT.NORMAL);
						}
					});
					// stopFlag is tested before each page. A stop that arrives during a fetch lets
					// that fetch finish, but the callbacks after it then skip their UI updates.
					for (int i = 1; i <= totalPage && !stopFlag; i++) {
						// Page numbers start at 1, so the loop runs i = 1..totalPage and requests
						// exactly the counted pages.
						List<SearchObject> dbObjList = objSearchDao.getObjects(null, false, false, option, pageSize, i);
						callInThread(() -> {
							if (!stopFlag && !progressBar.isDisposed()) {
								// Progress advances by one for every fetched page, even an empty
								// one, so after the last page the bar reaches its maximum.
								progressBar.setSelection(progressBar.getSelection() + 1);
							}
						});
						// An empty or null page only advances progress; no UI call is made to add
						// rows.
						if (MiscUtil.isNotEmpty(dbObjList)) {
							callInThread(() -> {
								// Every UI update checks both stopFlag and disposal, because the
								// dialog may have been stopped or closed while the DAO call ran.
								if (!stopFlag && !resultTableViewer.getTable().isDisposed()) {
									resultTableViewer.add(dbObjList.toArray());
								}
							});
						}
					}
				} catch (Exception e) {
					// Any failure in counting or paging ends the loop and is shown in an error
					// dialog on the UI thread; rows added before the failure stay in the table.
					callInThread(() -> SimpleMessageDialog.openError(getShell(), e.getMessage(), e));
				} finally {
					// This runs on success and on failure; after a stop, stopSearch has already
					// re-enabled the controls. afterSearch checks disposal itself because the
					// shell may already be gone.
					callInThread(() -> {
						// After a stop, stopSearch has already reset the controls, so running
						// afterSearch again is skipped.
						if (!stopFlag) {
							afterSearch();
						}
					});
				}
			}
		};
		// startSearch returns right after this; the UI thread stays free while the worker queries.
		searchThread.start();
	}

	/**
	 * This only raises the thread's stop request and resets the controls at once; a stopped worker
	 * no longer updates the table, the progress bar or the controls.
	 */
	private void stopSearch() {
		// searchThread is null until the first search, so close works on a dialog that never
		// searched.
		if (searchThread != null) {
			searchThread.doStop();
		}
		// The bar is shown paused so a stopped search looks different from one that finished
		// normally.
		progressBar.setState(SWT.PAUSED);
		afterSearch();
	}

	/**
	 * Locks input and search while a worker runs and enables the progress bar and the stop item;
	 * afterSearch reverses exactly these four changes.
	 */
	private void beforeSeach() {
		searchText.setEnabled(false);
		searchBtn.setEnabled(false);
		progressBar.setEnabled(true);
		stopBtn.setEnabled(true);
	}

	/**
	 * Called directly by stopSearch and from the worker's finally block, so it can run after the
	 * shell has closed.
	 */
	private void afterSearch() {
		if (!searchText.isDisposed())
			searchText.setEnabled(true);
		if (!searchBtn.isDisposed())
			searchBtn.setEnabled(true);
		if (!progressBar.isDisposed())
			progressBar.setEnabled(false);
		if (!stopBtn.isDisposed())
			stopBtn.setEnabled(false);
	}

	/**
	 * The menu is built from the first selected row only. When nothing is selected the method
	 * returns before addActions, so the menu stays empty and even the export-all item is missing.
	 */
	private void showPopupMenu(IMenuManager menuManager) {
		beforeService();
		Object[] selectionElements = resultTableViewer.getSelectionElements();
		if (selectionElements == null || selectionElements.length < 1)
			return;
		// The first selected row decides the menu; other selected rows are ignored.
		SearchObject searchObj = (SearchObject) selectionElements[0];
		String objId = searchObj.getId();
		int objType = searchObj.getType();
		// Every case follows the same pattern: reload the object by objId through the DAO for its
		// type, wrap the first result in a detached node whose parent holds only a placeholder
		// collection, give it the dialog's session, and add its single-selection actions. When the
		// lookup returns nothing, no menu items are added.
		switch (objType) {
		case 1:
		// Codes 1 and 2 share one table lookup and one TableNode type.
		case 2: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<Table> tables = tableDao.getTables(null, false, false, null, false, false, objId, false, false, 0, true,
					false, 0, 0, null);
			if (tables != null && tables.size() > 0) {
				// Only the schema is copied into the placeholder collection, taken from the
				// reloaded object.
				Tables fakeTables = new Tables();
				fakeTables.setSchema(tables.get(0).getSchema());
				TablesNode fakeParent = new TablesNode(null, fakeTables);
				// refresh is overridden with an empty body, so an action that refreshes its node
				// after running does nothing here instead of working on a navigator tree.
				TableNode fakeNode = new TableNode(fakeParent, tables.get(0)) {
					@Override
					public void refresh() {
					}
				};
				// The node gets the dialog's session, so its actions run against the same
				// connection the search used.
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 3: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<ExternalTable> tables = tableDao.getExternalTables(null, false, false, objId, false, false, false,
					null);
			if (tables != null && tables.size() > 0) {
				ExternalTables fakeTables = new ExternalTables();
				fakeTables.setSchema(tables.get(0).getSchema());
				ExternalTablesNode fakeParent = new ExternalTablesNode(null, fakeTables);
				ExternalTableNode fakeNode = new ExternalTableNode(fakeParent, tables.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 4: {
			IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
			List<View> views = viewDao.getViews(null, false, false, objId, false, false, 0, false, 0, 0, null);
			if (views != null && views.size() > 0) {
				Views fakeViews = new Views();
				fakeViews.setSchema(views.get(0).getSchema());
				ViewsNode fakeParent = new ViewsNode(null, fakeViews);
				ViewNode fakeNode = new ViewNode(fakeParent, views.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 5: {
			IMViewDao mViewDao = DaoFactory.getDao(IMViewDao.class);
			List<MView> mViews = mViewDao.getMViews(null, false, false, objId, false, false, false, 0, 0, null);
			if (mViews != null && mViews.size() > 0) {
				MViews fakeMViews = new MViews();
				fakeMViews.setSchema(mViews.get(0).getSchema());
				MViewsNode fakeParent = new MViewsNode(null, fakeMViews);
				MViewNode fakeNode = new MViewNode(fakeParent, mViews.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 6: {
			IProcedureDao procDao = DaoFactory.getDao(IProcedureDao.class);
			List<Procedure> procs = procDao.getProcedures(null, false, false, objId, false, false, 0, 0, false, 0,
					null);
			if (procs != null && procs.size() > 0) {
				Procedures fakeProcs = new Procedures();
				fakeProcs.setSchema(procs.get(0).getSchema());
				ProceduresNode fakeParent = new ProceduresNode(null, fakeProcs);
				ProcedureNode fakeNode = new ProcedureNode(fakeParent, procs.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 7: {
			IProcedureDao funcDao = DaoFactory.getDao(IProcedureDao.class);
			List<Procedure> funcs = funcDao.getProcedures(null, false, false, objId, false, false, 0, 0, true, 0,
					null);
			if (funcs != null && funcs.size() > 0) {
				Functions fakeFuncs = new Functions();
				fakeFuncs.setSchema(funcs.get(0).getSchema());
				FunctionsNode fakeParent = new FunctionsNode(null, fakeFuncs);
				// The reloaded Procedure is cast to Function for FunctionNode; the lookup for code
				// 7 differs from code 6 only in its boolean argument.
				FunctionNode fakeNode = new FunctionNode(fakeParent, (Function) funcs.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 8: {
			IProcedureDao funcDao = DaoFactory.getDao(IProcedureDao.class);
			List<ExternalFunction> funcs = funcDao.getExternalFunctions(null, objId);
			if (funcs != null && funcs.size() > 0) {
				ExternalFunctions fakeFuncs = new ExternalFunctions();
				fakeFuncs.setSchema(funcs.get(0).getSchema());
				ExternalFunctionsNode fakeParent = new ExternalFunctionsNode(null, fakeFuncs);
				ExternalFunctionNode fakeNode = new ExternalFunctionNode(fakeParent, funcs.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 9: {
			ISequenceDao seqDao = DaoFactory.getDao(ISequenceDao.class);
			List<Sequence> seqs = seqDao.getSequences(null, false, false, objId, false, false, 0, 0, null);
			if (seqs != null && seqs.size() > 0) {
				Sequences fakeSeqs = new Sequences();
				fakeSeqs.setSchema(seqs.get(0).getSchema());
				SequencesNode fakeParent = new SequencesNode(null, fakeSeqs);
				SequenceNode fakeNode = new SequenceNode(fakeParent, seqs.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 10: {
			ITriggerDao trigDao = DaoFactory.getDao(ITriggerDao.class);
			// Codes 10 to 13 differ only in the trigger-type constant passed to the DAO and the
			// class of the placeholder parent node.
			List<Trigger> trigs = trigDao.getTriggers(null, false, false, null, false, false, null, false, false, null,
					false, false, null, false, false, objId, false, false, 0, 0, Trigger.TRIG_TYPE_DATABASE, null);
			if (trigs != null && trigs.size() > 0) {
				Triggers fakeTriggers = new Triggers();
				// Triggers take their schema from getOwnerSchema, not getSchema as the other
				// object kinds do.
				fakeTriggers.setSchema(trigs.get(0).getOwnerSchema());
				TriggersDatabaseNode fakeParent = new TriggersDatabaseNode(null, fakeTriggers);
				TriggerNode fakeNode = new TriggerNode(fakeParent, trigs.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 11: {
			ITriggerDao trigDao = DaoFactory.getDao(ITriggerDao.class);
			List<Trigger> trigs = trigDao.getTriggers(null, false, false, null, false, false, null, false, false, null,
					false, false, null, false, false, objId, false, false, 0, 0, Trigger.TRIG_TYPE_SCHEMA, null);
			if (trigs != null && trigs.size() > 0) {
				Triggers fakeTriggers = new Triggers();
				fakeTriggers.setSchema(trigs.get(0).getOwnerSchema());
				TriggersSchemaNode fakeParent = new TriggersSchemaNode(null, fakeTriggers);
				TriggerNode fakeNode = new TriggerNode(fakeParent, trigs.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 12: {
			ITriggerDao trigDao = DaoFactory.getDao(ITriggerDao.class);
			List<Trigger> trigs = trigDao.getTriggers(null, false, false, null, false, false, null, false, false, null,
					false, false, null, false, false, objId, false, false, 0, 0, Trigger.TRIG_TYPE_TABLE, null);
			if (trigs != null && trigs.size() > 0) {
				Triggers fakeTriggers = new Triggers();
				fakeTriggers.setSchema(trigs.get(0).getOwnerSchema());
				TriggersTableNode fakeParent = new TriggersTableNode(null, fakeTriggers);
				TriggerNode fakeNode = new TriggerNode(fakeParent, trigs.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 13: {
			ITriggerDao trigDao = DaoFactory.getDao(ITriggerDao.class);
			List<Trigger> trigs = trigDao.getTriggers(null, false, false, null, false, false, null, false, false, null,
					false, false, null, false, false, objId, false, false, 0, 0, Trigger.TRIG_TYPE_VIEW, null);
			if (trigs != null && trigs.size() > 0) {
				Triggers fakeTriggers = new Triggers();
				fakeTriggers.setSchema(trigs.get(0).getOwnerSchema());
				TriggersViewNode fakeParent = new TriggersViewNode(null, fakeTriggers);
				TriggerNode fakeNode = new TriggerNode(fakeParent, trigs.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 14: {
			IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);
			List<com.norrolix.manager.model.Package> pkgs = pkgDao.getPackages(null, false, false, objId, false, false, 0, 0, false, null,false);
			if (pkgs != null && pkgs.size() > 0) {
				Packages fakePkgs = new Packages();
				fakePkgs.setSchema(pkgs.get(0).getSchema());
				PackagesNode fakeParent = new PackagesNode(null, fakePkgs);
				PackageNode fakeNode = new PackageNode(fakeParent, pkgs.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 15: {
			IPackageDao classDao = DaoFactory.getDao(IPackageDao.class);
			// Classes come from the package DAO with a true flag where packages pass false, and
			// the result is cast to the model's Class type.
			List<com.norrolix.manager.model.Package> classes = classDao.getPackages(null, false, false, objId, false, false, 0, 0, true, null,false);
			if (classes != null && classes.size() > 0) {
				Classes fakeClasses = new Classes();
				fakeClasses.setSchema(classes.get(0).getSchema());
				ClassesNode fakeParent = new ClassesNode(null, fakeClasses);
				ClassNode fakeNode = new ClassNode(fakeParent, (com.norrolix.manager.model.Class) classes.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 16:
		// Codes 16 and 23 share one synonym lookup and one SynonymNode type.
		case 23: {
			ISynonymDao synomDao = DaoFactory.getDao(ISynonymDao.class);
			List<Synonym> synoms = synomDao.getSynonyms(null, false, false, objId, false, false, 0, 0, 0, 0, null);
			if (synoms != null && synoms.size() > 0) {
				Synonyms fakeSynoms = new Synonyms();
				fakeSynoms.setSchema(synoms.get(0).getSchema());
				SynonymsNode fakeParent = new SynonymsNode(null, fakeSynoms);
				SynonymNode fakeNode = new SynonymNode(fakeParent, synoms.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 17: {
			IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
			List<Domain> domains = domainDao.getDomains(null, false, false, objId, false, false, 0, 0, null);
			if (domains != null && domains.size() > 0) {
				Domains fakeDomains = new Domains();
				fakeDomains.setSchema(domains.get(0).getSchema());
				DomainsNode fakeParent = new DomainsNode(null, fakeDomains);
				DomainNode fakeNode = new DomainNode(fakeParent, domains.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 18: {
			IContextDao contextDao = DaoFactory.getDao(IContextDao.class);
			List<Context> contexts = contextDao.getContexts(objId, false, false);
			if (contexts != null && contexts.size() > 0) {
				// Contexts, roles, users, schemas, directories, database links, context indexes
				// and profiles take an empty placeholder collection with no schema set.
				ContextsNode fakeParent = new ContextsNode(null, new Contexts());
				ContextNode fakeNode = new ContextNode(fakeParent, contexts.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 19: {
			IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
			List<Role> roles = roleDao.getRoles(objId, false, false, 0, 0, -1, null);
			if (roles != null && roles.size() > 0) {
				RolesNode fakeParent = new RolesNode(null, new Roles());
				RoleNode fakeNode = new RoleNode(fakeParent, roles.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 20: {
			IUserDao userDao = DaoFactory.getDao(IUserDao.class);
			List<User> users = userDao.getUsers(objId, false, false, 0, 0, -1, null);
			if (users != null && users.size() > 0) {
				UsersNode fakeParent = new UsersNode(null, new Users());
				UserNode fakeNode = new UserNode(fakeParent, users.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 21: {
			ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
			List<Schema> schemas = schemaDao.getSchemas(objId, false, false, 0, 0, null);
			if (schemas != null && schemas.size() > 0) {
				SchemasNode fakeParent = new SchemasNode(null, new Schemas());
				SchemaNode fakeNode = new SchemaNode(fakeParent, schemas.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 22: {
			IDirectoryDao dirDao = DaoFactory.getDao(IDirectoryDao.class);
			List<Directory> dirs = dirDao.getDirectorys(objId, false, false, 0L, 0L);
			if (dirs != null && dirs.size() > 0) {
				DirectorysNode fakeParent = new DirectorysNode(null, new Directorys());
				DirectoryNode fakeNode = new DirectoryNode(fakeParent, dirs.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 24: {
			IDBLinkDao dbLinkDao = DaoFactory.getDao(IDBLinkDao.class);
			List<DBLink> dbLinks = dbLinkDao.getDbLinks(null, false, false, objId, false, false, 0, 0, 0, null);
			if (dbLinks != null && dbLinks.size() > 0) {
				DBLinksNode fakeParent = new DBLinksNode(null, new DBLinks());
				DBLinkNode fakeNode = new DBLinkNode(fakeParent, dbLinks.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 25: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<Index> indexs = tableDao.getTableIndexs(null, false, false, null, false, false, objId, false, false, 0,
					0, null);
			if (indexs != null && indexs.size() > 0) {
				Indexs fakeIndexs = new Indexs();
				// Index, key and constraint placeholders get a new empty Table instead of a
				// schema.
				fakeIndexs.setTable(new Table());
				IndexsNode fakeParent = new IndexsNode(null, fakeIndexs);
				IndexNode fakeNode = new IndexNode(fakeParent, indexs.get(0)) {
					@Override
					public void refresh() {
						// This node's refresh looks the index up again by the row's schema and
						// name and, on a hit, writes the new id back into the row, so later menu
						// lookups by id find the index again.
						List<Index> indexList = tableDao.getTableIndexs(searchObj.getSchema(), true, false, null, false,
								false, searchObj.getName(), true, false, 0, 0, null);
						if (indexList != null && indexList.size() > 0) {
							// Re-read the id by schema and name
							searchObj.setId(indexList.get(0).getId());
						}
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 26: {
			IContextIndexDao cntIndexDao = DaoFactory.getDao(IContextIndexDao.class);
			List<ContextIndex> cntIndexs = cntIndexDao.getContextIndexes(objId, false, false, 0, 0, null);
			if (cntIndexs != null && cntIndexs.size() > 0) {
				ContextIndexesNode fakeParent = new ContextIndexesNode(null, new ContextIndexes());
				ContextIndexNode fakeNode = new ContextIndexNode(fakeParent, cntIndexs.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		// Codes 27 and 28 both use KeyNode: 27 reloads primary keys and 28 reloads foreign keys.
		case 27: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<PrimaryKey> pKeys = tableDao.getPrimayKey(null, false, false, null, false, false, objId, false, false,
					0, 0, null);
			if (pKeys != null && pKeys.size() > 0) {
				Keys fakeKeys = new Keys();
				fakeKeys.setTable(new Table());
				KeysNode fakeParent = new KeysNode(null, fakeKeys);
				KeyNode fakeNode = new KeyNode(fakeParent, pKeys.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 28: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<ForeignKey> fKeys = tableDao.getForeignKey(null, false, false, null, false, false, objId, false, false,
					0, 0, null);
			if (fKeys != null && fKeys.size() > 0) {
				Keys fakeKeys = new Keys();
				fakeKeys.setTable(new Table());
				KeysNode fakeParent = new KeysNode(null, fakeKeys);
				KeyNode fakeNode = new KeyNode(fakeParent, fKeys.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		// Codes 29 and 30 both use ConstraintNode: 29 reloads check constraints and 30 reloads
		// unique constraints.
		case 29: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<CheckConstraint> cCons = tableDao.getCheckConstraints(null, false, false, null, false, false, objId,
					false, false, 0, 0, null);
			if (cCons != null && cCons.size() > 0) {
				Constraints fakeCons = new Constraints();
				fakeCons.setTable(new Table());
				ConstraintsNode fakeParent = new ConstraintsNode(null, fakeCons);
				ConstraintNode fakeNode = new ConstraintNode(fakeParent, cCons.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 30: {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			List<UniqueConstraint> cCons = tableDao.getUniqueConstraints(null, false, false, null, false, false, objId,
					false, false, 0, 0, null);
			if (cCons != null && cCons.size() > 0) {
				Constraints fakeCons = new Constraints();
				fakeCons.setTable(new Table());
				ConstraintsNode fakeParent = new ConstraintsNode(null, fakeCons);
				ConstraintNode fakeNode = new ConstraintNode(fakeParent, cCons.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 31: {
			IPartitionGroupDao partitionGroupDao = DaoFactory.getDao(IPartitionGroupDao.class);
			List<PartitionGroup> partitionGroups = partitionGroupDao.getPartitionGroups(null, false, false, objId,false, false, 0, 0, null);
			if (partitionGroups != null && partitionGroups.size() > 0) {
				PartitionGroups fakePartitionGroups = new PartitionGroups();
				fakePartitionGroups.setSchema(partitionGroups.get(0).getSchema());
				PartitionGroupsNode fakeParent = new PartitionGroupsNode(null, fakePartitionGroups);
				PartitionGroupNode fakeNode = new PartitionGroupNode(fakeParent, partitionGroups.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 32: {
			IProfileDao userDao = DaoFactory.getDao(IProfileDao.class);
			List<Profile> profiles = userDao.getProfiles(objId, false, false, 0, 0, null);
			if (profiles != null && profiles.size() > 0) {
				ProfilesNode fakeParent = new ProfilesNode(null, new Profiles());
				ProfileNode fakeNode = new ProfileNode(fakeParent, profiles.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 33: {
			IUDOperatorDao operatorDao = DaoFactory.getDao(IUDOperatorDao.class);
			List<UDOperator> opers = operatorDao.getUDOperatorList(null, false, false, objId, false, false, 0, 0, 0,
					null);
			if (MiscUtil.isNotEmpty(opers)) {
				UDOperators fakeOpers = new UDOperators();
				fakeOpers.setSchema(opers.get(0).getSchema());
				UDOperatorsNode fakeParent = new UDOperatorsNode(null, fakeOpers);
				// In the operator case the parent node also gets the session, which no other case
				// does.
				fakeParent.setSession(session);
				UDOperatorNode fakeNode = new UDOperatorNode(fakeParent, opers.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		case 34: {
			ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);
			List<Type> types = typeDao.getTypes(null, false, false, objId, false, false, 0, 0, null);
			if (MiscUtil.isNotEmpty(types)) {
				Types fakeTypes = new Types();
				fakeTypes.setSchema(types.get(0).getSchema());
				TypesNode fakeParent = new TypesNode(null, fakeTypes);
				TypeNode fakeNode = new TypeNode(fakeParent, types.get(0)) {
					@Override
					public void refresh() {
					}
				};
				fakeNode.setSession(session);
				addActions(menuManager, fakeNode.getSingleActions(), new ITreeNode[] { fakeNode }, true);
			}
			break;
		}
		// Any other type code leaves the menu empty.
		default:
			break;
		}
	}

	/**
	 * Copies node actions into the menu; the caller passes init as true only at the top level, so
	 * export-all is added once and never inside submenus.
	 */
	private void addActions(IMenuManager menuManager, IAction[] actions, ITreeNode[] selectedNodes,
			boolean init) {
		if (init) {
			menuManager.add(new ExportAllAction(resultTableViewer, false));
		}
		// With no node actions the menu holds export-all alone, with no separator after it.
		if (actions == null || actions.length < 1) {
			return;
		}
		// A separator goes before the node actions, after export-all.
		menuManager.add(new SeparatorAction().getSeparator());
		for (IAction action : actions) {
			if (action instanceof SeparatorAction) {
				menuManager.add(((SeparatorAction) action).getSeparator());
			} else if (action instanceof MenuAction) {
				// Submenu actions are copied through this same method with init false, so the
				// replace and skip rules below hold at every depth.
				MenuManager subMenuManager = new MenuManager(action.getText());
				IAction[] subActions = ((MenuAction) action).getActions();
				addActions(subMenuManager, subActions, selectedNodes, false);
				menuManager.add(subMenuManager);
			} else if (action instanceof DropAction) {
				// Drop opens DropDialog for the selected nodes, and only on OK removes the
				// selected rows from the table, so a cancelled drop leaves the results unchanged.
				menuManager.add(new DropAction() {
					@Override
					public void run() {
						DropDialog dlg = new DropDialog(selectedNodes);
						if (dlg.open() == IDialogConstants.OK_ID) {
							resultTableViewer.remove(resultTableViewer.getSelectionElements(), false);
						}
					}
				});
			} else if (action instanceof RenameAction) {
				// Rename opens IdentifyDialog. On OK it reloads the renamed object by id with a
				// page size of 1 and page 1, and writes the new name into the row and into column
				// 0.
				menuManager.add(new RenameAction(selectedNodes[0]) {
					@Override
					protected void doRun() {
						IdentifyDialog dialog = new IdentifyDialog(getShell(), (NavigatorTreeNode) treeNode);
						if (dialog.open() == IDialogConstants.OK_ID) {
							SearchObject selectObj = (SearchObject) resultTableViewer.getSelectionElements()[0];
							List<SearchObject> searchObjList = objSearchDao.getObjects(selectObj.getId(), false, false,
									null, 1, 1);
							if (searchObjList != null && searchObjList.size() > 0) {
								selectObj.setName(searchObjList.get(0).getName());
								resultTableViewer.modify(selectObj, 0, searchObjList.get(0).getName());
							}
						}
					}
				});
			} else if (action instanceof ImportAction) {
				// Import and export both open ImpExpDialog for the selected nodes; the boolean is
				// false for import and true for export.
				menuManager.add(new ImportAction(selectedNodes[0]) {
					@Override
					protected void doRun() {
						ImpExpDialog impExpDialog = new ImpExpDialog(selectedNodes, false);
						impExpDialog.open();
					}
				});
			} else if (action instanceof ExportAction) {
				menuManager.add(new ExportAction(selectedNodes[0]) {
					@Override
					protected void doRun() {
						ImpExpDialog impExpDialog = new ImpExpDialog(selectedNodes, true);
						impExpDialog.open();
					}
				});
			} else if (action instanceof CompileAction) {
				// Compile picks the CompileDialog object type from the node class and opens
				// nothing for any other node type.
				menuManager.add(new CompileAction(selectedNodes[0]) {
					@Override
					protected void doRun() {
						if (treeNode == null)
							return;
						CompileDialog dialog = null;
						// MViewNode is tested before ViewNode, and FunctionNode before
						// ProcedureNode, so a node matching both checks gets the first, more
						// specific type.
						if (treeNode instanceof MViewNode) {
							dialog = new CompileDialog(selectedNodes, CompileDialog.OBJ_TYPE_MVIEW);
						} else if (treeNode instanceof ViewNode) {
							dialog = new CompileDialog(selectedNodes, CompileDialog.OBJ_TYPE_VIEW);
						} else if (treeNode instanceof FunctionNode) {
							dialog = new CompileDialog(selectedNodes, CompileDialog.OBJ_TYPE_FUNC);
						} else if (treeNode instanceof ProcedureNode) {
							dialog = new CompileDialog(selectedNodes, CompileDialog.OBJ_TYPE_PROC);
						} else if (treeNode instanceof TriggerNode) {
							dialog = new CompileDialog(selectedNodes, CompileDialog.OBJ_TYPE_TRIG);
						} else if (treeNode instanceof TypeNode) {
							dialog = new CompileDialog(selectedNodes, CompileDialog.OBJ_TYPE_TYPE);
						} else if (treeNode instanceof ClassNode) {
							dialog = new CompileDialog(selectedNodes, CompileDialog.OBJ_TYPE_CLASS);
						} else if (treeNode instanceof PackageNode) {
							dialog = new CompileDialog(selectedNodes, CompileDialog.OBJ_TYPE_PACKAGE);
						}
						if (dialog != null)
							dialog.open();
					}
				});
			} else if (action instanceof RefreshAction || action instanceof TableCreateAction
					|| action instanceof ExternalTableCreateAction || action instanceof ViewCreateAction
					|| action instanceof MViewCreateAction || action instanceof ProcedureCreateAction
					|| action instanceof ExternalFunctionCreateAction || action instanceof SequenceCreateAction
					|| action instanceof PartitionGroupCreateAction || action instanceof TriggerCreateAction
					|| action instanceof PackageCreateAction || action instanceof SynonymCreateAction
					|| action instanceof DomainCreateAction || action instanceof ContextCreateAction
					|| action instanceof RoleCreateAction || action instanceof UserCreateAction
					|| action instanceof SchemaCreateAction || action instanceof DirectoryCreateAction
					|| action instanceof DBLinkCreateAction || action instanceof IndexCreateAction
					|| action instanceof ContextIndexCreateAction || action instanceof KeyCreateAction
					|| action instanceof ConstraintCreateAction
					|| action instanceof UDOperatorCreateAction
					|| action instanceof TypeCreateAction) {
				continue;
			} else {
				// Any other action is added unchanged and runs against the detached node.
				menuManager.add(action);
			}
		}
	}

	/**
	 * Runs r on the shell's display thread and waits for it, so the worker continues only after
	 * the UI update is done. If the shell is null or disposed, r is silently dropped. Any
	 * exception, including one thrown by r, is logged as a warning instead of reaching the worker.
	 */
	private void callInThread(Runnable r) {
		try {
			if (getShell() != null && !getShell().isDisposed()) {
				getShell().getDisplay().syncExec(r);
			}
		} catch (Exception e) {
			log.warn(e.getMessage(), e);
		}
	}
}
