/*
 * Property dialog for a tool package, a subclass of BasePropertyDialog. It shows two property
 * rows, the package name and whether it is enabled, with no DDL page. The title gets the package's
 * full name, and the image is the tool-package icon.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ToolPackage;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

/**
 * 工具包的属性对话框。
 */
public class ToolPackagePropertyDialog extends BasePropertyDialog {
    /**
     * Set once in the constructor and returned as this dialog's database object.
     */
    private ToolPackage toolPackage;

    @Override
    public DatabaseObject getDatabaseObject() {
        return toolPackage;
    }

    public ToolPackagePropertyDialog(ToolPackage toolPackage) {
        this.toolPackage = toolPackage;
    }

    @Override
    protected String getTitle() {
        // The full name is passed as the message argument to fill the localized title.
        return Messages.getMessage(
                "manager.dialog.tool_package_property_dialog.title", new Object[]{toolPackage.getFullName()});
    }

    @Override
    protected Image getImage() {
        return ImageFactory.getImage(Images.TOOL_PACKAGE);
    }

    @Override
    protected boolean showDDLPage() {
        // Always false, so no DDL page is shown for a tool package.
        return false;
    }

    @Override
    protected SQLRow[] getProperty() {
        // Two rows of three cells each: localized property label, value, localized description.
        SQLRow[] rows = new SQLRow[2];

        rows[0] = new SQLRow(3);
        rows[0].setValue(0, Messages
                .getMessage("manager.dialog.tool_package_property_dialog.property_pkname_name"));
        rows[0].setValue(1, toolPackage.getName());
        rows[0].setValue(2, Messages
                .getMessage("manager.dialog.tool_package_property_dialog.property_pkname_desc"));

        rows[1] = new SQLRow(3);
        rows[1].setValue(0, Messages
                .getMessage("manager.dialog.tool_package_property_dialog.property_isenable_name"));
        // Shows strYN[0] when the package is enabled and strYN[1] otherwise.
        rows[1].setValue(1, toolPackage.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
        rows[1].setValue(2, Messages
                .getMessage("manager.dialog.tool_package_property_dialog.property_isenable_desc"));

        return rows;
    }
}
