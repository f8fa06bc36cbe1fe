/*
 * Shows a read-only property sheet for a database package or class object. The object is either
 * looked up by id through the package DAO or passed in directly. In both cases `init` stores it,
 * fetches its DDL text and picks the localized type word used in the title and row labels. The
 * base dialog then pulls the title, icon, DDL and property rows through the overridden getters.
 * Classes get one extra row saying whether they are Java classes.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * 程序包属性对话框
 */
public class PackagePropertyDialog extends BasePropertyDialog {

    /**
     * Set only by `init`; when the id lookup in the first constructor returns no rows, this and
     * the two strings below keep their initial null values.
     */
    private com.norrolix.manager.model.Package pkg;
    private String ddl = null;
    private String typeName = null;
    /**
     * Field initializers run before any constructor body, so this DAO is already available when a
     * constructor calls `init`.
     */
    private IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
    /**
     * Decides whether `getProperty` adds the seventh, Java-class row.
     */
    private boolean isClass;

    @Override
    public DatabaseObject getDatabaseObject() {
        return pkg;
    }

    public PackagePropertyDialog(String pkgId, boolean isClass) {
        this.isClass = isClass;
        IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);
        // The id is the only lookup criterion given besides the class flag; only the first
        // returned object is used.
        List<com.norrolix.manager.model.Package> pkgList = pkgDao.getPackages(null, false, false, pkgId, false, false, 0L, 0L, isClass, null, false);
        if (pkgList != null && pkgList.size() > 0) {
            this.init(pkgList.get(0));
        }
    }

    public PackagePropertyDialog(com.norrolix.manager.model.Package pkg) {
        this.init(pkg);
        // Derived from the runtime type, so a Class instance passed here always gets the
        // Java-class row.
        this.isClass = (pkg instanceof com.norrolix.manager.model.Class);
    }

    private void init(com.norrolix.manager.model.Package pkg) {
        this.pkg = pkg;
        // The DDL is fetched once here and cached; `getDDL` returns this cached text without
        // querying again.
        this.ddl = packageDao.getDDL(pkg);
        // Class instances are checked first because the object is a class when it is an instance
        // of the Class model type; every other object is labeled as a package.
        typeName = pkg instanceof com.norrolix.manager.model.Class ? Messages.getMessage("manager.dialog.package_property_dialog.class") : Messages.getMessage("manager.dialog.package_property_dialog.package");
    }

    @Override
    protected String getTitle() {
        // The title is filled from two parameters: the localized type word and the object's full
        // name.
        return Messages.getMessage("manager.dialog.package_property_dialog.property", new Object[] { typeName, pkg.getFullName() });
    }

    @Override
    protected Image getImage() {
        // The icon is chosen in three ways: Java classes get the Java class icon, other classes
        // get the class icon, and all remaining objects get the package icon.
        return ImageFactory.getImage(pkg instanceof com.norrolix.manager.model.Class ? (((com.norrolix.manager.model.Class) pkg).isJavaClass() ? Images.CLASS_JAVA : Images.CLASS) : Images.PACKAGE);
    }

    @Override
    protected String getDDL() {
        return ddl;
    }

    @Override
    protected SQLRow[] getProperty() {
        // Each row has three cells: label, value and description. A package gets 6 rows and a
        // class gets 7, with the extra row at index 6.
        SQLRow[] rows = new SQLRow[6 + (isClass ? 1 : 0)];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new SQLRow(3);
        // 模式
        rows[0].setValue(0, Messages.getMessage("manager.dialog.package_property_dialog.schema"));
        rows[0].setValue(1, pkg.getSchema().getName());
        rows[0].setValue(2, Messages.getMessage("manager.dialog.package_property_dialog.the_schema", new Object[] { typeName }));
        // 名字
        rows[1].setValue(0, Messages.getMessage("manager.dialog.package_property_dialog.name", new Object[] { typeName }));
        rows[1].setValue(1, pkg.getName());
        rows[1].setValue(2, Messages.getMessage("manager.dialog.package_property_dialog.the_name", new Object[] { typeName }));
        // 是否加密
        rows[2].setValue(0, Messages.getMessage("manager.dialog.package_property_dialog.is_encrypt", new Object[] { typeName }));
        // Yes/no cells use the first `strYN` entry for true and the second for false; rows 3, 5
        // and 6 follow the same rule.
        rows[2].setValue(1, pkg.isEncrypt() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
        rows[2].setValue(2, Messages.getMessage("manager.dialog.package_property_dialog.is_encrypt_desc", new Object[] { typeName }));
        // 是包头定义和包体定义都加密
        rows[3].setValue(0, Messages.getMessage("manager.dialog.package_property_dialog.is_encrypt_body", new Object[] { typeName }));
        rows[3].setValue(1, pkg.isEncryptBody() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
        rows[3].setValue(2, Messages.getMessage("manager.dialog.package_property_dialog.is_encrypt_body_desc", new Object[] { typeName }));
        // 执行者权限
        rows[4].setValue(0, Messages.getMessage("manager.dialog.procedure_property_dialog.property_auth_name"));
        // Only the current-user constant maps to the current-user text; any other option value is
        // shown as definer.
        rows[4].setValue(1, pkg.getAuthIDOption() == com.norrolix.manager.model.Package.AUTHID_OPTION_CURRENT_USER ? Messages.getMessage("manager.dialog.type_dialog.combo_authid_current_user") : Messages.getMessage("manager.dialog.type_dialog.combo_authid_definer"));
        rows[4].setValue(2, Messages.getMessage("manager.dialog.procedure_property_dialog.property_auth_desc"));
        // 是否可以编译
        rows[5].setValue(0, Messages.getMessage("manager.dialog.package_property_dialog.property_cancompile_name"));
        rows[5].setValue(1, pkg.isValid() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
        rows[5].setValue(2, Messages.getMessage("manager.dialog.package_property_dialog.property_cancompile_desc"));

        if (isClass) {
            rows[6].setValue(0, Messages.getMessage("manager.dialog.package_property_dialog.property_is_java_class"));
            // The cast is guarded by `isClass`, which both constructors derive from a Class lookup
            // or instance check.
            rows[6].setValue(1, ((com.norrolix.manager.model.Class) pkg).isJavaClass() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
            rows[6].setValue(2, Messages.getMessage("manager.dialog.package_property_dialog.property_is_java_desc"));
        }

        return rows;
    }

}
