/*
 * Configures the program editor's SQL viewer. Hyperlinks come from a ProgramHyperlinkDetector
 * bound to the editor and are drawn by SqlHyperlinkPresenter, and content assist is turned off.
 */
package com.norrolix.manager.editor.database_object.program;

import com.norrolix.common.gui.text.highlight.TextViewerConfiguration;
import com.norrolix.isql.editor.SqlHyperlinkPresenter;

import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

public class ProgramSQLTextViewerConfiguration extends TextViewerConfiguration {

	private ProgramEditor programEditor;
	
	public ProgramSQLTextViewerConfiguration(ProgramEditor programEditor) {
		this.programEditor = programEditor;
	}
	

	@Override
	public int getHyperlinkStateMask(ISourceViewer sourceViewer) {
		// Links only react while both Ctrl and Alt are held.
		return SWT.CTRL | SWT.ALT;
	}

	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		// A new detector is built on each call, and each one has its own reentrance flag.
		return new IHyperlinkDetector[] {
			new ProgramHyperlinkDetector(programEditor)
		};
	}


	@Override
	public IHyperlinkPresenter getHyperlinkPresenter(
			ISourceViewer sourceViewer) {
		return new SqlHyperlinkPresenter(EditorsPlugin.getDefault()
				.getPreferenceStore());
	}


	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		// Returning null leaves the viewer without a content assistant.
		return null;
	}
	
}
