/*
 * Extends the JFace document to track whether the text differs from its last opened or saved
 * state, and reports each change of that state to the owning SqlDocumentProvider. The provider
 * calls documentOpened after loading and documentSaved after writing to set the modification stamp
 * that counts as clean. The document also caches the offset and region of the last search match,
 * and every edit clears them.
 */
package com.norrolix.isql.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;

public class SqlDocument extends Document {

	/**
	 * Modification stamp that counts as clean; it is set when the document is created, opened or
	 * saved.
	 */
	private long fSynchronizationStamp = -1;

	private boolean dirty = false;

	private String encoding;
	
	/** Reference to document provider. */
	private SqlDocumentProvider sqlDocumentProvider;
	
	/**
	 * -1 here, together with a null lastIRegion, means no match is cached.
	 */
	private int lastMatchOffset = -1;
	
	private IRegion lastIRegion;

	public SqlDocument(SqlDocumentProvider sqlDocumentProvider) {
		fSynchronizationStamp = getModificationStamp();
		this.sqlDocumentProvider = sqlDocumentProvider;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	public void setLastMatchOffset(int lastMatchOffset) {
		this.lastMatchOffset = lastMatchOffset;
	}

	public int getLastMatchOffset() {
		return lastMatchOffset;
	}

	public IRegion getLastIRegion() {
		return lastIRegion;
	}

	public void setLastIRegion(IRegion lastIRegion) {
		this.lastIRegion = lastIRegion;
	}

	public void replace(int pos, int length, String text, long modificationStamp) throws BadLocationException	{
		super.replace(pos, length, text, modificationStamp);
		
	}

	@Override
	protected void fireDocumentChanged(DocumentEvent event) {
		super.fireDocumentChanged(event);
		
		// Any edit makes the cached match offset and region stale.
		lastMatchOffset = -1;
		lastIRegion = null;
		// The document becomes clean again only when an edit brings the stamp back to the saved
		// one, and otherwise the first edit marks it dirty. The provider is told only on these
		// transitions, not on every edit.
		if (dirty && this.fSynchronizationStamp == event.getModificationStamp()) {
			dirty = false;
			sqlDocumentProvider.fireElementDirtyStateChanged(dirty);
		}else if(!dirty){
			dirty = true;
			sqlDocumentProvider.fireElementDirtyStateChanged(dirty);
		}
	}

	/**
	 * Resets the clean baseline without notifying the provider.
	 */
	public void documentOpened() {//当Sqldocument被加载出来
		this.fSynchronizationStamp = getModificationStamp();
		dirty = false;
	}
	
	public void documentSaved() {//当文档内容被保存
		this.fSynchronizationStamp = getModificationStamp();
		dirty = false;
	}
}
