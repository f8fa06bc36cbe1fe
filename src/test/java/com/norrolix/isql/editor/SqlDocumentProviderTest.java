/*
 * Checks that the SQL editor's document provider reads a GBK-encoded file as GBK when no file
 * encoding is preferred, writes it back in GBK, and that the file watcher reports only changes
 * made outside the editor. The test writes GBK bytes to a temporary file and opens them through a
 * small path-based editor input. It then edits and saves the document, and drives a watcher
 * subclass whose overridden callbacks append events to a list the assertions read. The editors
 * plug-in is set up once beforehand, because building the editor needs its preference store and
 * marker annotation preferences.
 */
package com.norrolix.isql.editor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Opening an SQL file written in another encoding, saving it back in that encoding, and noticing outside changes. */
class SqlDocumentProviderTest {

	/**
	 * Events in the order the watcher raised them; the expected lists below assume it starts
	 * empty.
	 */
	private final List<String> reports = new ArrayList<>();

	@BeforeAll
	static void editorWithoutWorkbench() throws Exception {
		EditorsPluginWithoutWorkbench.install();
	}

	@Test
	void aGbkFileIsReadAndSavedInGbkAndAnOutsideChangeIsReported(@TempDir Path dir) throws Exception {
		Charset gbk = Charset.forName("GBK");
		File file = dir.resolve("query.sql").toFile();
		// The text is non-ASCII, so the equality check after opening fails if the bytes were
		// decoded with a charset other than GBK.
		String text = "-- 查询所有员工的姓名和部门\nselect 姓名, 部门 from 员工;\n";
		Files.write(file.toPath(), text.getBytes(gbk));
		IPathEditorInput input = new FileInput(file);

		// the provider the editor installs for itself, with no preferred file encoding set
		SqlEditor editor = new SqlEditor();
		SqlDocumentProvider provider = (SqlDocumentProvider) editor.getDocumentProvider();
		// The provider is connected before getDocument and disconnected at the end, the usual
		// pairing for Eclipse document providers.
		provider.connect(input);
		SqlDocument document = (SqlDocument) provider.getDocument(input);
		assertEquals(text, document.get());
		assertEquals("GBK", document.getEncoding());
		assertTrue(provider.isModifiable(input));

		SqlEditorFileWatcher watcher = new SqlEditorFileWatcher(file, editor) {
			@Override
			public void fileModified() {
				reports.add("modified");
			}

			@Override
			public void fileDeleted() {
				reports.add("deleted");
			}
		};
		// A zero-length replace at getLength() appends, so the saved file must be the original GBK
		// bytes followed by the new line in GBK.
		document.replace(document.getLength(), 0, "select 1 from 部门;\n");
		provider.saveDocument(new NullProgressMonitor(), input, document, true);
		assertArrayEquals((text + "select 1 from 部门;\n").getBytes(gbk), Files.readAllBytes(file.toPath()));
		// as SqlEditor.performSave does, so the editor's own save is not taken for an outside change
		watcher.setLastModified(file.lastModified());
		watcher.setExist(true);
		watcher.check();
		assertEquals(List.of(), reports);

		Files.writeString(file.toPath(), "select 2;", gbk);
		// The time is moved 2000 ms on so it differs from the one the watcher recorded, even if
		// the write landed within the file system's timestamp resolution; assertTrue checks the
		// change was accepted.
		assertTrue(file.setLastModified(file.lastModified() + 2000));
		watcher.check();
		// A second check adds no second "modified", as the expected list shows, so one outside
		// change is reported once.
		watcher.check();
		assertEquals(List.of("modified"), reports);
		assertTrue(file.delete());
		watcher.check();
		assertEquals(List.of("modified", "deleted"), reports);
		provider.disconnect(input);
	}

	/** A file opened from disk, as SqlEditorInput gives it without the workspace it needs. */
	private static class FileInput implements IPathEditorInput {
		private final File file;

		FileInput(File file) {
			this.file = file;
		}

		@Override
		public IPath getPath() {
			// The path is the file's absolute file-system path; the other members give only what
			// the file offers, and null for image, persistable and adapters.
			return IPath.fromOSString(file.getAbsolutePath());
		}

		@Override
		public boolean exists() {
			return file.exists();
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return null;
		}

		@Override
		public String getName() {
			return file.getName();
		}

		@Override
		public IPersistableElement getPersistable() {
			return null;
		}

		@Override
		public String getToolTipText() {
			return file.getPath();
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}
	}
}
