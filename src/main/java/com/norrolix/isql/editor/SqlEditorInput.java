/*
 * Describes what a SQL editor edits: a real file or, when none is given, a temporary input with a
 * generated numbered name that no open editor uses. The path fixed in the constructor drives
 * equality, hashing and the editor icon. The snapshot path places a copy under the workspace root
 * in a folder per OS user. Once an editor is attached with setEditor, title and tooltip gain its
 * session's name, and the tooltip also host and port.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

public class SqlEditorInput implements IPathEditorInput {

	/**
	 * Shared by all instances, so generated names keep counting up across editors.
	 */
	private static int COUNTER = 1;

	private SqlEditor editor;
	private File file;
	private IPath path;
	private boolean temp;
//	用来在默认的情况下，对于不打开任何文件的 isql 默认命名空闲并顺序的变量
	private int index = 1;

	private String snapshotFilePath;
	
	private boolean saving = false;
	
	private static final String SNAPSHOT_NAME_SUFFIX = ".snapshot";
	
	/**
	 * A null file makes the input temporary.
	 */
	public SqlEditorInput(File file) {
		this(file, file == null);
	}
	
	public SqlEditorInput(File file, boolean temp) {
		super();
		
		// the editor input should not contain a null file.
		if (file == null) {
			index = COUNTER;
			COUNTER++;
			
			String editorName = Messages.getMessage("isql.editor.sql_editor_input.default_name", new Object[] { index });

			// Skips numbers whose name an open editor already has; with COUNTER at 1 and an editor
			// already showing name 1, index 1 is rejected, 2 is taken and COUNTER ends at 3.
			while (existEditor(editorName)) {
				index = COUNTER;
				COUNTER++;
				
				editorName = Messages.getMessage("isql.editor.sql_editor_input.default_name", new Object[] { index });
			}
			
			// The generated name becomes a relative File, so the path below resolves it against
			// the working directory.
			file = new File(editorName); //$NON-NLS-1$
		}
		
		this.temp = temp;
		this.file = file;
		this.path = new Path(file.getAbsolutePath());
		
		// For file a.sql and OS user u this is <workspace root>/u/a.sql.snapshot.
		snapshotFilePath = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), SystemUtil.getCurrentOSUserName() + SystemUtil.getFileSeparator() + getSnapshotName(file.getName())).getAbsolutePath();
	}

	/**
	 * Appends the suffix only once: a.sql gives a.sql.snapshot, while a.sql.snapshot is returned
	 * as is.
	 */
	public final String getSnapshotName(String fileName) {
		if (!fileName.endsWith(SNAPSHOT_NAME_SUFFIX)) {
			return fileName + SNAPSHOT_NAME_SUFFIX;
		}

		return fileName;
	}
	
	public void setEditor(SqlEditor editor) {
		this.editor = editor;
	}
	
	public void setTemp(boolean temp) {
		this.temp = temp;
	}
	
	public boolean isTemp() {
		return temp;
	}

	private boolean existEditor(String editorName) {
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		
		if ((refs == null) || (refs.length <= 0)) {
			return false;
		}

		for (IEditorReference ref : refs) {
			if (editorName.equals(ref.getName())) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean exists() {
		// A temporary input counts as existing only while the workbench preference 'saving' is
		// true.
		if (temp && !PlatformUI.getPreferenceStore().getBoolean("saving")) {
			return false;
		}
		
		return true;
	}
	
	public ImageDescriptor getImageDescriptor() {
		return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(path.toString());
	}
	
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public String getName() {
		return file.getName();
	}
	
	public String getTitle() {
		String name = getName();
		
		Session session = (editor != null) ? editor.getSession() : null;
		if (session != null) {
			name += " - " + session.getName();
		}
		
		return name;
	}
	
	public String getToolTipText() {
		String tooltip = ""; //$NON-NLS-1$
		if (temp) {
			tooltip = getName();
		} else {
			try {
				tooltip = file.getCanonicalPath();
			} catch (IOException e) {
				tooltip = file.getAbsolutePath();
			}
		}

		Session session = (editor != null) ? editor.getSession() : null;
		if (session == null) {
			return tooltip;
		} else {
			tooltip += " - " + session.getName();
		}
		
		// With Globals.BMJ set the user name is left out: (host:port) instead of (host:port/user).
		tooltip += Globals.BMJ ? String.format("(%s:%s)", session.getHost(), session.getPort()) : String.format("(%s:%s/%s)", session.getHost(), session.getPort(), session.getUserName()); //$NON-NLS-1$ //$NON-NLS-2$
		return tooltip;
	}
	
	public IPersistableElement getPersistable() {
		return null;
	}

	public Object getAdapter(Class adapter) {
		// File requests are answered directly; anything else goes to the platform adapter manager.
		if (adapter == File.class) {
			return file;
		}

		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public IPath getPath() {
		return path;
	}

	/**
	 * Hash and equality use only path, which is set in the constructor, so setFile does not change
	 * them.
	 */
	public int hashCode() {
		return path.hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof SqlEditorInput))
			return false;

		SqlEditorInput other = (SqlEditorInput)obj;
		return path.equals(other.path);
	}

	public String getSnapshotFilePath() {
		return snapshotFilePath;
	}

	public void setSnapshotFilePath(String snapshotFilePath) {
		this.snapshotFilePath = snapshotFilePath;
	}

	/**
	 * @return Returns the saving.
	 */
	public boolean isSaving() {
		return saving;
	}

	/**
	 * @param saving The saving to set.
	 */
	public void setSaving(boolean saving) {
		this.saving = saving;
	}
}
