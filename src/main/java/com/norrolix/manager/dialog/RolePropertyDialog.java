/*
 * Shows the read-only properties of an existing role on several pages: a general page, a page of
 * the role's grants, a page of the users holding the role and, optionally, a DDL page. All grant
 * data is fetched once in the constructor. From it the constructor assembles roleDDL for the DDL
 * page and privDDL for the export menu of the grants page. The general page's rows come from
 * getProperty, and the user page queries the role DAO again when it is built.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Grant;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.Role;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 角色属性对话框
 */
public class RolePropertyDialog extends BasePropertyDialog {
    /** 角色 */
    private Role role;

    /** 角色DDL */
    private String roleDDL;

    /** 数据访问对象 */
    private IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);

    /** 授权列表 */
    private List<Grant> grantList;

    /** 授权DDL */
    private String privDDL = "";

    @Override
    public DatabaseObject getDatabaseObject() {
        return role;
    }

    /**
     * 构造函数
     * 
     * @param role
     *            角色
     */
    public RolePropertyDialog(Role role) {
        this.role = role;
        // Example: full name R with privilege statements s1 and s2 gives roleDDL "create role R;"
        // + two separators + s1 + two separators + s2, and privDDL s1 + separator + s2 +
        // separator; the loop variable shadows the field, hence this.privDDL.
        roleDDL = new StringBuilder("create role ").append(role.getFullName()).append(";").toString();
        grantList = roleDao.getGrants(role, null, 0);
        List<String> privDDLList = roleDao.getPrivilegeDDL(role.getFullName(), grantList);
        for (String privDDL : privDDLList) {
            roleDDL += StringUtil.LINE_SEPARATOR;
            roleDDL += StringUtil.LINE_SEPARATOR;
            roleDDL += privDDL;
            this.privDDL += privDDL;
            this.privDDL += StringUtil.LINE_SEPARATOR;
        }
    }

    @Override
    protected String getTitle() {
        // The role's full name is passed as the message argument of the title.
        return Messages.getMessage("manager.dialog.role_property_dialog.title", new Object[] { role.getFullName() });
    }

    @Override
    protected Image getImage() {
        return ImageFactory.getImage(Images.ROLE);
    }

    @Override
    protected void addPages() {
        addGeneralPage();
        addPrivilegePage();
        addObjectPage();
        if (showDDLPage()) {
            addDDLPage();
        }
    }

    /**
     * 显示授权页
     */
    private void addPrivilegePage() {
        Composite comp = newPage(Messages.getMessage("manager.dialog.role_property_dialog.page_privilege"));
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.numColumns = 1;
        gl.makeColumnsEqualWidth = false;

        final PrivInfoTableViewer privTv = new PrivInfoTableViewer(comp);

        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        privTv.getTable().setLayoutData(gd);

        MenuManager menuManager = new MenuManager("privInfoTableMenu");
        privTv.getTable().setMenu(menuManager.createContextMenu(privTv.getTable()));
        // The menu is rebuilt each time it opens, so its entries follow the table's current
        // element count: an empty table shows no entries, otherwise one export action built from
        // the table viewer and one built from privDDL.
        menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                menuManager.removeAll();
                int n = privTv.getElementCount();
                if (n > 0) {
                    ExportToFileAction exportToSqlAction = new ExportToFileAction(getShell(), privDDL);
                    ExportToFileAction exportToExcelAction = new ExportToFileAction(getShell(), privTv);
                    menuManager.add(exportToExcelAction);
                    menuManager.add(exportToSqlAction);
                }
            }
        });

        // Fills the grants table from the list fetched in the constructor, not from a new query.
        privTv.setElements(grantList.toArray());
    }

    /**
     * 显示对象页
     */
    private void addObjectPage() {
        Composite comp = newPage(Messages.getMessage("manager.dialog.role_property_dialog.page_user"));
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.numColumns = 1;
        gl.makeColumnsEqualWidth = false;

        UserTableViewer userTv = new UserTableViewer(comp);

        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        userTv.getTable().setLayoutData(gd);

        // Each String[] row becomes one table element; toArray with a String[0][] argument yields
        // the String[][] the viewer is given.
        List<String[]> urGrantList = roleDao.getObjects(role);

        userTv.setElements(urGrantList.toArray(new String[0][]));
    }

    @Override
    protected String getDDL() {
        return roleDDL;
    }

    @Override
    protected SQLRow[] getProperty() {
        SQLRow[] rows = new SQLRow[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new SQLRow(3);
        }

        rows[0].setValue(0, Messages.getMessage("manager.dialog.role_property_dialog.property_role_name"));
        rows[0].setValue(1, role.getName());
        rows[0].setValue(2, Messages.getMessage("manager.dialog.role_property_dialog.property_role_desc"));

        rows[1].setValue(0, Messages.getMessage("manager.dialog.role_property_dialog.property_type_name"));
        rows[1].setValue(1, Property.getUserTypeName(role.getUserType()));
        rows[1].setValue(2, Messages.getMessage("manager.dialog.role_property_dialog.property_type_desc"));

        rows[2].setValue(0, Messages.getMessage("manager.dialog.role_property_dialog.property_role_isenable_name"));
        rows[2].setValue(1, StringUtil.strYN[((role.isEnable()) ? 0 : 1)]);
        rows[2].setValue(2, Messages.getMessage("manager.dialog.role_property_dialog.property_role_isenable_desc"));
        return rows;
    }
}
