/*
 * Tree-node action that imports data into a table. It hands the table's schema and name to the
 * tool-level import routine.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.tool.resource.image.Images;

public class OpenImportDialogAction extends TreeNodeAction {

    public OpenImportDialogAction(TableNode tableNode) {
        // "(&F)..." is appended to the localized title. In JFace labels the ampersand marks F as
        // the keyboard mnemonic, and the ellipsis signals that a dialog follows.
        this(Messages.getMessage("tool.import.action.title") + "(&F)...", tableNode);
    }

    public OpenImportDialogAction(String name, TableNode tableNode) {
        super(name, tableNode);
        this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.IMPORT_DATA));
    }

    @Override
    protected void doRun() throws Exception {
        // The node object is cast to Table, which the TableNode-only constructors guarantee. Only
        // schema and table name cross to the import code.
        Table table = (Table)treeNode.getNodeObject();
        com.norrolix.tool.action.OpenImportDialogAction.importTable(table.getSchemaName(), table.getName());
    }
}
