/*
 * Shows one navigator category (tables, users, triggers and the like) as a shelf panel with its
 * own tool bar above its own tree. createBoby builds the empty tool row and body composites.
 * setNode then copies the given category node into a new parentless root, whose afterRefresh
 * rebuilds the tool bar, and creates the tool bar and tree viewer in those composites. openAction
 * must come after setNode: its first call fills the tool bar and sets the tree input, and every
 * call selects the first child and focuses the tree. The tool bar and the empty-selection popup
 * menu are both filled from the root's single actions through resetToolBar and addAction. Tree
 * selection is passed to an action provider tied to the main DatabaseNavigator view's action bars.
 */
package com.norrolix.manager.view.navigator.level;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.navigator.ResourceViewer;
import com.norrolix.common.gui.tree.IActionFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.Aliass;
import com.norrolix.manager.model.AuditRules;
import com.norrolix.manager.model.AuditSqlSequences;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.Classes;
import com.norrolix.manager.model.ContextIndexes;
import com.norrolix.manager.model.Contexts;
import com.norrolix.manager.model.DBLinks;
import com.norrolix.manager.model.DataWatch;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Directorys;
import com.norrolix.manager.model.Domains;
import com.norrolix.manager.model.ExternalFunctions;
import com.norrolix.manager.model.ExternalTables;
import com.norrolix.manager.model.Functions;
import com.norrolix.manager.model.MViews;
import com.norrolix.manager.model.Packages;
import com.norrolix.manager.model.PartitionGroups;
import com.norrolix.manager.model.Policys;
import com.norrolix.manager.model.Procedures;
import com.norrolix.manager.model.Profiles;
import com.norrolix.manager.model.PublicSynonyms;
import com.norrolix.manager.model.Replications;
import com.norrolix.manager.model.Roles;
import com.norrolix.manager.model.Schemas;
import com.norrolix.manager.model.Securities;
import com.norrolix.manager.model.Sequences;
import com.norrolix.manager.model.Synonyms;
import com.norrolix.manager.model.TableSpaces;
import com.norrolix.manager.model.Tables;
import com.norrolix.manager.model.Timers;
import com.norrolix.manager.model.ToolPackages;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.model.Types;
import com.norrolix.manager.model.UDOperators;
import com.norrolix.manager.model.UserGroups;
import com.norrolix.manager.model.Users;
import com.norrolix.manager.model.Views;
import com.norrolix.manager.view.navigator.DatabaseNavigator;
import com.norrolix.manager.view.navigator.DatabaseNavigatorActionProvider;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.action.ExportAction;
import com.norrolix.manager.view.navigator.tree.action.ImportAction;
import com.norrolix.manager.view.navigator.tree.action.RefreshAction;
import com.norrolix.manager.view.navigator.tree.node.AgentNode;
import com.norrolix.manager.view.navigator.tree.node.AliassNode;
import com.norrolix.manager.view.navigator.tree.node.AuditRulesNode;
import com.norrolix.manager.view.navigator.tree.node.AuditSqlSequencesNode;
import com.norrolix.manager.view.navigator.tree.node.BackupsNode;
import com.norrolix.manager.view.navigator.tree.node.ClassesNode;
import com.norrolix.manager.view.navigator.tree.node.ContextIndexesNode;
import com.norrolix.manager.view.navigator.tree.node.ContextsNode;
import com.norrolix.manager.view.navigator.tree.node.DBLinksNode;
import com.norrolix.manager.view.navigator.tree.node.DataWatchNode;
import com.norrolix.manager.view.navigator.tree.node.DirectorysNode;
import com.norrolix.manager.view.navigator.tree.node.DomainsNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalFunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalTablesNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.MViewsNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PackagesNode;
import com.norrolix.manager.view.navigator.tree.node.PartitionGroupsNode;
import com.norrolix.manager.view.navigator.tree.node.PolicysNode;
import com.norrolix.manager.view.navigator.tree.node.ProceduresNode;
import com.norrolix.manager.view.navigator.tree.node.ProfilesNode;
import com.norrolix.manager.view.navigator.tree.node.PublicDBLinksNode;
import com.norrolix.manager.view.navigator.tree.node.PublicSynonymsNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationsNode;
import com.norrolix.manager.view.navigator.tree.node.RolesNode;
import com.norrolix.manager.view.navigator.tree.node.SchemasNode;
import com.norrolix.manager.view.navigator.tree.node.SecuritiesNode;
import com.norrolix.manager.view.navigator.tree.node.SequencesNode;
import com.norrolix.manager.view.navigator.tree.node.SynonymsNode;
import com.norrolix.manager.view.navigator.tree.node.TableSpacesNode;
import com.norrolix.manager.view.navigator.tree.node.TablesNode;
import com.norrolix.manager.view.navigator.tree.node.TimersNode;
import com.norrolix.manager.view.navigator.tree.node.ToolPackagesNode;
import com.norrolix.manager.view.navigator.tree.node.TriggersNode;
import com.norrolix.manager.view.navigator.tree.node.TypesNode;
import com.norrolix.manager.view.navigator.tree.node.UDOperatorsNode;
import com.norrolix.manager.view.navigator.tree.node.UserGroupsNode;
import com.norrolix.manager.view.navigator.tree.node.UsersNode;
import com.norrolix.manager.view.navigator.tree.node.ViewsNode;
import com.norrolix.manager.view.navigator.tree.node.trigger.SchemaTriggersNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.widgets.pshelf.PShelf;
import org.eclipse.nebula.widgets.pshelf.PShelfItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.actions.ActionContext;

/**
 * A shelf item showing a navigator tree with its own tool bar
 */
public class DMPShelfItem extends PShelfItem {

    /**
     * Row that holds the tool bar. It is created with right-to-left orientation, so its row layout
     * places the tool bar from the right edge. It stays null until createBoby runs.
     */
    private Composite toolComp;
    /**
     * Bordered area under the tool row that receives the tree viewer in setNode. It stays null
     * until createBoby runs.
     */
    private Composite bodyComp;
    /**
     * Created once per item in the constructor. Its viewer accessors read the treeViewer field on
     * each call, so they see the viewer that setNode creates later.
     */
    private DatabaseNavigatorActionProvider actionProvider;
    /**
     * Manager of the item's tool bar, created in setNode. The no-argument resetToolBar
     * dereferences it, so that method must not run before setNode.
     */
    private ToolBarManager toolBarManager;
    /**
     * Tree showing the root node's children. It is null until setNode creates it, and openAction
     * and both getters depend on it.
     */
    private NavigatorTreeViewer treeViewer;
    /**
     * Parentless root copy of the node given to setNode. Each anonymous subclass refreshes the
     * tool bar in afterRefresh. It keeps its previous value (null at first) when setNode gets an
     * unsupported node type.
     */
    private NavigatorTreeNode itemNode;

    /**
     * Set to true by the first openAction, so the tool bar fill and setInput happen only on the
     * first open of this item.
     */
    private boolean opened = false;

    /**
     * Create a shelf item on the given shelf with the given control style
     *
     * @param parent the parent shelf
     * @param style  an integer that represents this shelf item's style.
     */
    public DMPShelfItem(PShelf parent, int style) {
        super(parent, style);

        // Anonymous provider whose viewer and selection provider are this item's tree. Because it
        // reads the field lazily, constructing it before the tree exists is fine.
        actionProvider = new DatabaseNavigatorActionProvider() {
            public ResourceViewer getResourceViewer() {
                return treeViewer;
            }

            public ISelectionProvider getSelectionProvider() {
                return treeViewer;
            }
        };

        // Looks up the main navigator view by its id and binds the provider to that view's site.
        // As a result, actions filled later go to the main view's action bars, not to this shelf.
        DatabaseNavigator viewer = (DatabaseNavigator) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
        actionProvider.init((IViewSite) viewer.getSite());
    }

    /**
     * Builds a one-column grid with no margins or spacing: a tool row that only grows
     * horizontally, over a body that takes all remaining space. Only the outer composite is
     * returned; the two inner composites are kept in fields for setNode.
     */
    protected Composite createBoby(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        comp.setLayout(gl);
        toolComp = new Composite(comp, SWT.RIGHT_TO_LEFT);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Outside Windows the tool row gets a fixed 35-pixel height hint. On Windows it takes the
        // tool bar's preferred height.
        if (!SystemUtil.isWindows()) {
            gd.heightHint = 35;
        }
        toolComp.setLayoutData(gd);
        // Zero margins and spacing keep the tool bar flush with the row edges.
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.marginBottom = 0;
        rowLayout.marginTop = 0;
        rowLayout.marginLeft = 0;
        rowLayout.marginRight = 0;
        rowLayout.spacing = 0;
        toolComp.setLayout(rowLayout);

        bodyComp = new Composite(comp, SWT.BORDER);
        // The body fills both directions and grabs the extra space, so the tree takes the whole
        // panel below the tool row.
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        bodyComp.setLayoutData(gd);
        gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        bodyComp.setLayout(gl);

        return comp;
    }

    /**
     * Returns the body where the tree lives, or null if createBoby has not run yet.
     */
    public Composite getBodyComposite() {
        return bodyComp;
    }

    /**
     * Picks the first instanceof branch that matches the given node. A node whose class extends an
     * earlier-tested type therefore takes that earlier branch. Needs createBoby to have run, since
     * the tool bar and tree are created in toolComp and bodyComp.
     */
    public void setNode(NavigatorTreeNode node) {
        String image = null;
        if (node instanceof TablesNode) {
            // Each branch follows the same pattern. It builds a new node of the same kind with a
            // null parent over the same model object, overrides afterRefresh to rebuild the tool
            // bar, and picks an image key.
            itemNode = new TablesNode(null, (Tables) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.TABLE;
        } else if (node instanceof ViewsNode) {
            itemNode = new ViewsNode(null, (Views) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.VIEW;
        } else if (node instanceof ExternalFunctionsNode) {
            itemNode = new ExternalFunctionsNode(null, (ExternalFunctions) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.FUNCTION_EXTERNAL;
        } else if (node instanceof DBLinksNode) {
            itemNode = new DBLinksNode(null, (DBLinks) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.DBLINK;
        } else if (node instanceof FunctionsNode) {
            itemNode = new FunctionsNode(null, (Functions) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.FUNCTION;
        } else if (node instanceof ProceduresNode) {
            itemNode = new ProceduresNode(null, (Procedures) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.PROCEDURE;
        } else if (node instanceof SequencesNode) {
            itemNode = new SequencesNode(null, (Sequences) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.SEQUENCE;
        } else if (node instanceof PartitionGroupsNode) {
            itemNode = new PartitionGroupsNode(null, (PartitionGroups) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.PGRP;
        } else if (node instanceof TriggersNode) {
            itemNode = new TriggersNode(null, (Triggers) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.TRIGGER;
        } else if (node instanceof SchemaTriggersNode) {
            // Unlike the other branches, this one casts the model object only to the general
            // DatabaseObject type.
            itemNode = new SchemaTriggersNode(null, (DatabaseObject) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.TRIGGER;
        } else if (node instanceof ClassesNode) {
            itemNode = new ClassesNode(null, (Classes) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.CLASS;
        } else if (node instanceof PackagesNode) {
            itemNode = new PackagesNode(null, (Packages) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.PACKAGE;
        } else if (node instanceof SynonymsNode) {
            itemNode = new SynonymsNode(null, (Synonyms) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.SYNONYM;
        } else if (node instanceof SchemasNode) {
            itemNode = new SchemasNode(null, (Schemas) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.SCHEMA;
        } else if (node instanceof ContextIndexesNode) {
            itemNode = new ContextIndexesNode(null, (ContextIndexes) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.CONTEXT_INDEX;
        } else if (node instanceof PublicDBLinksNode) {
            // Uses the same DBLinks model type as the DBLinksNode branch, but as a
            // PublicDBLinksNode with its own image.
            itemNode = new PublicDBLinksNode(null, (DBLinks) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.DBLINK_PUB;
        } else if (node instanceof RolesNode) {
            itemNode = new RolesNode(null, (Roles) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.ROLE;
        } else if (node instanceof UsersNode) {
            itemNode = new UsersNode(null, (Users) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.USER;
        } else if (node instanceof UserGroupsNode) {
            itemNode = new UserGroupsNode(null, (UserGroups) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.USER_GROUP;
        } else if (node instanceof SecuritiesNode) {
            itemNode = new SecuritiesNode(null, (Securities) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.SECURITY;
        } else if (node instanceof PublicSynonymsNode) {
            itemNode = new PublicSynonymsNode(null, (PublicSynonyms) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.SYNONYM;
        } else if (node instanceof TableSpacesNode) {
            itemNode = new TableSpacesNode(null, (TableSpaces) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.TABLE_SPACE;
        } else if (node instanceof BackupsNode) {
            itemNode = new BackupsNode(null, (Backups) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.BACKUP;
        } else if (node instanceof ProfilesNode) {
            itemNode = new ProfilesNode(null, (Profiles) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.PROFILE;
        } else if (node instanceof ReplicationsNode) {
            itemNode = new ReplicationsNode(null, (Replications) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.REPLICATION;
        } else if (node instanceof AgentNode) {
            itemNode = new AgentNode(null, (Agent) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.AGENT;
        } else if (node instanceof DataWatchNode) {
            itemNode = new DataWatchNode(null, (DataWatch) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.DATA_WATCH_OBSERVER;
        } else if (node instanceof AuditRulesNode) {
            itemNode = new AuditRulesNode(null, (AuditRules) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.AUDIT_RULE;
        } else if (node instanceof AuditSqlSequencesNode) {
            itemNode = new AuditSqlSequencesNode(null, (AuditSqlSequences) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.AUDIT_SQL_SEQ;
        } else if (node instanceof PolicysNode) {
            itemNode = new PolicysNode(null, (Policys) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.POLICY;
        } else if (node instanceof ToolPackagesNode) {
            itemNode = new ToolPackagesNode(null, (ToolPackages) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.TOOL_PACKAGE;
        } else if (node instanceof MViewsNode) {
            itemNode = new MViewsNode(null, (MViews) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.MATERIALIZED_VIEW;
        } else if (node instanceof ExternalTablesNode) {
            itemNode = new ExternalTablesNode(null, (ExternalTables) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.TABLE_EXTERNAL;
        } else if (node instanceof DomainsNode) {
            itemNode = new DomainsNode(null, (Domains) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.DOMAIN;
        } else if (node instanceof TypesNode) {
            itemNode = new TypesNode(null, (Types) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.TYPE;
        } else if (node instanceof AliassNode) {
            itemNode = new AliassNode(null, (Aliass) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.ALIAS;
        } else if (node instanceof TimersNode) {
            itemNode = new TimersNode(null, (Timers) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.TIMER;
        } else if (node instanceof DirectorysNode) {
            itemNode = new DirectorysNode(null, (Directorys) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.DIRECTORY;
        } else if (node instanceof ContextsNode) {
            itemNode = new ContextsNode(null, (Contexts) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.CONTEXT;
        } else if (node instanceof UDOperatorsNode) {
            itemNode = new UDOperatorsNode(null, (UDOperators) node.getNodeObject()) {
                protected void afterRefresh() {
                    resetToolBar();
                }
            };
            image = Images.CONTEXT;
        } else {
            // Any other node type leaves the item untouched: no text, image, tool bar or tree is
            // set, and itemNode is not replaced.
            return;
        }

        // The copy gets the source node's session, so it works against the same database session
        // as the node it came from.
        itemNode.setSession(node.getSession());

        // Text comes from the new root node. The image is resolved from the key chosen in the
        // branch.
        setText(itemNode.getText());
        setImage(ImageFactory.getImage(image));

        // A flat horizontal tool bar is created inside the right-to-left tool row. Its items are
        // not added here but in resetToolBar.
        toolBarManager = new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);
        ToolBar toolBar = toolBarManager.createControl(toolComp);
        RowData rowData = new RowData();
        toolBar.setLayoutData(rowData);

        // Multi-select tree with both scroll bars, created under the main navigator view's id in
        // the body composite.
        treeViewer = new NavigatorTreeViewer("com.norrolix.manager.view.navigator.DatabaseNavigator", bodyComp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL) {

            // Double-clicking a node expands it.
            protected boolean supportDoubleClickExpand() {
                return true;
            }

            // Enables the right-click menu, whose content updatePopupMenu supplies.
            protected boolean showPopupMenu() {
                return true;
            }

            // With nothing selected, the menu gets the root node's actions in their original order
            // (reverse false) through the same filter as the tool bar. One selected node gives its
            // own single actions if it is an IActionFactory, otherwise none. Several selected
            // nodes give getMultiSelectionActions.
            public void updatePopupMenu(IMenuManager menuManager) {
                ITreeNode[] treeNodes = getSelectionNodes();
                if (treeNodes == null || treeNodes.length == 0) {
                    // get from tool bar
                    resetToolBar(menuManager, false);

                    return;
                }
                IAction[] newActions;
                if (treeNodes.length == 1) {
                    newActions = treeNodes[0] instanceof IActionFactory ? ((IActionFactory) treeNodes[0]).getSingleActions() : new IAction[0];
                } else {
                    newActions = getMultiSelectionActions(treeNodes);
                }
                // A null action list becomes an empty array, so addActions always gets an array.
                if (newActions == null)
                    newActions = new IAction[0];

                addActions(menuManager, newActions);
            }

        };
        // On each selection change, the main navigator view is looked up again, and the selection
        // becomes the provider's context. The provider then fills that view's action bars, and the
        // bars and menu are refreshed. The context must be set before fillActionBars so the filled
        // actions match the current selection.
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                DatabaseNavigator viewer = (DatabaseNavigator) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
                IActionBars actionBars = ((IViewSite) viewer.getSite()).getActionBars();
                // Provide selection to action provider
                IStructuredSelection structuredSelection = (IStructuredSelection) event.getSelection();
                actionProvider.setContext(new ActionContext(structuredSelection));
                // Have the action provider fill the action bars
                actionProvider.fillActionBars(actionBars);
                // Pushes the refilled action bar contributions to the view, then refreshes its
                // menu.
                actionBars.updateActionBars();
                actionBars.getMenuManager().update();
            }
        });
        treeViewer.startStatusListener();
        // The tree fills the body composite in both directions.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        treeViewer.getTree().setLayoutData(gd);
    }

    /**
     * Rebuilds this item's tool bar from the root node's actions, in reverse order. It is called
     * from each root's afterRefresh and on the first openAction.
     */
    public void resetToolBar() {
        resetToolBar(toolBarManager, true);
    }

    /**
     * Clears the manager, then adds each of itemNode's single actions through addAction. With
     * reverse true the list runs from last to first: [Refresh, Separator, Export] is added as
     * Export, Separator, Refresh. The tool bar passes true, and the popup menu passes false, which
     * keeps the node's order.
     */
    public void resetToolBar(IContributionManager manager, boolean reverse) {
        manager.removeAll();
        IAction[] actions = itemNode.getSingleActions();
        if (reverse) {
            for (int i = actions.length - 1; i >= 0; i--) {
                addAction(manager, actions[i]);
            }
        } else {
            for (int i = 0; i < actions.length; i++) {
                addAction(manager, actions[i]);
            }
        }
        try {
            // A manager update of false refreshes only if it is dirty, which it is after removeAll
            // and the additions. Any exception is swallowed, leaving the added contributions as
            // they are.
            manager.update(false);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Filters and binds one action before adding it. MenuAction entries are dropped and return
     * early, so their tool tips stay as they are. A SeparatorAction becomes a JFace Separator.
     * Refresh, import and export actions are pointed at itemNode, so they act on this item's root.
     * Any other action is added unchanged.
     */
    private void addAction(IContributionManager manager, IAction action) {
        if (action instanceof MenuAction) {
            return;
        } else if (action instanceof SeparatorAction) {
            manager.add(new Separator());
        } else if (action instanceof RefreshAction) {
            RefreshAction refreshAction = (RefreshAction) action;
            // The refresh action gets the "itemRefresh" definition id and targets the root node
            // before it is added.
            refreshAction.setActionDefinitionId("itemRefresh");
            refreshAction.setTreeNode(itemNode);
            manager.add(refreshAction);
        } else if (action instanceof ImportAction) {
            ((ImportAction) action).setObjectNodes(itemNode);
            manager.add(action);
        } else if (action instanceof ExportAction) {
            ((ExportAction) action).setObjectNodes(itemNode);
            manager.add(action);
        } else {// add normal action
            manager.add(action);
        }
        // When the action text contains '(', the tool tip becomes the text before it, trimmed. For
        // example, "Refresh (F5)" gives the tool tip "Refresh". Text without '(' leaves the tool
        // tip unchanged, and empty text is skipped. The separator case also passes through here
        // with the SeparatorAction's own text.
        String text = action.getText();
        if (StringUtil.isNotEmpty(text)) {
            int idx = text.indexOf('(');
            if (idx != -1) {
                action.setToolTipText(text.substring(0, idx).trim());
            }
        }
    }

    /**
     * Returns null until setNode has created the viewer.
     */
    public NavigatorTreeViewer getTreeViewer() {
        return treeViewer;
    }

    /**
     * Returns the parentless root copy, not the node that was passed to setNode.
     */
    public NavigatorTreeNode getTreeNode() {
        return itemNode;
    }

    /**
     * Needs setNode to have set itemNode and treeViewer. The first call fills the tool bar, gives
     * the root the viewer, and sets it as input. Every call then selects the first child of the
     * viewer's root, if there is one, and focuses the tree. For example, a root with three
     * children gets child 0 selected on each open.
     */
    public void openAction() {
        if (!opened) {
            resetToolBar();
            itemNode.setTree(treeViewer);
            treeViewer.setInput(itemNode);
        }
        if (treeViewer.getRoot().getChildren().length > 0) {
            treeViewer.setSelectionNode(treeViewer.getRoot().getChildren()[0]);
        }
        treeViewer.getTree().setFocus();
        // Set last, so if the first-open steps throw, opened stays false and the next call repeats
        // them.
        opened = true;
    }

}
