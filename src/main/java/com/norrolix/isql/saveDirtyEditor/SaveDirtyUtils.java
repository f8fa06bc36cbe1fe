/*
 * Keeps an XML registry, in the workspace root, of SQL editors with unsaved changes, so those
 * editors can be reopened from their snapshot files. saveDirtyEditor writes or replaces one
 * dirtyEditor entry under root/dirtyEditors and tags it with the current OS user.
 * removeDirtyEditor deletes that entry, while restoreSqlEditor and getSnapshotContent read entries
 * back through getDirtyProperties. Every lookup skips entries whose creator is set to another OS
 * user, so users sharing a workspace do not see each other's editors. The snapshot text itself is
 * written by SaveSnapshotAction; the registry stores only its path.
 */
package com.norrolix.isql.saveDirtyEditor;

import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.isql.editor.SqlEditorInput;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * 方便其他地方操作SaveDirtyUtils.
 */
public final class SaveDirtyUtils {

	/**
	 * Element and attribute names of the registry XML; renaming any of them makes entries in files
	 * already written unreadable.
	 */
	private static final String rootSymbol = "root"; //$NON-NLS-1$
	private static final String dirtyEditorsSymbol = "dirtyEditors"; //$NON-NLS-1$
	private static final String dirtyEditorSymbol = "dirtyEditor"; //$NON-NLS-1$
	private static final String editorNameAttribute = "name"; //$NON-NLS-1$
	private static final String fileNameAttribute = "file_name"; //$NON-NLS-1$
	private static final String tempAttribute = "temp"; //$NON-NLS-1$
	private static final String snapshotFileAttribute = "snapshotFile"; //$NON-NLS-1$
	/**
	 * Resolved against the workspace root location in getDirtyEditorFilePath, restoreSqlEditor and
	 * getSnapshotContent.
	 */
	public final static String DIRTY_EDITOR_FILE_NAME = "manager_dirty_editor.xml"; //$NON-NLS-1$
	private static final String editorCreatorAttribute = "creator"; //$NON-NLS-1$

	private SaveDirtyUtils() {
	}

	/**
	 * 得到显示设备. 
	 * 
	 * @param editorPart the editor part
	 * 
	 * @return the display
	 */
	public static final Display getDisplay(IEditorPart editorPart) {
		return editorPart.getEditorSite().getWorkbenchWindow().getWorkbench()
				.getDisplay();
	}

	/**
	 * 安全的运行给定运行期对象.
	 * 
	 * @param code 安全运行时的代码
	 */
	public static final void run(ISafeRunnable code) {
		SafeRunner.run(code);
	}

	/**
	 * 得到快照文件的存放路径.
	 * 
	 * @param editorPart the editor part
	 * 
	 * @return the full path as string
	 */
	public static final String getFullPathAsString(IEditorPart editorPart) {
		// The cast throws ClassCastException for any input that is not a SqlEditorInput.
		SqlEditorInput editorInput = (SqlEditorInput) editorPart
				.getEditorInput();
		return editorInput.getSnapshotFilePath();
	}

	/**
	 * 得到修改过文档的内容.
	 * 
	 * @param editorPart the editor part
	 * 
	 * @return the dirty contents
	 */
	public static final String getDirtyContents(IEditorPart editorPart) {

		// Non-text editors yield null, so a snapshot written from such an editor gets null text.
		if (!(editorPart instanceof ITextEditor)) {
			return null;
		}

		ITextEditor textEditor = (ITextEditor) editorPart;
		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		IDocument doc = documentProvider
				.getDocument(textEditor.getEditorInput());
		// Returns the whole document text, not only the changed parts.
		return doc == null ? null : doc.get();
	}

	/**
	 * 得到修改过文档记录文件的路径.
	 * 
	 * @return the dirty editor file path
	 */
	private static String getDirtyEditorFilePath() {
		// If the workspace location lookup throws, the bare file name is kept, and java.io.File
		// then resolves it against the process working directory.
		String filePath = DIRTY_EDITOR_FILE_NAME;
		try {
			File projectFile = ResourcesPlugin.getWorkspace().getRoot()
					.getLocation().toFile();
			filePath = new File(projectFile, DIRTY_EDITOR_FILE_NAME)
					.getAbsolutePath();
		} catch (Exception e) {
		}
		return filePath;
	}

	/**
	 * 得到可用于XPath表达式的字符串字面量.
	 * 
	 * @param value the value
	 * 
	 * @return the XPath literal
	 */
	private static String toXPathLiteral(String value) {
		// String.valueOf turns null into "null", so a null name never throws here.
		String text = String.valueOf(value);
		// The quote style is chosen by content: for example, a'b has no double quote and becomes
		// "a'b".
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Both quote kinds are present, so the text is split on single quotes and joined again
		// with concat: a'b"c gives concat('a', "'", 'b"c'). The -1 limit keeps trailing empty
		// parts, so x' gives concat('x', "'", '') and the final quote is not lost.
		String[] parts = text.split("'", -1); //$NON-NLS-1$
		StringBuilder sb = new StringBuilder("concat("); //$NON-NLS-1$
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", \"'\", "); //$NON-NLS-1$
			}
			sb.append('\'').append(parts[i]).append('\'');
		}
		sb.append(')');
		return sb.toString();
	}

	/**
	 * 取得当前用户的编辑器节点. Entries with the same name may belong to other OS users; only the
	 * first entry with no creator or the current user's is taken.
	 * 
	 * @return the entry, or null
	 */
	private static Object getOwnDirtyEditor(XMLReader reader, Object dirtyEditors, String editorName) {
		// XPath is relative to the dirtyEditors node, for example dirtyEditor[@name='q1.sql'].
		String xPath = dirtyEditorSymbol + "[@" + editorNameAttribute + "=" + //$NON-NLS-1$ //$NON-NLS-2$
				toXPathLiteral(editorName) + "]"; //$NON-NLS-1$
		List<Object> nodeList = reader.getNodeList(dirtyEditors, xPath);
		if (nodeList != null) {
			for (Object node : nodeList) {
				String creator = reader.getAttributeValue(node, editorCreatorAttribute);
				// An empty creator marks an entry written without one and counts as the caller's
				// own. Only the first match is returned, so later duplicates are never touched.
				if (StringUtil.isEmpty(creator) || creator.equals(SystemUtil.getCurrentOSUserName())) {
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * 保存修改过的文档.
	 * 
	 * @param editorPart
	 */
	private static void doSaveDirtyEditor(IEditorPart editorPart) {
		// getDirtyEditorFilePath is evaluated twice, and both calls must yield the same path, or
		// the parsed file differs from the one just prepared.
		FileUtil.createXmlFile(getDirtyEditorFilePath(), rootSymbol);
		File file = new File(getDirtyEditorFilePath());
		XMLReader reader = XMLHandlerFactory.getXMLReader();
		Object doc = reader.parse(file);
		Object root = reader.getRootElement(doc);

		XMLWriter writer = XMLHandlerFactory.getXMLWriter();
		// The dirtyEditors container is created on first use.
		Object dirtyEditors = reader.getNode(root, dirtyEditorsSymbol);
		if (dirtyEditors == null) {
			dirtyEditors = writer.addChildElement(root, dirtyEditorsSymbol);
		}
		SqlEditorInput input = (SqlEditorInput) editorPart.getEditorInput();
		String editorName = input.getName();
		// The editor name is quoted as an XPath literal, so quotes in the name keep the
		// expression intact. Only an entry with no creator or the current user's is reused.
		Object dirtyEditor = getOwnDirtyEditor(reader, dirtyEditors, editorName);

		if (dirtyEditor == null) {
			dirtyEditor = writer.addChildElement(dirtyEditors, dirtyEditorSymbol);
		}

		// A reused entry is cleared first, so no attribute or child from an earlier save survives.
		writer.removeAttributes(dirtyEditor);
		writer.removeChildNodes(dirtyEditor);

		writer.addAttribute(dirtyEditor, editorNameAttribute, editorName);
		writer.addAttribute(dirtyEditor, fileNameAttribute,
				input.getPath().toString());
		writer.addAttribute(dirtyEditor, tempAttribute,
				String.valueOf(input.isTemp()));
		writer.addAttribute(dirtyEditor, snapshotFileAttribute,
				input.getSnapshotFilePath());
		// The creator lets other OS users sharing this workspace skip the entry.
		writer.addAttribute(dirtyEditor, editorCreatorAttribute, SystemUtil.getCurrentOSUserName());

		// The whole document is rewritten to the registry file.
		writer.write(doc, file);

	}

	/**
	 * 根据编辑器移除xml文档信息.
	 * 
	 * @param editorPart the editor part
	 * 
	 */
	public static void removeDirtyEditor(IEditorPart editorPart) {
		removeDirtyEditor(editorPart.getEditorInput());
	}

	/**
	 * 根据编辑器移除xml文档信息.
	 * 
	 * @param editorInput the editor input
	 */
	public static void removeDirtyEditor(IEditorInput editorInput) {
		// A missing registry, or a directory at that path, means there is nothing to remove, and
		// no file is created.
		File file = new File(getDirtyEditorFilePath());
		if (!file.exists() || file.isDirectory()) {
			return;
		}

		XMLReader reader = XMLHandlerFactory.getXMLReader();
		Object doc = reader.parse(file);
		Object root = reader.getRootElement(doc);

		XMLWriter writer = XMLHandlerFactory.getXMLWriter();
		Object dirtyEditors = reader.getNode(root, dirtyEditorsSymbol);

		if (dirtyEditors == null) {
			return;
		}

		String name = editorInput.getName();
		// Removes only the first entry with this name that has no creator or the current
		// user's.
		Object editorNode = getOwnDirtyEditor(reader, dirtyEditors, name);
		if (editorNode == null) {
			return;
		}
		// Only one node is removed per call, even if duplicates remain.
		writer.removeNode(editorNode);
		writer.write(doc, file);
	}

	/**
	 * 取出保存的内容.
	 * 
	 * @return the dirty properties
	 */
	private static List<String[]> getDirtyProperties() {
		// Each array holds name, file_name, snapshotFile, temp and creator, in that order, at
		// indices 0 to 4, which restoreSqlEditor and getSnapshotContent rely on.
		List<String[]> editorProperties = new ArrayList<String[]>();
		FileUtil.createXmlFile(getDirtyEditorFilePath(), rootSymbol);
		File file = new File(getDirtyEditorFilePath());
		XMLReader reader = XMLHandlerFactory.getXMLReader();
		Object doc = reader.parse(file);
		Object root = reader.getRootElement(doc);
		Object dirtyEditors = reader.getNode(root, dirtyEditorsSymbol);
		if (dirtyEditors == null) {
			return editorProperties;
		}

		List<Object> nodeList = reader.getNodeList(dirtyEditors,
				dirtyEditorSymbol);
		// An empty node list and a missing container both give an empty list, never null.
		if (nodeList != null && nodeList.size() > 0) {
			for (Object node : nodeList) {
				String[] properties = new String[5];
				properties[0] = reader.getAttributeValue(node,
						editorNameAttribute);
				properties[1] = reader.getAttributeValue(node,
						fileNameAttribute);
				properties[2] = reader.getAttributeValue(node,
						snapshotFileAttribute);
				properties[3] = reader.getAttributeValue(node, tempAttribute);
				properties[4] = reader.getAttributeValue(node, editorCreatorAttribute);
				editorProperties.add(properties);
			}
		} else {
			return editorProperties;
		}
		return editorProperties;
	}

	/**
	 * 还原sql编辑器页面.
	 */
	public static void restoreSqlEditor() {
		try {
			// manager_dirty_editor.xml 记录需要还原的文档.
			File dirtyEditorFile = new File(ResourcesPlugin.getWorkspace()
					.getRoot().getLocation().toFile(), DIRTY_EDITOR_FILE_NAME);
			// With no registry on disk there is nothing to restore.
			if (!dirtyEditorFile.exists()) {
				return;
			}

			// 取出改动的文档.
			List<String[]> editorPropertiesList = getDirtyProperties();
			if (editorPropertiesList.size() <= 0) {
				return;
			}
			// 打开对应的编辑器.
			for (String[] editorProperties : editorPropertiesList) {//index 4 creator
				// Entries created by another OS user are skipped, while entries with an empty
				// creator are restored.
				if (editorProperties.length >= 5 && !StringUtil.isEmpty(editorProperties[4]) && !StringUtil.equals(editorProperties[4], SystemUtil.getCurrentOSUserName())) {
					continue;
				}
				String inputFilePath = editorProperties[1];
				// 文件路径为空，有可能是新建的页面.
				if (inputFilePath == null) {
					continue;
				}
				String snapshotFilePath = editorProperties[2];
				File snapshotFile = new File(snapshotFilePath);
				// If the snapshot file is gone, the entry is skipped but stays in the registry.
				if (!snapshotFile.exists()) {
					continue;
				}
				File inputFile = new File(inputFilePath);
				SqlEditorInput input = new SqlEditorInput(inputFile);
				input.setSnapshotFilePath(snapshotFilePath);
				String temp = editorProperties[3];
				// Boolean.parseBoolean gives true only for "true" in any letter case, so null or
				// other text means false.
				input.setTemp(Boolean.parseBoolean(temp));
				// One try block wraps the whole loop, so an exception while opening one editor
				// stops the restore of all later entries.
				WorkbenchManager.openEditor(input,
						"com.norrolix.isql.editor.SqlEditor", true); //$NON-NLS-1$
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSnapshotContent(IEditorInput input) throws Exception {
		// Only SqlEditorInput carries a snapshot path, so other inputs yield null.
		if (! (input instanceof SqlEditorInput)) {
			return null;
		}
		File dirtyEditorFile = new File(ResourcesPlugin.getWorkspace()
				.getRoot().getLocation().toFile(), DIRTY_EDITOR_FILE_NAME);
		if (!dirtyEditorFile.exists()) {
			return null;
		}
		List<String[]> editorPropertiesList = getDirtyProperties();
		if (editorPropertiesList.size() <= 0) {
			return null;
		}

		for (String[] editorProperties : editorPropertiesList) {
			// An entry must match the name, belong to the current user or have no creator, and
			// point to the same snapshot path as the input. The first such entry whose file exists
			// is returned.
			if (! StringUtil.equals(editorProperties[0], input.getName())) {
				continue;
			}
			if (editorProperties.length >= 5 && !StringUtil.isEmpty(editorProperties[4]) && !StringUtil.equals(editorProperties[4], SystemUtil.getCurrentOSUserName())) {
				continue;
			}
			String snapshotFilePath = editorProperties[2];
			if (StringUtil.equals(snapshotFilePath, ((SqlEditorInput) input).getSnapshotFilePath())) {
				File snapshotFile = new File(snapshotFilePath);
				if (snapshotFile.exists()) {
					// Read as UTF-8, the encoding SaveSnapshotAction writes with.
					return FileUtil.readText(snapshotFile, "UTF-8"); //$NON-NLS-1$
				}
			}// end of if
		}// end of for

		return null;
	}

	/**
	 * 保存sql编辑器页面.
	 * 
	 * @param editorPart the editor part
	 */
	public static void saveDirtyEditor(IEditorPart editorPart) {
		try {
			// The "saving" preference is true while the registry is written, and the finally block
			// resets it to false even when the save fails. Exceptions are printed and not
			// rethrown.
			PlatformUI.getPreferenceStore().setValue("saving", true); //$NON-NLS-1$
			doSaveDirtyEditor(editorPart);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			PlatformUI.getPreferenceStore().setValue("saving", false); //$NON-NLS-1$
		}
	}

}
