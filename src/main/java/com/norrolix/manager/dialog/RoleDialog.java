/*
 * Builds a multi-page dialog that creates a database role or modifies an existing one, with pages
 * for roles granted to it, system privileges, object privileges and a DDL preview. The
 * constructors fix actionType and the role; initDialog then loads rows through IRoleDao and
 * IUserDao into PrivilegeTableViewer tables, marking grants the role already holds in modify mode
 * and keeping those originals in the org* fields. Object privilege rows are built lazily as tree
 * nodes are selected and are cached in objPrivsMap, orgObjPrivsMap and objTypePrivsMap. On OK or
 * DDL preview, checkField copies the table contents into fields, and service or buildDDL hands the
 * edited sets, and in modify mode the originals too, to the role DAO.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.dialog.TextSearchDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.Privilege;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.Schemas;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.User;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.node.ClassNode;
import com.norrolix.manager.view.navigator.tree.node.ClassesNode;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.ColumnsNode;
import com.norrolix.manager.view.navigator.tree.node.DomainNode;
import com.norrolix.manager.view.navigator.tree.node.DomainsNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.PackageNode;
import com.norrolix.manager.view.navigator.tree.node.PackagesNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.ProceduresNode;
import com.norrolix.manager.view.navigator.tree.node.SchemasNode;
import com.norrolix.manager.view.navigator.tree.node.SequenceNode;
import com.norrolix.manager.view.navigator.tree.node.SequencesNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TablesNode;
import com.norrolix.manager.view.navigator.tree.node.TypeNode;
import com.norrolix.manager.view.navigator.tree.node.TypesNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.manager.view.navigator.tree.node.ViewsNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * actionType 1 takes the create paths throughout; any other value takes the modify paths, though a
 * few steps test for 2 explicitly.
 */
public class RoleDialog extends DialogEditorAdapter {
    private Label roleNameLabel;
    private CaseTextViewer roleNameTv;
    protected Label owerLabel;

    protected PrivilegeTableViewer roleTableViewer;
    /**
     * Filled by checkField from roleTableViewer just before service or DDL building; null until
     * then.
     */
    protected Object[] rolePrivileges;
    /**
     * Loaded only in modify mode and passed as the baseline to the modify calls; on create it
     * stays null, which convert turns into an empty array.
     */
    protected List<Privilege> orgRolePrivs;

    protected PrivilegeTableViewer sysTableViewer;
    protected Object[] sysPrivileges;
    /**
     * Same role as orgRolePrivs, for system privileges.
     */
    protected List<Privilege> orgSysPrivs;

    protected SashForm sashForm;
    protected PrivilegeTreeViewer objTreeViewer;
    protected PrivilegeTableViewer objTableViewer;
    protected Label revokeActionLabel;
    protected Combo revokeActionCombo;
    /**
     * Revoke mode handed to the modify calls; checkField sets it from the combo when actionType is
     * 2, with index 0 meaning cascade.
     */
    protected boolean cascade = true;
    /**
     * Rows for single objects keyed by the object's full name; each array is created once per
     * object and reused, so the same Privilege objects come back when the object is selected
     * again.
     */
    protected HashMap<String, Privilege[]> objPrivsMap = new HashMap<String, Privilege[]>();
    /**
     * Grants the role held on each object visited in modify mode, stored under the same full-name
     * key as objPrivsMap so both maps line up per object.
     */
    protected HashMap<String, Privilege[]> orgObjPrivsMap = new HashMap<String, Privilege[]>();
    /**
     * User whose user type selects the role list and whose system privileges fill the system page;
     * it must be non-null because both init methods read it.
     */
    protected User curUser;

    private Role role;
    /**
     * Carries the name and user type sent to the DAO; on create it is the same object as role, on
     * modify a separate copy.
     */
    private Role tempRole;

    protected IUserDao userDao = DaoFactory.getDao(IUserDao.class);
    protected IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);

    /**
     * Rows for folder nodes, keyed by the folder's node object instead of a name.
     */
    protected HashMap<DatabaseObject, Privilege[]> objTypePrivsMap = new HashMap<DatabaseObject, Privilege[]>();

    protected Label privActionLabel;
    /**
     * Both radios and privActionLabel are created only in modify mode and stay null on create,
     * which the tree selection listener checks.
     */
    protected Button privRevokeButton;
    protected Button privGrantButton;

    /**
     * Looks up curUser during construction, so a DAO call runs before any page exists.
     */
    public RoleDialog(int actionType) {
        this.session = SessionContext.currentSession();
        this.actionType = actionType;
        this.session = SessionContext.currentSession();
        // With Globals.ZBMM set, a fixed user name is looked up instead of the session's user.
        curUser = Globals.ZBMM ? userDao.getUser("SYSVIR") : userDao.getUser(session.getUserName());
    }

    public RoleDialog(Role role, int actionType) {
        this(actionType);
        this.role = role;
        // On create tempRole aliases role, so the name set in checkField is written into the
        // passed object; otherwise only id, name and user type are copied.
        if (actionType == 1) {
            this.tempRole = role;
        }
        else {
            this.tempRole = new Role();
            this.tempRole.setId(role.getId());
            this.tempRole.setName(role.getName());
            this.tempRole.setUserType(role.getUserType());
        }
    }

    @Override
    protected String getDatabaseObjectName() {
        return role.getFullName();
    }

    @Override
    protected String getDatabaseObjectTypeName() {
        return Messages.getMessage("dbobject.type.role");
    }

    @Override
    public Image getTitleImage() {
        return ImageFactory.getImage(Images.ROLE);
    }

    @Override
    public String getHelpId() {
        return "com.norrolix.manager.RoleDialog";
    }

    protected boolean isPrivilegeTableViewerEnable() {
        // Tables are built with the enable flag false only when modifying one of the three named
        // roles; every other case passes true.
        boolean disable = actionType == 2
                && (StringUtil.equals(role.getName(), "DBA") || StringUtil.equals(role.getName(), "DB_POLICY_ADMIN") || StringUtil.equals(
                        role.getName(), "DB_AUDIT_ADMIN"));
        return !disable;
    }

    @Override
    protected void addPages() {
        // Page order matters: checkField selects page 0 to bring back the name field when it is
        // empty.
        addGeneralPage();
        addSysPrivPage();
        addObjPrivPage();
        addDDLPage();
    }

    private void addGeneralPage() {
        Composite comp = newPage(Messages.getMessage("manager.dialog.role_dialog.page_general"));
        GridLayout gl = new GridLayout(2, false);
        comp.setLayout(gl);

        roleNameLabel = new Label(comp, SWT.NONE);
        roleNameLabel.setText(Messages.getMessage("manager.dialog.role_dialog.label_rolename"));

        roleNameTv = new CaseTextViewer(comp, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        roleNameTv.getControl().setLayoutData(gd);
        roleNameTv.getControl().setFocus();

        owerLabel = new Label(comp, SWT.NONE);
        owerLabel.setText(Messages.getMessage("manager.dialog.role_dialog.label_owner"));

        // Empty filler cell completes the owner row of the two-column grid, so the role table
        // below starts on a fresh row and spans both columns.
        new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        roleTableViewer = new PrivilegeTableViewer(comp, PrivilegeTableViewer.TYPE_ROLE, isPrivilegeTableViewerEnable());
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 2;
        roleTableViewer.getTable().setLayoutData(gd);
    }

    protected void addSysPrivPage() {
        Composite comp = newPage(Messages.getMessage("manager.dialog.role_dialog.page_syspriv"));
        GridLayout gl = new GridLayout(1, true);
        comp.setLayout(gl);

        sysTableViewer = new PrivilegeTableViewer(comp, PrivilegeTableViewer.TYPE_SYS, isPrivilegeTableViewerEnable());
        sysTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    }

    protected void addObjPrivPage() {
        Composite comp = newPage(Messages.getMessage("manager.dialog.role_dialog.page_objpriv"));
        comp.setLayout(new GridLayout(1, true));

        sashForm = new SashForm(comp, SWT.NONE);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite icomp = new Composite(sashForm, SWT.NONE);
        icomp.setLayout(new GridLayout(1, true));

        objTreeViewer = new PrivilegeTreeViewer(icomp, SWT.BORDER);
        // A fresh Schemas root on this dialog's session; initNodeList then copies the nodes
        // already loaded into the viewer's node list, which the Ctrl+F search walks.
        SchemasNode schemasNode = new SchemasNode(null, new Schemas());
        schemasNode.setSession(session);
        objTreeViewer.setRoot(schemasNode);
        this.initNodeList(schemasNode, objTreeViewer.getNodes());

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        objTreeViewer.getTree().setLayoutData(gd);

        // On create the table sits directly in the sash; on modify it shares a three-column panel
        // with the grant/revoke radios and the revoke mode combo.
        if (actionType == 1) {
            objTableViewer = new PrivilegeTableViewer(sashForm, PrivilegeTableViewer.TYPE_OBJ, isPrivilegeTableViewerEnable());
            gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            objTableViewer.getTable().setLayoutData(gd);
        }
        else {
            Composite privComp = new Composite(sashForm, 4);
            privComp.setLayout(new GridLayout(3, false));
            privActionLabel = new Label(privComp, SWT.NONE);
            privActionLabel.setText(Messages.getMessage("manager.dialog.role_dialog.label_priv_action"));
            privGrantButton = new Button(privComp, SWT.RADIO);
            privGrantButton.setText(Messages.getMessage("manager.dialog.role_dialog.button_priv_grant"));
            privGrantButton.setSelection(true);
            // SWT sends selection events to both the newly selected and the deselected radio, so
            // this one listener runs on every switch and reads the new state from privGrantButton.
            privGrantButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    Object[] elements = objTableViewer.getElements();
                    // Grant shows columnNamesObj and disables the revoke combo; revoke shows
                    // columnNamesObj2 and enables it. The current rows are passed back in so they
                    // stay in the table.
                    if (privGrantButton.getSelection()) {
                        objTableViewer.setElements(PrivilegeTableViewer.columnNamesObj, elements);
                        revokeActionCombo.setEnabled(false);
                    }
                    else {
                        objTableViewer.setElements(PrivilegeTableViewer.columnNamesObj2, elements);
                        revokeActionCombo.setEnabled(true);
                    }
                    // 1 = grant, 2 = revoke
                    int privActionType = privGrantButton.getSelection() ? 1 : 2;
                    objTableViewer.setPrivActionType(privActionType);
                    // With no rows shown yet only the viewer's action type changes.
                    if (elements == null) {
                        return;
                    }
                    // Each current row is stamped with the same action type as the viewer.
                    for (Object element : elements) {
                        ((Privilege) element).setPrivActionType(privActionType);
                    }
                }
            });

            privRevokeButton = new Button(privComp, SWT.RADIO);
            privRevokeButton.setText(Messages.getMessage("manager.dialog.role_dialog.button_priv_revoke"));

            revokeActionLabel = new Label(privComp, SWT.NONE);
            revokeActionLabel.setText(Messages.getMessage("manager.dialog.role_dialog.label_revokemode"));
            revokeActionCombo = new Combo(privComp, SWT.READ_ONLY | SWT.BORDER);
            revokeActionCombo.setItems(new String[] { Messages.getMessage("manager.dialog.role_dialog.combo_revokemode_casade"), Messages.getMessage("manager.dialog.role_dialog.combo_revokemode_limit") });
            // Index 0 is the cascade entry, matching the index test in checkField.
            revokeActionCombo.select(0);

            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            revokeActionCombo.setLayoutData(gd);

            objTableViewer = new PrivilegeTableViewer(privComp, PrivilegeTableViewer.TYPE_OBJ, isPrivilegeTableViewerEnable());
            gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            gd.horizontalSpan = 3;
            objTableViewer.getTable().setLayoutData(gd);
        }

        objTreeViewer.getTree().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Only Ctrl+F with no other modifier opens the search, because stateMask must
                // equal SWT.CTRL exactly; the key code is compared with lowercase 'f'.
                if (e.stateMask != SWT.CTRL || e.keyCode != 'f') {
                    return;
                }
                TextSearchDialog dialog = new TextSearchDialog(getShell(), SWT.DIALOG_TRIM) {
                    @Override
                    protected void next() {
                        List<ITreeNode> list = objTreeViewer.getNodes();
                        ITreeNode node = objTreeViewer.getSelectionNode();
                        // Search starts just after the selected node and wraps; with no selection,
                        // or a selection absent from the list (indexOf gives -1), it starts at
                        // index 0.
                        ITreeNode nextNode = findNext(list, node == null ? 0 : list.indexOf(node) + 1, getText(), caseSensitive());
                        if (nextNode != null) {
                            objTreeViewer.setSelectionNode(nextNode, false);
                        }
                        else {
                            // Reached only when no node in the whole list matches.
                            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("common.gui.text_search_dialog.cannot_find"));
                        }
                    };
                };
                dialog.open();
            }
        });

        objTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // The table is cleared first so a node kind without privileges, for which
                // getObjPrivileges returns null, leaves it empty.
                objTableViewer.removeAll();
                ITreeNode sNode = objTreeViewer.getSelectionNode();
                // privActionLabel exists only in modify mode, so on create this block is skipped.
                if (privActionLabel != null) {
                    // Radios show only for folder nodes; for single objects they are hidden and
                    // the table falls back to columnNamesObj.
                    if (RoleDialog.this.isObjNodes(sNode)) {
                        privActionLabel.setVisible(true);
                        privGrantButton.setVisible(true);
                        privRevokeButton.setVisible(true);
                        if (privGrantButton.getSelection()) {
                            objTableViewer.setElements(PrivilegeTableViewer.columnNamesObj, null);
                        }
                        else {
                            objTableViewer.setElements(PrivilegeTableViewer.columnNamesObj2, null);
                        }
                    }
                    else {
                        objTableViewer.setElements(PrivilegeTableViewer.columnNamesObj, null);
                        privActionLabel.setVisible(false);
                        privGrantButton.setVisible(false);
                        privRevokeButton.setVisible(false);
                    }
                }

                Privilege[] models = getObjPrivileges(sNode);
                if (models != null) {
                    // Only in modify mode; on create the rows keep the action type they already
                    // had.
                    if (privGrantButton != null) {
                        for (Privilege model : models) {
                            // Visibility was set just above, so a single object (hidden radio)
                            // always gets 2, while a folder gets 1 with grant selected and 2 with
                            // revoke selected.
                            model.setPrivActionType(privGrantButton.isVisible() && privGrantButton.getSelection() ? 1 : 2);
                        }
                        // Enabled for single objects and for folders in revoke mode; disabled only
                        // for a folder in grant mode.
                        revokeActionCombo.setEnabled(!privGrantButton.isVisible() || privGrantButton.isVisible() && !privGrantButton.getSelection());
                    }
                    // The same array held in objPrivsMap or objTypePrivsMap is what the table
                    // receives.
                    objTableViewer.addElements(models);
                }
            }
        });
    }

    /**
     * Scans from `from` to the end, then from 0 up to `from` - 1, returning the first match or
     * null. Example: five nodes with the selection at index 2 give from 3, so indexes 3, 4, 0, 1,
     * 2 are tried, the selected node last.
     */
    private ITreeNode findNext(List<ITreeNode> list, int from, String target, boolean caseSensitive) {
        for (int i = from; i < list.size(); i++) {
            ITreeNode node = list.get(i);
            if (this.checkNode(node, target, caseSensitive)) {
                return node;
            }
        }
        for (int i = 0; i < from; i++) {
            ITreeNode node = list.get(i);
            if (this.checkNode(node, target, caseSensitive)) {
                return node;
            }
        }
        return null;
    }

    private boolean checkNode(ITreeNode node, String target, boolean caseSensitive) {
        // Substring match on the node text; the case-insensitive form goes through
        // StringUtil.containsIgnoreCase.
        if ((caseSensitive && node.getText().contains(target)) || (!caseSensitive && StringUtil.containsIgnoreCase(node.getText(), target))) {
            return true;
        }
        return false;
    }

    /**
     * Depth-first, pre-order flattening into res that skips the SchemasNode root itself; only
     * AbstractTreeNode children already loaded are visited, so nothing is fetched here and nodes
     * loaded later are not added.
     */
    private void initNodeList(ITreeNode root, List<ITreeNode> res) {
        if (!(root instanceof SchemasNode)) {
            res.add(root);
        }
        if (root instanceof AbstractTreeNode) {
            AbstractTreeNode node = ((AbstractTreeNode) root);
            if (node.hasChildren() && node.isLoaded()) {
                for (ITreeNode child : node.getChildren()) {
                    initNodeList(child, res);
                }
            }
        }
    }

    /**
     * Returns the rows for a selected node, or null for node kinds it does not handle. Single
     * objects are built once per full name: each row gets one name from the matching SQLUtil list,
     * and in modify mode the role's current grants are marked by resetObjPrivilegesForModify.
     * Folder nodes instead get a fresh unmarked array on every call, replacing their entry in
     * objTypePrivsMap.
     */
    private Privilege[] getObjPrivileges(ITreeNode tn) {
        String objId = "";
        String objFullName = "";
        Privilege[] privs = null;
        if (tn instanceof TableNode || tn instanceof ViewNode) {
            // Tables and views share the Table model and the same privilege list.
            objId = ((Table) tn.getNodeObject()).getId();
            objFullName = ((Table) tn.getNodeObject()).getFullName();
            privs = objPrivsMap.get(objFullName);
            if (privs == null) {
                privs = new Privilege[SQLUtil.PRIV_TABLE_VIEW.length];
                for (int i = 0; i < privs.length; i++) {
                    privs[i] = new Privilege();
                    privs[i].setPrivName(SQLUtil.PRIV_TABLE_VIEW[i]);
                }
                if (actionType == 2) {
                    this.resetObjPrivilegesForModify(privs, objFullName, objId, null);
                }
                objPrivsMap.put(objFullName, privs);
            }
        }
        else if (tn instanceof ColumnNode) {
            objFullName = ((Column) tn.getNodeObject()).getFullName();
            privs = objPrivsMap.get(objFullName);
            if (privs == null) {
                privs = new Privilege[SQLUtil.PRIV_COLUMN.length];
                for (int i = 0; i < privs.length; i++) {
                    privs[i] = new Privilege();
                    privs[i].setPrivName(SQLUtil.PRIV_COLUMN[i]);
                }
                if (actionType == 2) {
                    // The column's grandparent node must hold the owning Table, whose id is passed
                    // along with the column id.
                    ITreeNode tvNode = tn.getParent().getParent();
                    objId = ((Table) tvNode.getNodeObject()).getId();
                    this.resetObjPrivilegesForModify(privs, objFullName, objId, ((Column) tn.getNodeObject()).getId());
                }
                objPrivsMap.put(objFullName, privs);
            }
        }
        else if (tn instanceof ProcedureNode || tn instanceof FunctionNode) {
            objId = ((Procedure) tn.getNodeObject()).getId();
            objFullName = ((Procedure) tn.getNodeObject()).getFullName();
            privs = objPrivsMap.get(objFullName);
            if (privs == null) {
                privs = new Privilege[SQLUtil.PRIV_PF.length];
                for (int i = 0; i < privs.length; i++) {
                    privs[i] = new Privilege();
                    privs[i].setPrivName(SQLUtil.PRIV_PF[i]);
                }
                if (actionType == 2) {
                    this.resetObjPrivilegesForModify(privs, objFullName, objId, null);
                }
                objPrivsMap.put(objFullName, privs);
            }
        }
        else if (tn instanceof SequenceNode) {
            objId = ((Sequence) tn.getNodeObject()).getId();
            objFullName = ((Sequence) tn.getNodeObject()).getFullName();
            privs = objPrivsMap.get(objFullName);
            if (privs == null) {
                privs = new Privilege[SQLUtil.PRIV_SEQ.length];
                for (int i = 0; i < privs.length; i++) {
                    privs[i] = new Privilege();
                    privs[i].setPrivName(SQLUtil.PRIV_SEQ[i]);
                }
                if (actionType == 2) {
                    this.resetObjPrivilegesForModify(privs, objFullName, objId, null);
                }
                objPrivsMap.put(objFullName, privs);
            }
        }
        else if (tn instanceof PackageNode || tn instanceof ClassNode) {
            // Packages and classes both hold a Package model and use PRIV_PC.
            objId = ((com.norrolix.manager.model.Package) tn.getNodeObject()).getId();
            objFullName = ((com.norrolix.manager.model.Package) tn.getNodeObject()).getFullName();
            privs = objPrivsMap.get(objFullName);
            if (privs == null) {
                privs = new Privilege[SQLUtil.PRIV_PC.length];
                for (int i = 0; i < privs.length; i++) {
                    privs[i] = new Privilege();
                    privs[i].setPrivName(SQLUtil.PRIV_PC[i]);
                }
                if (actionType == 2) {
                    this.resetObjPrivilegesForModify(privs, objFullName, objId, null);
                }
                objPrivsMap.put(objFullName, privs);
            }
        }
        else if (tn instanceof TypeNode) {
            // Types use the same PRIV_PC list as packages and classes.
            objId = ((Type) tn.getNodeObject()).getId();
            objFullName = ((Type) tn.getNodeObject()).getFullName();
            privs = objPrivsMap.get(objFullName);
            if (privs == null) {
                privs = new Privilege[SQLUtil.PRIV_PC.length];
                for (int i = 0; i < privs.length; i++) {
                    privs[i] = new Privilege();
                    privs[i].setPrivName(SQLUtil.PRIV_PC[i]);
                }
                if (actionType == 2) {
                    this.resetObjPrivilegesForModify(privs, objFullName, objId, null);
                }
                objPrivsMap.put(objFullName, privs);
            }
        }
        else if (tn instanceof DomainNode) {
            objId = ((Domain) tn.getNodeObject()).getId();
            objFullName = ((Domain) tn.getNodeObject()).getFullName();
            privs = objPrivsMap.get(objFullName);
            if (privs == null) {
                privs = new Privilege[SQLUtil.PRIV_DOMAIN.length];
                for (int i = 0; i < privs.length; i++) {
                    privs[i] = new Privilege();
                    privs[i].setPrivName(SQLUtil.PRIV_DOMAIN[i]);
                }
                if (actionType == 2) {
                    this.resetObjPrivilegesForModify(privs, objFullName, objId, null);
                }
                objPrivsMap.put(objFullName, privs);
            }
        }
        // A separate if chain: single-object branches above fall through to the final return,
        // while each folder branch below returns its own array.
        if (tn instanceof TablesNode || tn instanceof ViewsNode) {
            privs = new Privilege[SQLUtil.PRIV_TABLE_VIEW.length];
            for (int i = 0; i < privs.length; i++) {
                privs[i] = new Privilege();
                privs[i].setPrivName(SQLUtil.PRIV_TABLE_VIEW[i]);
            }
            // The folder's node object must be a DatabaseObject to serve as the key.
            objTypePrivsMap.put((DatabaseObject) tn.getNodeObject(), privs);
            return privs;
        }
        else if (tn instanceof ColumnsNode) {
            privs = new Privilege[SQLUtil.PRIV_COLUMN.length];
            for (int i = 0; i < privs.length; i++) {
                privs[i] = new Privilege();
                privs[i].setPrivName(SQLUtil.PRIV_COLUMN[i]);
            }
            objTypePrivsMap.put((DatabaseObject) tn.getNodeObject(), privs);
            return privs;
        }
        else if (tn instanceof ProceduresNode || tn instanceof FunctionsNode) {
            privs = new Privilege[SQLUtil.PRIV_PF.length];
            for (int i = 0; i < privs.length; i++) {
                privs[i] = new Privilege();
                privs[i].setPrivName(SQLUtil.PRIV_PF[i]);
            }
            objTypePrivsMap.put((DatabaseObject) tn.getNodeObject(), privs);
            return privs;
        }
        else if (tn instanceof SequencesNode) {
            privs = new Privilege[SQLUtil.PRIV_SEQ.length];
            for (int i = 0; i < privs.length; i++) {
                privs[i] = new Privilege();
                privs[i].setPrivName(SQLUtil.PRIV_SEQ[i]);
            }
            objTypePrivsMap.put((DatabaseObject) tn.getNodeObject(), privs);
            return privs;
        }
        else if (tn instanceof PackagesNode || tn instanceof ClassesNode || tn instanceof TypesNode) {
            privs = new Privilege[SQLUtil.PRIV_PC.length];
            for (int i = 0; i < privs.length; i++) {
                privs[i] = new Privilege();
                privs[i].setPrivName(SQLUtil.PRIV_PC[i]);
            }
            objTypePrivsMap.put((DatabaseObject) tn.getNodeObject(), privs);
            return privs;
        }
        else if (tn instanceof DomainsNode) {
            privs = new Privilege[SQLUtil.PRIV_DOMAIN.length];
            for (int i = 0; i < privs.length; i++) {
                privs[i] = new Privilege();
                privs[i].setPrivName(SQLUtil.PRIV_DOMAIN[i]);
            }
            objTypePrivsMap.put((DatabaseObject) tn.getNodeObject(), privs);
            return privs;
        }
        return privs;
    }

    /**
     * Type folders are included here, matching the folder nodes that getObjPrivileges handles.
     */
    private boolean isObjNodes(ITreeNode tn) {
        if (tn instanceof TablesNode || tn instanceof ViewsNode || tn instanceof ColumnsNode || tn instanceof ProceduresNode || tn instanceof FunctionsNode || tn instanceof SequencesNode
                || tn instanceof PackagesNode || tn instanceof ClassesNode || tn instanceof TypesNode || tn instanceof DomainsNode) {
            return true;
        }
        return false;
    }

    /**
     * Marks each row whose name matches, ignoring case, a privilege the role already holds and
     * copies that grant's grant-option flag, then stores the held grants under objFullName in
     * orgObjPrivsMap. Example: rows A, B, C with the role holding b with grant option leaves only
     * B marked, with canGrant true.
     */
    private void resetObjPrivilegesForModify(Privilege[] privs, String objFullName, String objId, String colId) {
        // Objects that are not columns pass "-1" as the column id.
        List<Privilege> orgObjPrivsList = this.getOrgObjPrivilegesSelf(objId, colId != null ? colId : "-1");
        for (int i = 0; i < privs.length; i++) {
            for (Privilege priv : orgObjPrivsList) {
                if (StringUtil.equalsIgnoreCase(privs[i].getPrivName(), priv.getPrivName())) {
                    privs[i].setBeGrant(true);
                    privs[i].setCanGrant(priv.isCanGrant());
                    // The first matching held privilege decides the row's flags.
                    break;
                }
            }
        }
        orgObjPrivsMap.put(objFullName, this.convert(orgObjPrivsList.toArray()));
    }

    protected List<Privilege> getOrgObjPrivilegesSelf(String objId, String colId) {
        // Makes this dialog's session current before the DAO call, as every init method here also
        // does.
        SessionContext.setCurrentSession(session);
        List<Privilege> orgObjPrivsList = roleDao.getObjPrivileges(role, null, objId, colId);
        return orgObjPrivsList;
    }

    @Override
    protected void initDialog() {
        // initDialogSelf fills the viewers that addPages created.
        super.initDialog();
        this.initDialogSelf();
    }

    protected void initDialogSelf() {
        this.initGeneralPage();
        this.initSysPrivPage();
        this.initObjPrivPage();
    }

    protected void initGeneralPage() {
        Privilege[] models;
        SessionContext.setCurrentSession(session);
        // Roles are listed for curUser's user type; if there are none the method returns early, so
        // even in modify mode the name field is never filled.
        List<Role> roles = roleDao.getRoles(curUser.getUserType());

        if (roles == null || roles.size() == 0)
            return;

        // Create: one unmarked row per role.
        if (actionType == 1) {
            models = new Privilege[roles.size()];
            for (int i = 0; i < models.length; i++) {
                models[i] = new Privilege();
                models[i].setRoleName(roles.get(i).getName());
                models[i].setId(roles.get(i).getId());
            }
        }
        else {
            roleNameTv.getControl().setText(role.getName());
            roleNameTv.getControl().setEditable(false);
            orgRolePrivs = roleDao.getRolePrivileges(role, null);
            // Modify: the edited role itself is skipped, so the array is one shorter than the
            // list, e.g. five roles including this one give four rows; rows whose id matches an
            // entry of orgRolePrivs are marked granted.
            models = new Privilege[roles.size() - 1];
            int i = 0;
            for (Role rol : roles) {
                String roleName = rol.getName();
                if (StringUtil.equals(roleName, role.getName())) {
                    continue;
                }
                models[i] = new Privilege();
                models[i].setRoleName(roleName);
                models[i].setId(rol.getId());
                for (Privilege priv : orgRolePrivs) {
                    if (StringUtil.equals(models[i].getId(), priv.getId())) {
                        models[i].setBeGrant(true);
                        models[i].setCanGrant(priv.isCanGrant());
                    }
                }
                // i advances only for rows actually filled.
                i++;
            }
        }
        roleTableViewer.addElements(models);
    }

    protected void initSysPrivPage() {
        Privilege[] models;
        SessionContext.setCurrentSession(session);
        List<Privilege> sysPrivs = userDao.getAllSysPrivileges(curUser);

        // With no system privileges the page gets no rows at all, not even the ALL row.
        if (sysPrivs == null || sysPrivs.size() == 0)
            return;

        // Row 0 is a synthetic ALL entry, so real privileges sit one index later: ten privileges
        // give eleven rows, and models[3] comes from sysPrivs.get(2).
        models = new Privilege[sysPrivs.size() + 1];
        models[0] = new Privilege();
        models[0].setPrivName("ALL");

        if (actionType == 1) {
            for (int i = 1; i < models.length; i++) {
                models[i] = new Privilege();
                models[i].setPrivName(sysPrivs.get(i - 1).getPrivName());
                models[i].setId(sysPrivs.get(i - 1).getId());
            }
        }
        else {
            // Held privileges are matched by id and marked with their grant-option flag.
            orgSysPrivs = this.getOrgSysPrivilegesSelf();
            for (int i = 1; i < models.length; i++) {
                models[i] = new Privilege();
                models[i].setPrivName(sysPrivs.get(i - 1).getPrivName());
                models[i].setId(sysPrivs.get(i - 1).getId());
                for (Privilege priv : orgSysPrivs) {
                    if (StringUtil.equals(models[i].getId(), priv.getId())) {
                        models[i].setBeGrant(true);
                        models[i].setCanGrant(priv.isCanGrant());
                    }
                }
            }
        }
        sysTableViewer.addElements(models);
    }

    protected List<Privilege> getOrgSysPrivilegesSelf() {
        SessionContext.setCurrentSession(session);
        return roleDao.getSysPrivileges(role, null);
    }

    /**
     * Object rows are not preloaded; getObjPrivileges builds them on tree selection.
     */
    protected void initObjPrivPage() {}

    private void initMemberPage() {}

    @Override
    protected void okPressed() {
        // The dialog stays open when validation or the database call fails.
        if (!okPressedSelf()) {
            return;
        }
        super.okPressed();
    }

    protected boolean okPressedSelf() {
        if (!checkField(true)) {
            return false;
        }

        // doService returns the failure, null meaning success; the error message depends on create
        // versus modify.
        Throwable t = doService();
        if (t != null) {
            if (actionType == 1) {
                ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.role_dialog.error_create_fail"), t);
            }
            else {
                ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.role_dialog.error_modify_fail"), t);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void service() {
        beforeService();
        if (actionType == 1) {
            // The quoting flag follows the preference as it stands at submit time.
            tempRole.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
            // Create passes only objects with at least one granted row, via filtObjPrivileges,
            // plus the folder rows, then resets tempRole from the returned role.
            Role role = roleDao.createRole(tempRole, this.convert(rolePrivileges), this.convert(sysPrivileges),
                        this.filtObjPrivileges(), objTypePrivsMap);
            tempRole.reset(role);
        }
        else {
            // Modify passes each edited set beside its original, plus the full objPrivsMap,
            // orgObjPrivsMap, the cascade flag and the folder rows.
            roleDao.modifyRole(tempRole, this.convert(rolePrivileges), this.convert(orgRolePrivs), this
                        .convert(sysPrivileges), this.convert(orgSysPrivs), objPrivsMap, orgObjPrivsMap, cascade,
                    objTypePrivsMap);
        }
    }

    @Override
    protected String buildDDL() {
        // With check false an empty name never blocks the preview, but the fields are still
        // refreshed from the tables.
        checkField(false);
        List<String> sqls;
        if (actionType == 1) {
            tempRole.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
            sqls = roleDao.buildRoleCreateDDL(tempRole, this.convert(rolePrivileges), this.convert(sysPrivileges),
                    this.filtObjPrivileges(), objTypePrivsMap);
        }
        else {
            sqls = roleDao.buildRoleModifyDDL(tempRole, this.convert(rolePrivileges), this.convert(orgRolePrivs), this
                    .convert(sysPrivileges), this.convert(orgSysPrivs), objPrivsMap, orgObjPrivsMap, cascade,
                    objTypePrivsMap);
        }
        StringBuilder sqlStr = new StringBuilder();
        // Each statement is followed by two line separators, leaving a blank line between
        // statements.
        for (String sql : sqls) {
            sqlStr.append(sql + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
        }
        return sqlStr.toString();
    }

    /**
     * Validates the name only on create and only when check is true; it then copies name and user
     * type into tempRole, snapshots the role and system table rows, and in modify mode reads the
     * revoke mode.
     */
    private boolean checkField(boolean check) {
        if (actionType == 1) {
            // The name is trimmed, so a whitespace-only name counts as empty.
            String roleName = StringUtil.trimToEmpty(roleNameTv.getControl().getText());
            if (check && StringUtil.isEmpty(roleName)) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.role_dialog.check_rolename_empty"));
                roleNameTv.getControl().setFocus();
                // Switches to the general page, where the name field lives.
                this.selectPage(0);
                return false;
            }
            tempRole.setName(roleName);
            tempRole.setUserType(curUser.getUserType());
        }
        // A null viewer leaves its field null, which convert later turns into an empty array.
        rolePrivileges = roleTableViewer != null ? roleTableViewer.getElements() : null;
        sysPrivileges = sysTableViewer != null ? sysTableViewer.getElements() : null;
        if (actionType == 2) {
            // revokeActionCombo is created only outside create mode; index 0 means cascade.
            cascade = revokeActionCombo.getSelectionIndex() == 0 ? true : false;
        }
        return true;
    }

    /**
     * Casts each element to Privilege; null or empty input gives an empty array, so callers get an
     * empty array rather than null.
     */
    protected Privilege[] convert(Object[] objs) {
        if (objs == null || objs.length == 0)
            return new Privilege[0];

        Privilege[] privs = new Privilege[objs.length];
        for (int i = 0; i < privs.length; i++) {
            privs[i] = (Privilege) objs[i];
        }

        return privs;
    }

    /**
     * Same contract for lists: null or empty gives an empty array.
     */
    protected Privilege[] convert(List<Privilege> privsList) {
        if (privsList == null || privsList.size() == 0)
            return new Privilege[0];

        Privilege[] privs = new Privilege[privsList.size()];
        for (int i = 0; i < privs.length; i++) {
            privs[i] = privsList.get(i);
        }

        return privs;
    }

    /**
     * Keeps only objects with at least one row marked granted. Example: with no row marked, the
     * scan ends at i equal to the length and the entry is dropped; a mark at index 1 stops it at 1
     * and the entry is kept.
     */
    protected HashMap<String, Privilege[]> filtObjPrivileges() {
        HashMap<String, Privilege[]> privsMap = new HashMap<String, Privilege[]>();
        Set<String> nodeNames = objPrivsMap.keySet();
        for (String nodeName : nodeNames) {
            Privilege[] privs = objPrivsMap.get(nodeName);
            int i;
            // Empty loop body: it only advances i to the first granted row.
            for (i = 0; i < privs.length && !privs[i].isBeGrant(); i++)
                ;
            if (i != privs.length) {
                privsMap.put(nodeName, privs);
            }
        }
        return privsMap;
    }

}
