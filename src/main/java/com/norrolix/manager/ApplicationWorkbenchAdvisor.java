package com.norrolix.manager;

import com.norrolix.common.log.LogFactory;
import com.norrolix.isql.saveDirtyEditor.SaveDirtyUtils;
import com.norrolix.manager.editor.HomeEditor;
import com.norrolix.manager.editor.HomeEditorInput;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Opens the main window on the program's perspective.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	/** The bundle id: its plugin.xml declares the preference initializers. */
	public static final String BUNDLE_ID = "com.norrolix.manager";

	/** The id the workbench gives a restored editor tab that has no input to restore it from. */
	private static final String EMPTY_EDITOR_ID = "org.eclipse.ui.internal.emptyEditorTab";

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// The platform runs a bundle's preference initializers when that bundle's default settings are
		// first read. The isql and manager initializers fill the text editors' store, which the program
		// reads instead, so this bundle's defaults are read here, before any view or editor asks.
		DefaultScope.INSTANCE.getNode(BUNDLE_ID);
	}

	/**
	 * Closes the editor tabs the workbench kept without an input to restore them from (the program's editors
	 * keep none; the workbench's periodic save still lists them), reopens the SQL editors whose unsaved text
	 * was kept as snapshots, then opens the home page when the manager preference "show home editor" is on.
	 */
	@Override
	public void postStartup() {
		IWorkbenchPage page = WorkbenchManager.getActivePage();
		// With no active page the cleanup is skipped, but snapshots and the home page are still
		// handled.
		if (page != null) {
			List<IEditorReference> inputless = new ArrayList<IEditorReference>();
			for (IEditorReference reference : page.getEditorReferences()) {
				if (EMPTY_EDITOR_ID.equals(reference.getId())) {
					inputless.add(reference);
				}
			}
			// false closes the tabs without any prompt to save.
			page.closeEditors(inputless.toArray(new IEditorReference[0]), false);
		}
		// Runs before the home page is opened, so the home editor, opened as active, ends up in
		// front.
		SaveDirtyUtils.restoreSqlEditor();
		if (ManagerPreference.isShowHomeEditor()) {
			try {
				WorkbenchManager.openEditor(new HomeEditorInput(), HomeEditor.ID, true);
			} catch (PartInitException e) {
				// A home page that fails to open is only logged, and startup goes on.
				LogFactory.getLog(ApplicationWorkbenchAdvisor.class).error(e);
			}
		}
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}
}
