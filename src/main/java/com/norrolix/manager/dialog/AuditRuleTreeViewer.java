/*
 * Audit rule tree viewer built on CommonTreeViewer whose only change is that it shows no popup
 * menu.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.tree.CommonTreeViewer;

import org.eclipse.swt.widgets.Composite;

class AuditRuleTreeViewer extends CommonTreeViewer {

    public AuditRuleTreeViewer(Composite parent, int style) {
        super(parent, style);
    }

    protected boolean showPopupMenu() {
        return false;
    }

}
