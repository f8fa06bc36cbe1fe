/*
 * Action bar contributor for the database object editor that declares no global action keys.
 */
package com.norrolix.manager.editor_dialog;

import com.norrolix.tool.part.ActionBarContributor;

public class DatabaseObjectEditorActionContributor extends ActionBarContributor {

    protected void declareGlobalActionKeys() {

    }

}
