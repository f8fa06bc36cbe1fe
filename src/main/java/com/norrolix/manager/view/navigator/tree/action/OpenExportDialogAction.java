/*
 * Tree-node action that exports a table's data. It passes the table's schema and name to the
 * tool-level export routine, which does the actual work.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.tool.resource.image.Images;

public class OpenExportDialogAction extends TreeNodeAction {
    public OpenExportDialogAction(TableNode tableNode) {
        // The one-argument form uses the localized export label and delegates to the named
        // constructor, which also sets the export icon.
        this(Messages.getMessage("tool.export.action.tablenode"), tableNode);
    }

    public OpenExportDialogAction(String name, TableNode tableNode) {
        super(name, tableNode);
        this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT_DATA));
    }

    @Override
    protected void doRun() throws Exception {
        // The cast relies on the node being a TableNode whose node object is a Table, as both
        // constructors require.
        Table table = (Table)treeNode.getNodeObject();
        com.norrolix.tool.action.OpenExportDialogAction.exportTable(table.getSchemaName(), table.getName());
    }

}
