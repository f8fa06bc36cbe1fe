/*
 * Loads SQL files into SqlDocument instances and saves them back, keeping the file's encoding on
 * the document so that the save uses the same one. The SqlDocument calls back into
 * fireElementDirtyStateChanged whenever its dirty state flips, which also toggles whether the
 * editor input can be saved. Editability depends on the editor and the input: nothing is editable
 * while a SqlEditor is executing, and file inputs follow the file's write permission. Other inputs
 * are editable only in a DebugEditor whose debug form is absent or not yet initialised.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.editor.debug.DebugEditor;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

/**
 * SQL文件结构模型
 */
public class SqlDocumentProvider extends AbstractDocumentProvider {

	/**
	 * Its input is used for dirty notifications, and its type and state decide editability.
	 */
	private TextEditor textEditor;

	/**
	 * 构造函数
	 */
	public SqlDocumentProvider(TextEditor textEditor) {
		this.textEditor = textEditor;
	}

	/**
	 * 根据editInput构建内容模型
	 */
	protected IDocument createDocument(Object element) throws CoreException {
		if (element instanceof IEditorInput) {
			IDocument document = new SqlDocument(this);
			try {
				// Read failures are shown to the user, and the document is still returned with no
				// content, so the editor opens empty.
				setDocumentContent(document, (IEditorInput) element);				
			} catch (Exception e) {
				ExceptionDialog.showException(
						WorkbenchManager.getActiveShell(),
						Messages	.getMessage("isql.editor.sql_document_provider.file_read_fail"),
						e);
			}
			return document;
		}else{
			return null;
		}
	}

	/**
	 * 设置模型内容
	 * 
	 * @param document
	 * @param input
	 * @throws CoreException
	 */
	private void setDocumentContent(IDocument document, IEditorInput input) throws CoreException {
		Reader reader = null;
		try {
			if (input instanceof IPathEditorInput) {
				File file = ((IPathEditorInput) input).getPath().toFile();
				
				//读取文件的编码类型
				String encoding = null;
				// An empty encoding preference means the encoding is detected from each file;
				// otherwise the preference is used for every file.
				if(StringUtil.isEmpty(IsqlPreference.getSqlFileEncoding())){
					encoding = FileUtil.getFileEncode(file);
				}else{
					encoding = IsqlPreference.getSqlFileEncoding();
				}
				
				byte[] bytes = FileUtil.readBytes(file, encoding);
				// The encoding is stored on the document for the later save, and documentOpened
				// runs after set so the loaded text becomes the clean baseline rather than
				// counting as an edit.
				document.set(new String(bytes,encoding));
				((SqlDocument)document).setEncoding(encoding);
				((SqlDocument)document).documentOpened();
				
			}
			
		} catch (FileNotFoundException ex) {
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * 更新文件状态
	 * 
	 * @param isDirty
	 */
	public void fireElementDirtyStateChanged(boolean isDirty) {
		// Uses the editor's current input, so nothing happens when that input has no element info;
		// otherwise saving is enabled exactly while the document is dirty.
		AbstractDocumentProvider.ElementInfo elementInfo = getElementInfo(textEditor.getEditorInput());
		if (elementInfo != null) {
			elementInfo.fCanBeSaved = isDirty;
			super.fireElementDirtyStateChanged(textEditor.getEditorInput(), isDirty);
		}
	}

	/**
	 * 保存文件
	 */
	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite)
			throws CoreException {
		// Only path inputs are written and marked as saved; for other inputs nothing is written
		// and the dirty state stays as it was.
		if (element instanceof IPathEditorInput) {
			IPathEditorInput pei = (IPathEditorInput) element;
			IPath path = pei.getPath();

			File file = path.toFile();
			// ensure that file exists
			try {
				// Creates the file when it is missing; an existing file is left in place and
				// overwritten by the write below.
				file.createNewFile();
				if (!file.exists()) {
					throw new CoreException(new Status(
							IStatus.ERROR,
							"com.norrolix.manager",
							IStatus.OK,
							Messages.getMessage("isql.editor.sql_document_provider.file_create_fail"),
							null));
				}
				// ensure file can be written
				if (!file.canWrite()) {
					throw new CoreException(new Status(
							IStatus.ERROR,
							"com.norrolix.manager",
							IStatus.OK,
							Messages.getMessage("isql.editor.sql_document_provider.file_is_read_only"),
							null));
				}
				// do the actual file write
				String encoding = ((SqlDocument)document).getEncoding();
				// Falls back to UTF-8 when no encoding was recorded on the document at load time.
				FileUtil.writeText(file, document.get(),encoding!=null ? encoding : Encoding.javaname[Encoding.UTF8]);
			} catch (IOException e) {
				// I/O failures, including those from createNewFile, surface as a CoreException
				// carrying the save-failure message.
				throw new CoreException(new Status(
						IStatus.ERROR,
						"com.norrolix.manager",
						IStatus.OK,
						Messages.getMessage("isql.editor.sql_document_provider.file_save_fail"),
						e));
			}

			((SqlDocument)document).documentSaved();
			
		}

	}

	protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
		return new AnnotationModel();
	}

	protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
		return null;
	}

	public boolean isDeleted(Object element) {
		if (element instanceof IPathEditorInput) {
			IPathEditorInput pei = (IPathEditorInput) element;
			// A path input counts as deleted once its file no longer exists.
			return !pei.exists();
		}
		return false;
	}

	/**
	 * 初始状态
	 */
	public boolean isStateValidated(Object element) {
		return true;
	}

	/**
	 * 是否可编辑
	 */
	public boolean isModifiable(Object element) {
		// A running execution locks the editor whatever its input is.
		if (textEditor instanceof SqlEditor && ((SqlEditor)textEditor).isExecuting()) {
			return false;
		} else if (element instanceof IPathEditorInput) {
			IPathEditorInput pei = (IPathEditorInput) element;
			File file = pei.getPath().toFile();
			// A file that does not exist yet is editable; only an existing file without write
			// permission is locked.
			if (!file.canWrite() && file.exists()) {
				return false;
			} else {
				return true;
			}
			
		} else {
			// Inputs without a path are editable only in a DebugEditor before its debug form
			// exists or is initialised.
			if(textEditor instanceof DebugEditor){
				if(((DebugEditor)textEditor).getDebugForm()==null){
					return true;
				}else if(!((DebugEditor)textEditor).getDebugForm().isInited()){
					return true;
				}
				return false;
			}else{
				return false;
			}
		}
	}

	/**
	 * 是只读的
	 */
	public boolean isReadOnly(Object element) {
		return !isModifiable(element);
	}
}
