package com.norrolix.manager;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The main window: Database navigator, Script manager and the Outline of the active SQL editor on the left, the editor area,
 * the SQL log and the Function view below.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "com.norrolix.manager.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		// Ratio 0.25 gives the left folder a quarter of the width beside the editor area.
		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea);
		left.addView("com.norrolix.manager.view.navigator.DatabaseNavigator");
		left.addView("com.norrolix.isql.view.navigator.SqlNavigator");
		left.addView(IPageLayout.ID_OUTLINE);
		// Ratio 0.75 keeps three quarters of the height for the editor area, so the bottom folder
		// gets the lower quarter.
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.75f, editorArea);
		bottom.addView("com.norrolix.isql.view.log.SqlLogView");
		bottom.addView("com.norrolix.isql.view.function.FunctionView");
	}
}
