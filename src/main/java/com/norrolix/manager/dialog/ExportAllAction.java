/*
 * Export action on a table viewer that behaves like TableExportAction but has no icon and shows
 * the localized "export all" label.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.action.TableExportAction;

/**
 * 全部导出.
 */
class ExportAllAction extends TableExportAction {
    public ExportAllAction(CommonTableViewer tv, boolean canExportSql) {
        super(tv, canExportSql);
        this.setImageDescriptor(null);
        this.setText(Messages.getMessage("manager.dialog.object_search_dialog.export_all"));
    }
}
