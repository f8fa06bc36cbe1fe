/*
 * Turns database objects from the navigator tree into SQL text and sends it to one file, a file
 * per object, the clipboard, a new SQL editor or the active one. doRun takes the objects from
 * getObjects. Except for the per-object export, it builds one script by calling createSql for each
 * object in turn and then routes the script by toType. createSql picks getCreateSql, getAlterSql,
 * getDropSql, getCallSql or getDmlSql by statement kind; each tests the object's class branch by
 * branch and returns null when it has no statement, and appendScript or appendStatement then add
 * nothing. Definitions come from DAOs obtained through DaoFactory, or for some kinds from a
 * DBMS_METADATA.GET_DDL query in metadata.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.command.NewEditorHandler;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.IContextDao;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.dao.IDirectoryDao;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.dao.IMViewDao;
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
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Constraint;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.Key;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.model.Package;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.node.FilterableTreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ScriptableNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;

/**
 * One entry of the "export SQL script" menu of a node: a kind of statement (create, alter, drop,
 * select, insert, update, delete, call; see {@link SqlScriptAction}) for the node's object, the
 * selected objects, or, on a folder, the objects in it, written to a file, to one file per object
 * (package, class and type specifications and bodies apart), to the clipboard, to a new SQL editor
 * or into the active SQL editor.
 */
public class ExportScriptAction extends TreeNodeAction {

	/** the whole script goes to one file */
	public static final int TO_FILE = SqlScriptAction.TO_TYPE_FILE;

	/**
	 * The script is set on the system clipboard as plain text through TextTransfer.
	 */
	public static final int TO_CLIPBOARD = SqlScriptAction.TO_TYPE_CLIPBORAD;

	/**
	 * A SQL editor is opened on the tree node's session and the script is inserted into it.
	 */
	public static final int TO_NEW_EDITOR = SqlScriptAction.TO_TYPE_NEW_EDITOR;

	/**
	 * Also the fallback: getText labels, and doRun routes, any toType not matched by another case
	 * as this one, inserting at the caret of the active SQL editor.
	 */
	public static final int TO_CURRENT_EDITOR = SqlScriptAction.TO_TYPE_CURRENT_EDITOR;

	/** one file per object; specifications and bodies of packages, classes and types apart */
	public static final int TO_MULTI_FILE = 5;

	/** the key of the specification of a package, class or type in the map of createSql */
	public static final int PART_SPEC = 4;

	/** the key of the body of a package, class or type in the map of createSql */
	public static final int PART_BODY = 8;

	/**
	 * One of the SqlScriptAction SQL_TYPE_ constants, handed unchanged to createSql for every
	 * object.
	 */
	private final int sqlType;

	/**
	 * One of the TO_ constants of this class; it sets both the menu text and where doRun sends the
	 * script.
	 */
	private final int toType;

	public ExportScriptAction(ScriptableNode node, int sqlType, int toType) {
		// The label must be known before the fields are set, so it comes from the static getText.
		super(getText(toType), node);
		this.sqlType = sqlType;
		this.toType = toType;
	}

	static String getText(int toType) {
		// Static so the constructor can call it inside its super(...) argument; any value other
		// than the four matched ones gets the current-editor label.
		switch (toType) {
		case TO_FILE:
			return "File"; //$NON-NLS-1$
		case TO_MULTI_FILE:
			return "Files"; //$NON-NLS-1$
		case TO_CLIPBOARD:
			return "Clipboard"; //$NON-NLS-1$
		case TO_NEW_EDITOR:
			return "New SQL Editor"; //$NON-NLS-1$
		default:
			return "Current SQL Editor"; //$NON-NLS-1$
		}
	}

	@Override
	protected void doRun() throws Exception {
		// An empty list, as for a folder with no scriptable children, ends the action without a
		// dialog or a cursor change.
		List<DatabaseObject> objects = getObjects();
		if (objects.isEmpty()) {
			return;
		}
		// Per-object files need each object's script and its spec and body apart, so they are
		// built in exportToFiles after the directory is chosen, not here.
		if (toType == TO_MULTI_FILE) {
			exportToFiles(objects);
			return;
		}
		StringBuilder sql = new StringBuilder();
		// The DAO calls may query the server; the finally restores the cursor even when one
		// throws, and the exception then leaves doRun with nothing delivered.
		SWTUtility.showBusyCursor();
		try {
			for (DatabaseObject object : objects) {
				// The length before the call shows whether the object added anything, so an object
				// with no statement of this kind adds not even a blank line; for two dropped
				// tables each statement ends in a semicolon and a line separator and gets one more
				// separator, a blank line after each.
				int length = sql.length();
				// A new map each time; the spec and body parts only matter to exportToFiles, since
				// the joined text is already in sql.
				createSql(sql, new LinkedHashMap<Integer, String>(), object, sqlType);
				if (sql.length() > length) {
					sql.append(StringUtil.LINE_SEPARATOR);
				}
			}
		} finally {
			SWTUtility.showNormalCursor();
		}
		switch (toType) {
		case TO_FILE:
			// Only a single object gives the save dialog a suggested file name; with several the
			// user types one.
			exportToFile(sql.toString(), objects.size() == 1 ? objects.get(0).getName() : null);
			break;
		case TO_CLIPBOARD:
			// The clipboard holds a platform resource, so it is disposed in the finally even if
			// setting the contents throws.
			Clipboard clipboard = new Clipboard(getShell().getDisplay());
			try {
				clipboard.setContents(new Object[] { sql.toString() }, new Transfer[] { TextTransfer.getInstance() });
			} finally {
				clipboard.dispose();
			}
			break;
		case TO_NEW_EDITOR:
			// The session comes from the node, cast to NavigatorTreeNode as in getObjects; an
			// opened editor that is not a SqlEditor gets nothing.
			IEditorPart editor = NewEditorHandler.openEditor(((NavigatorTreeNode) treeNode).getSession());
			if (editor instanceof SqlEditor) {
				insertIntoEditor((SqlEditor) editor, sql.toString());
			}
			break;
		default:
			// With no active editor, or one that is not a SqlEditor, the built script is delivered
			// nowhere.
			IEditorPart activeEditor = WorkbenchManager.getActiveEditor();
			if (activeEditor instanceof SqlEditor) {
				insertIntoEditor((SqlEditor) activeEditor, sql.toString());
			}
			break;
		}
	}

	/**
	 * The objects scripted: on a folder those of its object nodes, otherwise the selected nodes' when
	 * the node is one of them, else the node's own.
	 */
	private List<DatabaseObject> getObjects() {
		// Objects are collected in child or selection order, which is also the order of the
		// statements in the script.
		List<DatabaseObject> objects = new ArrayList<DatabaseObject>();
		// A folder node stands for its contents: only its direct children are looked at, children
		// that are folders themselves are skipped, and nothing is gathered recursively.
		if (treeNode instanceof FilterableTreeNode) {
			for (ITreeNode child : treeNode.getChildren()) {
				if (child instanceof ScriptableNode && !(child instanceof FilterableTreeNode)
						&& child.getNodeObject() instanceof DatabaseObject) {
					objects.add((DatabaseObject) child.getNodeObject());
				}
			}
			return objects;
		}
		// By default only the node the menu was opened on.
		ITreeNode[] nodes = new ITreeNode[] { treeNode };
		// The selection is used only when it contains this node: with A and B selected and the
		// menu on B, both are scripted; with the menu on an unselected C, only C.
		if (((NavigatorTreeNode) treeNode).getOwnerTreeViewer() != null) {
			ITreeNode[] selected = ((NavigatorTreeNode) treeNode).getOwnerTreeViewer().getSelectionNodes();
			for (ITreeNode node : selected) {
				if (node == treeNode) {
					nodes = selected;
					break;
				}
			}
		}
		for (ITreeNode node : nodes) {
			// Nodes whose object is not a DatabaseObject are skipped, so the list may come back
			// empty.
			if (node.getNodeObject() instanceof DatabaseObject) {
				objects.add((DatabaseObject) node.getNodeObject());
			}
		}
		return objects;
	}

	/** the file encoding of the server's character set, as in the export of user objects */
	private String getEncoding() {
		// The session keeps the Database under the key "DATABASE"; with no session or no database
		// the second charset name is used.
		Session session = ((NavigatorTreeNode) treeNode).getSession();
		Database database = session == null ? null : (Database) session.get("DATABASE"); //$NON-NLS-1$
		// A charset code of 0 picks the first Java charset name of Globals.CHARSET_NAME_ARR_JAVA,
		// any other code the second.
		return database != null && database.getCharset() == 0 ? Globals.CHARSET_NAME_ARR_JAVA[0]
				: Globals.CHARSET_NAME_ARR_JAVA[1];
	}

	private void exportToFile(String sql, String name) {
		// A save dialog offering *.sql and all files; setOverwrite makes it ask before replacing
		// an existing file.
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.sql", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
		dialog.setOverwrite(true);
		if (name != null) {
			// Characters not allowed in file names become "_" and ".sql" is added to the
			// suggestion.
			dialog.setFileName(SystemUtil.replaceInvalidCharOfFilename(name, "_") + ".sql"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String path = dialog.open();
		// A cancelled dialog returns null and nothing is written.
		if (path == null) {
			return;
		}
		try {
			// The encoding follows the server's charset, see getEncoding.
			FileUtil.writeText(new File(path), sql, getEncoding());
		} catch (Exception e) {
			// A write failure is reported in an error dialog and not rethrown, so doRun ends
			// normally.
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.view.navigator.tree.action.export_script_action.save_file_fail"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Writes one file per object into a chosen directory, named after the object; a package, class
	 * or type gets its specification and its body in two files with the program suffixes.
	 */
	private void exportToFiles(List<DatabaseObject> objects) {
		// The directory is asked for before any SQL is built, so cancelling makes no database
		// calls.
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		String dir = dialog.open();
		if (dir == null) {
			return;
		}
		// Read once; every file of this export uses the same encoding.
		String encoding = getEncoding();
		for (DatabaseObject object : objects) {
			StringBuilder sql = new StringBuilder();
			// A fresh map per object keeps one program's spec and body from being written under
			// the next object's name.
			Map<Integer, String> parts = new LinkedHashMap<Integer, String>();
			// Runs outside the busy cursor and outside the try below, so an exception from a DAO
			// is not caught here and leaves the files already written in place.
			createSql(sql, parts, object, sqlType);
			String name = SystemUtil.replaceInvalidCharOfFilename(object.getName(), "_"); //$NON-NLS-1$
			try {
				int[] postfixes = getProgramPostfixes(object);
				// The two-file route needs a program object and a filled spec part; only
				// getProgramSql fills parts and only the create kind calls it, so for package P
				// create writes P with the spec suffix and P with the body suffix, while drop
				// writes P.sql.
				if (postfixes != null && parts.containsKey(PART_SPEC)) {
					FileUtil.writeText(new File(dir, name + ProgramUtil.getFilePostfixName(postfixes[0])),
							parts.get(PART_SPEC), encoding);
					// A program with no body definition gets only its spec file.
					if (StringUtil.isNotEmpty(parts.get(PART_BODY))) {
						FileUtil.writeText(new File(dir, name + ProgramUtil.getFilePostfixName(postfixes[1])),
								parts.get(PART_BODY), encoding);
					}
				} else if (sql.length() > 0) {
					FileUtil.writeText(new File(dir, name + ".sql"), sql.toString(), encoding); //$NON-NLS-1$
				}
			} catch (Exception e) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.view.navigator.tree.action.export_script_action.save_file_fail"), e); //$NON-NLS-1$
				// The first failed write stops the loop after the dialog; files already written
				// stay and later objects are skipped.
				return;
			}
		}
	}

	/** the program file kinds of the specification and the body, or null for other objects */
	private static int[] getProgramPostfixes(DatabaseObject object) {
		// Class is tested before Package, the same order as in getCreateSql; index 0 is the spec
		// kind and index 1 the body kind passed to ProgramUtil.getFilePostfixName.
		if (object instanceof com.norrolix.manager.model.Class) {
			return new int[] { ProgramUtil.TYPE_CLASS_SPEC, ProgramUtil.TYPE_CLASS_BODY };
		}
		if (object instanceof Package) {
			return new int[] { ProgramUtil.TYPE_PKG_SPEC, ProgramUtil.TYPE_PKG_BODY };
		}
		if (object instanceof Type) {
			return new int[] { ProgramUtil.TYPE_TYPE_SPEC, ProgramUtil.TYPE_TYPE_BODY };
		}
		return null;
	}

	/** puts the script at the caret of the editor, replacing the selection */
	private static void insertIntoEditor(SqlEditor editor, String sql) throws BadLocationException {
		// getSelectedRange gives the offset in x and the selected length in y, so with a plain
		// caret y is 0 and the script is inserted without removing text.
		IDocument document = editor.getDocument();
		org.eclipse.swt.graphics.Point selection = editor.getSqlTextViewer().getSelectedRange();
		// A BadLocationException from replace is passed on out of doRun.
		document.replace(selection.x, selection.y, sql);
		// The caret goes after the inserted text with nothing selected: a caret at offset 10 and a
		// 50-character script leave it at 60.
		editor.getSqlTextViewer().setSelectedRange(selection.x + sql.length(), 0);
		editor.setFocus();
	}

	// ------------------------------------------------------------------ the statements

	/**
	 * Appends the statement of a kind for an object to sql, reading what it needs (definitions,
	 * columns, parameters) through the current session. Statements the object has none of add
	 * nothing.
	 * @param parts receives, for packages, classes and types, the specification under
	 *            {@link #PART_SPEC} and the body under {@link #PART_BODY}
	 * @param sqlType {@link SqlScriptAction#SQL_TYPE_CREATE} … {@link SqlScriptAction#SQL_TYPE_CALL}
	 */
	public static void createSql(StringBuilder sql, Map<Integer, String> parts, DatabaseObject object, int sqlType) {
		// Only create output goes through appendScript, which keeps the text as returned, such as
		// a table's DDL joined with its comment statements, and adds no semicolon; the other kinds
		// are single statements that appendStatement ends with one. The default covers select,
		// insert, update and delete; any other value ends in buildDmlSql's default and adds
		// nothing.
		switch (sqlType) {
		case SqlScriptAction.SQL_TYPE_CREATE:
			appendScript(sql, getCreateSql(object, parts));
			break;
		case SqlScriptAction.SQL_TYPE_ALTER:
			appendStatement(sql, getAlterSql(object));
			break;
		case SqlScriptAction.SQL_TYPE_DROP:
			appendStatement(sql, getDropSql(object));
			break;
		case SqlScriptAction.SQL_TYPE_CALL:
			appendStatement(sql, getCallSql(object));
			break;
		default:
			appendStatement(sql, getDmlSql(object, sqlType));
			break;
		}
	}

	/** appends a script as given, ending with a line separator */
	private static void appendScript(StringBuilder sql, String script) {
		// isNotEmpty is checked first so trim is never called on null; a whitespace-only script
		// adds nothing, and trimming drops leading and trailing blank lines.
		if (StringUtil.isNotEmpty(script) && script.trim().length() > 0) {
			sql.append(script.trim()).append(StringUtil.LINE_SEPARATOR);
		}
	}

	/** appends a statement ended by a semicolon and a line separator */
	private static void appendStatement(StringBuilder sql, String statement) {
		// Null or blank adds nothing, which is how kinds with no statement for an object are
		// skipped.
		if (statement == null || statement.trim().isEmpty()) {
			return;
		}
		String text = statement.trim();
		sql.append(text);
		// A semicolon is added only when missing: "drop view V" becomes "drop view V;", while a
		// DAO statement already ending in ";" is kept as is.
		if (!text.endsWith(";")) { //$NON-NLS-1$
			sql.append(';');
		}
		sql.append(StringUtil.LINE_SEPARATOR);
	}

	/**
	 * Schema and name go together through DatabaseObject.getFullName, which gives every hand-built
	 * statement below its object name.
	 */
	private static String qualified(String schemaName, String name) {
		return DatabaseObject.getFullName(new String[] { schemaName, name });
	}

	/**
	 * One name alone through the same DatabaseObject.getFullName, used for constraint and column
	 * names that take no schema.
	 */
	private static String quoted(String name) {
		return DatabaseObject.getFullName(new String[] { name });
	}

	private static String getCreateSql(DatabaseObject object, Map<Integer, String> parts) {
		// The first matching branch wins; MView is tested before View, View before Table and
		// ExternalFunction before Procedure, so an object matching several takes the earlier one,
		// and an object of none of these kinds gives null and no script.
		if (object instanceof MView) {
			MView mView = (MView) object;
			// A materialized view's definition comes from DBMS_METADATA with the kind
			// "MATERIALIZED_VIEW".
			return metadata("MATERIALIZED_VIEW", mView.getName(), mView.getSchemaName()); //$NON-NLS-1$
		}
		if (object instanceof View) {
			IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
			// The view's DDL and its comment statements are joined with a line separator; without
			// comments the DDL is returned alone.
			return join(viewDao.getViewDDL((View) object), viewDao.getViewCommentDDL((View) object));
		}
		if (object instanceof Table) {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			return join(tableDao.getTableDDL((Table) object), tableDao.getTableCommentDDL((Table) object));
		}
		if (object instanceof ExternalFunction) {
			IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
			// fillProcedure loads the function's details into the passed object before its DDL is
			// built from them, so these two calls must stay in this order.
			procedureDao.fillProcedure((ExternalFunction) object);
			return procedureDao.buildExternalFunctionDDL((ExternalFunction) object, false);
		}
		if (object instanceof Procedure) {
			return DaoFactory.getDao(IProcedureDao.class).getDDL((Procedure) object);
		}
		if (object instanceof com.norrolix.manager.model.Class) {
			com.norrolix.manager.model.Class clazz = (com.norrolix.manager.model.Class) object;
			// Packages, classes and types also record their spec and body in parts for
			// exportToFiles.
			return getProgramSql(parts, "CLASS", clazz.getName(), clazz.getSchemaName()); //$NON-NLS-1$
		}
		if (object instanceof Package) {
			Package pkg = (Package) object;
			return getProgramSql(parts, "PACKAGE", pkg.getName(), pkg.getSchemaName()); //$NON-NLS-1$
		}
		if (object instanceof Type) {
			Type type = (Type) object;
			return getProgramSql(parts, "TYPE", type.getName(), type.getSchemaName()); //$NON-NLS-1$
		}
		if (object instanceof Sequence) {
			return DaoFactory.getDao(ISequenceDao.class).getDDL((Sequence) object);
		}
		if (object instanceof Trigger) {
			return DaoFactory.getDao(ITriggerDao.class).getDDL((Trigger) object);
		}
		if (object instanceof Synonym) {
			return DaoFactory.getDao(ISynonymDao.class).getDDL((Synonym) object);
		}
		if (object instanceof Role) {
			return DaoFactory.getDao(IRoleDao.class).getRoleDDL((Role) object);
		}
		if (object instanceof User) {
			return DaoFactory.getDao(IUserDao.class).getUserDDL((User) object);
		}
		if (object instanceof Profile) {
			return DaoFactory.getDao(IProfileDao.class).getProfileDDL((Profile) object);
		}
		if (object instanceof Index) {
			return DaoFactory.getDao(ITableDao.class).getIndexDDL((Index) object);
		}
		if (object instanceof ContextIndex) {
			return DaoFactory.getDao(IContextIndexDao.class).getDDL((ContextIndex) object);
		}
		if (object instanceof UDOperator) {
			return DaoFactory.getDao(IUDOperatorDao.class).getDDL((UDOperator) object);
		}
		if (object instanceof Job) {
			return DaoFactory.getDao(IAgentDao.class).getJobDDL((Job) object);
		}
		if (object instanceof Schema) {
			return DaoFactory.getDao(ISchemaDao.class).buildDDL((Schema) object, true);
		}
		if (object instanceof Directory) {
			return DaoFactory.getDao(IDirectoryDao.class).buildDirectoryCreateDDL((Directory) object, false);
		}
		if (object instanceof DBLink) {
			return DaoFactory.getDao(IDBLinkDao.class).buildDbLinkCreateDDL((DBLink) object);
		}
		if (object instanceof Domain) {
			return DaoFactory.getDao(IDomainDao.class).buildDomainCreateDDL((Domain) object);
		}
		if (object instanceof Context) {
			return DaoFactory.getDao(IContextDao.class).buildContextDDL((Context) object, true);
		}
		if (object instanceof Operator) {
			return DaoFactory.getDao(IAgentDao.class).buildOperatorCreateDDL((Operator) object);
		}
		if (object instanceof CheckConstraint) {
			return DaoFactory.getDao(ITableDao.class).buildCheckConstraintCreateDDL((CheckConstraint) object);
		}
		if (object instanceof UniqueConstraint) {
			return DaoFactory.getDao(ITableDao.class).buildUniqueConstraintCreateDDL((UniqueConstraint) object);
		}
		if (object instanceof ForeignKey) {
			Key key = (Key) object;
			// Foreign keys use the DBMS_METADATA kind "REF_CONSTRAINT" and primary keys
			// "CONSTRAINT", each with the key's own name and schema.
			return metadata("REF_CONSTRAINT", key.getName(), key.getSchemaName()); //$NON-NLS-1$
		}
		if (object instanceof PrimaryKey) {
			Key key = (Key) object;
			return metadata("CONSTRAINT", key.getName(), key.getSchemaName()); //$NON-NLS-1$
		}
		if (object instanceof PartitionGroup) {
			PartitionGroup group = (PartitionGroup) object;
			return metadata("PARTITION_GROUP", group.getName(), group.getSchemaName()); //$NON-NLS-1$
		}
		// Null here makes appendScript add nothing.
		return null;
	}

	/** the specification and the body of a package, class or type, kept apart in parts too */
	private static String getProgramSql(Map<Integer, String> parts, String kind, String name, String schemaName) {
		// For the kind "PACKAGE" the two queries ask for "PACKAGE_SPEC" and "PACKAGE_BODY", one
		// round trip each.
		String spec = metadata(kind + "_SPEC", name, schemaName); //$NON-NLS-1$
		String body = metadata(kind + "_BODY", name, schemaName); //$NON-NLS-1$
		// Both keys are always put, the body possibly as an empty string, which exportToFiles then
		// skips.
		parts.put(PART_SPEC, spec);
		parts.put(PART_BODY, body);
		return join(spec, body);
	}

	private static String join(String first, String second) {
		// A blank second part returns the first unchanged and untrimmed, possibly null; an empty
		// first part returns the second untrimmed; only when both have text are they trimmed and
		// joined by one line separator, so "A" plus a newline and " B" give "A", a line separator
		// and "B".
		if (StringUtil.isEmpty(second) || second.trim().isEmpty()) {
			return first;
		}
		if (StringUtil.isEmpty(first)) {
			return second;
		}
		return first.trim() + StringUtil.LINE_SEPARATOR + second.trim();
	}

	/** the server's definition of an object through DBMS_METADATA; empty when it has none */
	private static String metadata(String kind, String name, String schemaName) {
		// The three parameters follow the placeholder order of GET_DDL: object kind, name, then
		// schema.
		List<Object> params = new ArrayList<Object>();
		params.add(kind);
		params.add(name);
		params.add(schemaName);
		IJdbcDao jdbcDao = DaoFactory.getDao(IJdbcDao.class);
		return (String) jdbcDao.execute2("select DBMS_METADATA.GET_DDL(?, ?, ?)", params, //$NON-NLS-1$
				new ResultSetProcessor<String>() {
					@Override
					public String process(ResultSet rs) throws SQLException {
						// With no row the result is an empty string, which join and appendScript
						// treat as nothing to add.
						return rs.next() ? StringUtil.trimToEmpty(rs.getString(1)) : ""; //$NON-NLS-1$
					}
				});
	}

	private static String getAlterSql(DatabaseObject object) {
		// Only compile statements are built; kinds not listed, tables among them, get null and are
		// skipped in an alter script.
		if (object instanceof MView) {
			return DaoFactory.getDao(IMViewDao.class).buildCompileMViewDDL((MView) object);
		}
		if (object instanceof View) {
			return "alter view " + qualified(((View) object).getSchemaName(), object.getName()) + " compile"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// External functions are left out and fall through to null; a Function gets "alter
		// function", any other Procedure "alter procedure", followed by the qualified name and "
		// compile".
		if (object instanceof Procedure && !(object instanceof ExternalFunction)) {
			String kind = object instanceof Function ? "function " : "procedure "; //$NON-NLS-1$ //$NON-NLS-2$
			return "alter " + kind + qualified(((Procedure) object).getSchemaName(), object.getName()) + " compile"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (object instanceof Trigger) {
			return "alter trigger " + qualified(((Trigger) object).getSchemaName(), object.getName()) + " compile"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (object instanceof Package) {
			// Within the Package branch a Class is written as "alter class".
			String kind = object instanceof com.norrolix.manager.model.Class ? "class " : "package "; //$NON-NLS-1$ //$NON-NLS-2$
			return "alter " + kind + qualified(((Package) object).getSchemaName(), object.getName()) + " compile"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (object instanceof Type) {
			return DaoFactory.getDao(ITypeDao.class).buildCompileTypeDDL((Type) object, false);
		}
		return null;
	}

	private static String getDropSql(DatabaseObject object) {
		// Some drops are built here from the qualified name and others come from the DAOs; the
		// first matching branch wins, as in getCreateSql.
		if (object instanceof MView) {
			return DaoFactory.getDao(IMViewDao.class).buildMViewDropDDL((MView) object, false);
		}
		if (object instanceof View) {
			return "drop view " + qualified(((View) object).getSchemaName(), object.getName()); //$NON-NLS-1$
		}
		if (object instanceof Table) {
			return "drop table " + qualified(((Table) object).getSchemaName(), object.getName()); //$NON-NLS-1$
		}
		if (object instanceof Procedure) {
			String kind = object instanceof Function ? "drop function " : "drop procedure "; //$NON-NLS-1$ //$NON-NLS-2$
			return kind + qualified(((Procedure) object).getSchemaName(), object.getName());
		}
		if (object instanceof Package) {
			String kind = object instanceof com.norrolix.manager.model.Class ? "drop class " : "drop package "; //$NON-NLS-1$ //$NON-NLS-2$
			return kind + qualified(((Package) object).getSchemaName(), object.getName());
		}
		if (object instanceof Type) {
			return DaoFactory.getDao(ITypeDao.class).buildDropDDL((Type) object, false);
		}
		if (object instanceof Sequence) {
			return "drop sequence " + qualified(((Sequence) object).getSchemaName(), object.getName()); //$NON-NLS-1$
		}
		if (object instanceof Trigger) {
			return "drop trigger " + qualified(((Trigger) object).getSchemaName(), object.getName()); //$NON-NLS-1$
		}
		if (object instanceof Synonym) {
			return DaoFactory.getDao(ISynonymDao.class).buildDropDDL((Synonym) object);
		}
		if (object instanceof Role) {
			return DaoFactory.getDao(IRoleDao.class).buildDropDDL((Role) object, false);
		}
		if (object instanceof User) {
			return DaoFactory.getDao(IUserDao.class).buildDropDDL((User) object, false);
		}
		if (object instanceof Schema) {
			return DaoFactory.getDao(ISchemaDao.class).buildDropDDL((Schema) object, false);
		}
		if (object instanceof Profile) {
			return DaoFactory.getDao(IProfileDao.class).buildDropProfileDDL((Profile) object, false);
		}
		if (object instanceof Index) {
			return DaoFactory.getDao(ITableDao.class).buildTableIndexDeleteDDL((Index) object);
		}
		if (object instanceof ContextIndex) {
			return DaoFactory.getDao(IContextIndexDao.class).buildDropDDL((ContextIndex) object);
		}
		if (object instanceof Directory) {
			return DaoFactory.getDao(IDirectoryDao.class).buildDirectoryDropDDL((Directory) object);
		}
		if (object instanceof DBLink) {
			return DaoFactory.getDao(IDBLinkDao.class).buildDbLinkDropDDL((DBLink) object);
		}
		if (object instanceof Domain) {
			return DaoFactory.getDao(IDomainDao.class).buildDomainDropDDL((Domain) object, false);
		}
		if (object instanceof Context) {
			return DaoFactory.getDao(IContextDao.class).buildContextDropDDL((Context) object);
		}
		if (object instanceof PartitionGroup) {
			return DaoFactory.getDao(IPartitionGroupDao.class).buildDropDDL((PartitionGroup) object, false);
		}
		if (object instanceof Operator) {
			return DaoFactory.getDao(IAgentDao.class).buildOperatorDropDDL((Operator) object);
		}
		if (object instanceof Job) {
			return DaoFactory.getDao(IAgentDao.class).buildJobDropDDL((Job) object);
		}
		if (object instanceof UDOperator) {
			UDOperator operator = (UDOperator) object;
			// A UDOperator without a schema object passes a null schema name to qualified.
			return "drop operator " + qualified(operator.getSchema() == null ? null : operator.getSchema().getName(), //$NON-NLS-1$
					operator.getName());
		}
		// Key is tested before Constraint; a key carries its table name itself, while a constraint
		// reads it from its Table, which may be null.
		if (object instanceof Key) {
			Key key = (Key) object;
			// For key K on table T in schema S this gives "alter table ", the qualified S and T, "
			// drop constraint " and the quoted K.
			return "alter table " + qualified(key.getSchemaName(), key.getTableName()) + " drop constraint " //$NON-NLS-1$ //$NON-NLS-2$
					+ quoted(key.getName());
		}
		if (object instanceof Constraint) {
			Constraint constraint = (Constraint) object;
			String tableName = constraint.getTable() == null ? null : constraint.getTable().getName();
			return "alter table " + qualified(constraint.getSchemaName(), tableName) + " drop constraint " //$NON-NLS-1$ //$NON-NLS-2$
					+ quoted(constraint.getName());
		}
		// Null: appendStatement adds nothing.
		return null;
	}

	/**
	 * A select, insert, update or delete of a table or view with all its columns; values are '?'
	 * parameters and rows are found by the primary key columns (all columns when there is none).
	 */
	private static String getDmlSql(DatabaseObject object, int sqlType) {
		// Anything that is not a Table gives null; the View test below takes the view DAO's
		// columns for objects that are both.
		if (!(object instanceof Table)) {
			return null;
		}
		Table table = (Table) object;
		List<Column> columns = object instanceof View
				? DaoFactory.getDao(IViewDao.class).getViewColumns((View) object, false)
				: DaoFactory.getDao(ITableDao.class).getColumns(table, false);
		// Without columns no statement can be built, so nothing is added.
		if (columns == null || columns.isEmpty()) {
			return null;
		}
		return buildDmlSql(qualified(table.getSchemaName(), table.getName()), columns, sqlType);
	}

	/** the statement of the kind for the table's columns (see {@link #getDmlSql}) */
	static String buildDmlSql(String tableName, List<Column> columns, int sqlType) {
		// Columns keep the DAO's order, so select and insert list them as returned.
		List<String> names = new ArrayList<String>();
		List<String> keys = new ArrayList<String>();
		List<String> others = new ArrayList<String>();
		for (Column column : columns) {
			String name = quoted(column.getName());
			names.add(name);
			// A column without a SQL column description counts as a non-key column.
			if (column.getSqlColumn() != null && column.getSqlColumn().isPrimaryKey()) {
				keys.add(name);
			} else {
				others.add(name);
			}
		}
		// With no primary key every column is both matched and set, so an update rewrites every
		// column and finds the row by all of them; when every column is a key, the keys are also
		// set so the set list is not empty.
		if (keys.isEmpty()) {
			keys = names;
			others = names;
		} else if (others.isEmpty()) {
			others = keys;
		}
		switch (sqlType) {
		case SqlScriptAction.SQL_TYPE_SELECT:
			// Example, setting aside how quoted formats names: columns ID (primary key) and NAME
			// of table T give "select ID, NAME from T".
			return "select " + String.join(", ", names) + " from " + tableName; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		case SqlScriptAction.SQL_TYPE_INSERT:
			// The same columns give "insert into T(ID, NAME) values(?, ?)", one '?' per column via
			// nCopies.
			return "insert into " + tableName + "(" + String.join(", ", names) + ") values(" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ String.join(", ", java.util.Collections.nCopies(names.size(), "?")) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		case SqlScriptAction.SQL_TYPE_UPDATE:
			// Joining with " = ?, " and adding a final " = ?" gives "update T set NAME = ? where
			// ID = ?" for the example.
			return "update " + tableName + " set " + String.join(" = ?, ", others) + " = ? where " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ String.join(" = ? and ", keys) + " = ?"; //$NON-NLS-1$ //$NON-NLS-2$
		case SqlScriptAction.SQL_TYPE_DELETE:
			// For the example "delete from T where ID = ?"; several keys are joined with " = ? and
			// ".
			return "delete from " + tableName + " where " + String.join(" = ? and ", keys) + " = ?"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		default:
			// Any other kind, such as create, gives null.
			return null;
		}
	}

	/**
	 * A call of a procedure, or a select of a function, with a '?' parameter for each argument.
	 */
	private static String getCallSql(DatabaseObject object) {
		// External functions and objects that are not procedures give null and add nothing.
		if (!(object instanceof Procedure) || object instanceof ExternalFunction) {
			return null;
		}
		Procedure procedure = (Procedure) object;
		// Return parameters are not counted, so a function with a return value and two arguments
		// gets two '?'.
		List<Parameter> parameters = DaoFactory.getDao(IProcedureDao.class).getParameters(procedure);
		int count = 0;
		// A null parameter list counts as no arguments, giving "()".
		if (parameters != null) {
			for (Parameter parameter : parameters) {
				if (parameter.getType() != Parameter.TYPE_RETURN) {
					count++;
				}
			}
		}
		String arguments = "(" + String.join(", ", java.util.Collections.nCopies(count, "?")) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String name = qualified(procedure.getSchemaName(), procedure.getName());
		// Functions are selected and procedures called: for such a function F in schema S the
		// result is "select ", the qualified name and "(?, ?)".
		return (procedure instanceof Function ? "select " : "call ") + name + arguments; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
