/*
 * Builds the navigator node for one database schema. When the node is expanded, it adds one folder
 * node per object kind, and the set of folders depends on the session user type. Each folder gets
 * its own collection model bound to this node's Schema, so the folder can later query the right
 * schema. The context menus also depend on the user type. The export-script menu inherited from
 * ScriptableNode is cut down to Create To and Drop To, and checkScriptActions refreshes the menu's
 * enabled states before each menu is returned.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SchemaPropertyDialog;
import com.norrolix.manager.model.Classes;
import com.norrolix.manager.model.DBLinks;
import com.norrolix.manager.model.Domains;
import com.norrolix.manager.model.ExternalFunctions;
import com.norrolix.manager.model.ExternalTables;
import com.norrolix.manager.model.Functions;
import com.norrolix.manager.model.MViews;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Packages;
import com.norrolix.manager.model.PartitionGroups;
import com.norrolix.manager.model.Procedures;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Sequences;
import com.norrolix.manager.model.Synonyms;
import com.norrolix.manager.model.Tables;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.model.Types;
import com.norrolix.manager.model.UDOperators;
import com.norrolix.manager.model.Views;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.service.IImpExpService;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.ExportAction;
import com.norrolix.manager.view.navigator.tree.action.ImportAction;
import com.norrolix.manager.view.navigator.tree.action.ObjectExportAction;
import com.norrolix.manager.view.navigator.tree.action.SchemaCreateAction;
import com.norrolix.manager.view.navigator.tree.action.SchemaModifyAction;
import com.norrolix.manager.view.navigator.tree.action.SchemaSetCurrentSchemaAction;
import com.norrolix.manager.view.navigator.tree.action.UpdateStatisticAction;
import com.norrolix.manager.view.navigator.tree.node.trigger.SchemaTriggersNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class SchemaNode extends ScriptableNode implements ERDFolderNode {

	/**
	 * The export, import and statistics actions are created once per node and reused by every menu
	 * build. Only their enabled flags change, and those are set from the import/export service
	 * just before each menu is returned.
	 */
	private ExportAction expAction = new ExportAction(this);
	private ImportAction impAction = new ImportAction(this);
	private UpdateStatisticAction updateStatisticAction = new UpdateStatisticAction(this);

	public SchemaNode(ITreeNode parent, Schema schema) {
		super(parent, schema);
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);// 去除Alter TO菜单
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);// 去除Select TO菜单
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);// 去除Insert TO菜单
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);// 去除Update TO菜单
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);// 去除Delete TO菜单
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);// 去除Call TO菜单
	}

	@Override
	protected void doLoadChildren() {
		// user types: 0 = DBA, 1 = audit, 2 = policy, 3 = DBO
		switch (this.getUserType()) {
		case 0:
			loadChildForDba();
			break;
		case 1:
			loadChildForAudit();
			break;
		case 2:
			loadChildForPolicy();
			break;
		case 3:
			loadChildForDbo();
			break;
		}
	}

	private void loadChildForDba() {
		// The constructor accepts only a Schema as the node object, which is why this cast is
		// made.
		Schema schema = (Schema) nodeObject;

		// Tables
		Tables tables = new Tables();
		tables.setSchema(schema);
		this.addChild(new TablesNode(this, tables));

		// ExternalTables
		ExternalTables externalTables = new ExternalTables();
		externalTables.setSchema(schema);
		this.addChild(new ExternalTablesNode(this, externalTables));

		// Views
		Views views = new Views();
		views.setSchema(schema);
		this.addChild(new ViewsNode(this, views));

		// MViews
		MViews mviews = new MViews();
		mviews.setSchema(schema);
		this.addChild(new MViewsNode(this, mviews));

		// Procedures
		Procedures procedures = new Procedures();
		procedures.setSchema(schema);
		this.addChild(new ProceduresNode(this, procedures));

		// Functions
		Functions functions = new Functions();
		functions.setSchema(schema);
		this.addChild(new FunctionsNode(this, functions));

		// ExternalFunctions
		ExternalFunctions externalFunctions = new ExternalFunctions();
		externalFunctions.setSchema(schema);
		this.addChild(new ExternalFunctionsNode(this, externalFunctions));

		// DBLinks
		DBLinks dbLinks = new DBLinks();
		dbLinks.setSchema(schema);
		this.addChild(new DBLinksNode(this, dbLinks));

		// Sequences
		Sequences sequences = new Sequences();
		sequences.setSchema(schema);
		this.addChild(new SequencesNode(this, sequences));

		// Triggers
		if (!((Object) getOwnerTreeViewerEx() instanceof CommonTreeViewer)) {
			// The preference chooses the trigger layout. DISPLAY_STORAGE shows a TriggersNode over
			// a schema-wide Triggers collection. DISPLAY_OBJECT shows a SchemaTriggersNode built
			// straight from the schema. Any other value adds no trigger folder.
			if (ManagerPreference.getTriggerDiaplayType() == Triggers.DISPLAY_STORAGE) {
				Triggers triggers = new Triggers();
				triggers.setSchema(schema);
				this.addChild(new TriggersNode(this, triggers));
			}
			if (ManagerPreference.getTriggerDiaplayType() == Triggers.DISPLAY_OBJECT) {
				Triggers triggers = new Triggers();
				triggers.setSchema(schema);
				this.addChild(new SchemaTriggersNode(this, schema));
			}
		}

		// Packages
		Packages packages = new Packages();
		packages.setSchema(schema);
		this.addChild(new PackagesNode(this, packages));

		// Classes
		Classes classes = new Classes();
		classes.setSchema(schema);
		this.addChild(new ClassesNode(this, classes));

		// Synonyms
		if (!((Object) getOwnerTreeViewerEx() instanceof CommonTreeViewer)) {
			// Synonyms follow the same viewer rule as triggers and are hidden in a
			// CommonTreeViewer.
			Synonyms synonyms = new Synonyms();
			synonyms.setSchema(schema);
			this.addChild(new SynonymsNode(this, synonyms));
		}

		// Domains
		Domains domains = new Domains();
		domains.setSchema(schema);
		this.addChild(new DomainsNode(this, domains));

		// Types
		Types types = new Types();
		types.setSchema(schema);
		this.addChild(new TypesNode(this, types));

		// PartitionGroups, only for DPC modes 1 and 3
		if (SessionContext.currentSession().isDpc()
				&& (SessionContext.currentSession().getDpcMode() == 1
						|| SessionContext.currentSession().getDpcMode() == 3)) {
			// This branch is reached only when the session is DPC and its mode is 1 or 3. With DPC
			// mode 2, for example, the partition-group folder is skipped.
			PartitionGroups partitionGroups = new PartitionGroups();
			partitionGroups.setSchema(schema);
			this.addChild(new PartitionGroupsNode(this, partitionGroups));
		}
		// UDOperators
		UDOperators udOperators = new UDOperators();
		udOperators.setSchema(schema);
		this.addChild(new UDOperatorsNode(this, udOperators));

	}

	private void loadChildForAudit() {
		// Audit users get six folders: Tables, Views, MViews, Procedures, Functions and Triggers.
		// Triggers always use the TriggersNode layout here, ignoring both the viewer type and the
		// trigger display preference.
		Schema schema = (Schema) nodeObject;

		// Tables
		Tables tables = new Tables();
		tables.setSchema(schema);
		this.addChild(new TablesNode(this, tables));

		// Views
		Views views = new Views();
		views.setSchema(schema);
		this.addChild(new ViewsNode(this, views));

		// MViews
		MViews mviews = new MViews();
		mviews.setSchema(schema);
		this.addChild(new MViewsNode(this, mviews));

		// Procedures
		Procedures procedures = new Procedures();
		procedures.setSchema(schema);
		this.addChild(new ProceduresNode(this, procedures));

		// Functions
		Functions functions = new Functions();
		functions.setSchema(schema);
		this.addChild(new FunctionsNode(this, functions));

		// Triggers
		Triggers triggers = new Triggers();
		triggers.setSchema(schema);
		this.addChild(new TriggersNode(this, triggers));
	}

	private void loadChildForPolicy() {
		// Unlike the DBA set, Triggers and Synonyms are always added for policy users, with
		// triggers always in the TriggersNode layout. An object-policy folder for the schema
		// itself is also added.
		Schema schema = (Schema) nodeObject;

		// Tables
		Tables tables = new Tables();
		tables.setSchema(schema);
		this.addChild(new TablesNode(this, tables));

		// Views
		Views views = new Views();
		views.setSchema(schema);
		this.addChild(new ViewsNode(this, views));

		// MViews
		MViews mviews = new MViews();
		mviews.setSchema(schema);
		this.addChild(new MViewsNode(this, mviews));

		// Procedures
		Procedures procedures = new Procedures();
		procedures.setSchema(schema);
		this.addChild(new ProceduresNode(this, procedures));

		// Functions
		Functions functions = new Functions();
		functions.setSchema(schema);
		this.addChild(new FunctionsNode(this, functions));

		// Sequences
		Sequences sequences = new Sequences();
		sequences.setSchema(schema);
		this.addChild(new SequencesNode(this, sequences));

		// Triggers
		Triggers triggers = new Triggers();
		triggers.setSchema(schema);
		this.addChild(new TriggersNode(this, triggers));

		// Packages
		Packages packages = new Packages();
		packages.setSchema(schema);
		this.addChild(new PackagesNode(this, packages));

		// Classes
		Classes classes = new Classes();
		classes.setSchema(schema);
		this.addChild(new ClassesNode(this, classes));

		// Synonyms
		Synonyms synonyms = new Synonyms();
		synonyms.setSchema(schema);
		this.addChild(new SynonymsNode(this, synonyms));

		// ObjectPolicy, some policy can be grant on Schema object, not only
		// table object
		ObjectPolicys objectPolicys = new ObjectPolicys();
		// The policy collection is keyed by object type "SCHEMA", the schema's id and an empty
		// column name. Long.parseLong throws NumberFormatException if the id is not a decimal
		// number, and any children after this point are then never added.
		objectPolicys.setColName("");
		objectPolicys.setObjID(Long.parseLong(schema.getId()));
		objectPolicys.setObjType("SCHEMA");
		this.addChild(new ObjectPolicysNode(this, objectPolicys));

		// The same DPC mode 1 or 3 rule applies here as in the DBA set.
		if (SessionContext.currentSession().isDpc()
				&& (SessionContext.currentSession().getDpcMode() == 1
						|| SessionContext.currentSession().getDpcMode() == 3)) {
			PartitionGroups partitionGroups = new PartitionGroups();
			partitionGroups.setSchema(schema);
			this.addChild(new PartitionGroupsNode(this, partitionGroups));
		}

		// UDOperators
		UDOperators udOperators = new UDOperators();
		udOperators.setSchema(schema);
		this.addChild(new UDOperatorsNode(this, udOperators));
	}

	private void loadChildForDbo() {
		// DBO users get exactly the DBA folder set, so any change to loadChildForDba affects both
		// user types.
		loadChildForDba();
	}

	@Override
	public String getCollapseImage() {
		return Images.SCHEMA;
	}

	@Override
	public void property() {
		SchemaPropertyDialog sd = new SchemaPropertyDialog((Schema) this.getNodeObject());
		sd.open();
	}

	@Override
	public IAction[] getMultiActions() {
		checkScriptActions();
		IImpExpService impExpService = ServiceLocator.getService(IImpExpService.class);
		expAction.setEnabled(impExpService.isExpEnable());
		impAction.setEnabled(impExpService.isImpEnable());
		switch (this.getUserType()) {
		case 0:
			return new IAction[] { exportScriptMenuAction, this.separatorAction, dropAction, this.separatorAction,
					this.expAction, this.impAction };
		case 3:
			return new IAction[] { exportScriptMenuAction, this.separatorAction, dropAction, this.separatorAction,
					this.expAction, this.impAction };
		case 1:
			return new IAction[0];
		case 2:
			return new IAction[0];
		}
		return new IAction[0];
	}

	@Override
	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// Each user type has its own menu builder.
		switch (this.getUserType()) {
		case 0:
			actions = this.getSingleActionsForDba();
			break;
		case 1:
			actions = this.getSingleActionsForAudit();
			break;
		case 2:
			actions = this.getSingleActionsForPolicy();
			break;
		case 3:
			actions = this.getSingleActionsForDbo();
			break;
		}
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		// The Create, Modify, ERD, object export and set-current actions are built fresh on every
		// call. The script menu, statistics, drop, export, import, refresh and property actions
		// are shared fields. SchemaCreateAction is given the parent node rather than this schema.
		checkScriptActions();

		IImpExpService impExpService = ServiceLocator.getService(IImpExpService.class);
		expAction.setEnabled(impExpService.isExpEnable());
		impAction.setEnabled(impExpService.isImpEnable());
		return new IAction[] {
				(IAction) new SchemaCreateAction(parent), (IAction) new SchemaModifyAction(this),
				(IAction) exportScriptMenuAction, (IAction) this.separatorAction, (IAction) updateStatisticAction,
				(IAction) this.separatorAction, (IAction) ERDAction.createErdAction(this), (IAction) this.separatorAction,
				(IAction) dropAction, (IAction) this.separatorAction, (IAction) expAction, (IAction) impAction,
				(IAction) this.separatorAction, (IAction) new ObjectExportAction(this), (IAction) this.separatorAction,
				(IAction) new SchemaSetCurrentSchemaAction(this), (IAction) this.separatorAction, (IAction) refreshAction,
				(IAction) propertyAction};
	}

	private IAction[] getSingleActionsForAudit() {
		// Audit users get only refresh and properties on a single schema.
		return new IAction[] { refreshAction, propertyAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		// Policy users get the same two entries as audit users.
		return new IAction[] { refreshAction, propertyAction };
	}

	private IAction[] getSingleActionsForDbo() {
		// DBO users share the DBA menu, including the fresh per-call actions.
		return getSingleActionsForDba();
	}
}
