/*
 * Clickable link to a declaration inside the program editor. It holds the region to underline, its
 * text and the position pair from findDeclaration, and when opened it asks the editor to focus
 * that spot.
 */
package com.norrolix.manager.editor.database_object.program;

import com.norrolix.common.util.Pair;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.graphics.Point;

public class ProgramHyperlink implements IHyperlink {

	private String text;

	private IRegion region;
	
	private Pair<Integer, Integer> pair;
	
	private ProgramEditor programEditor;
	
	private boolean multipleChoice;
	
	protected ProgramHyperlink(IRegion region, String text, Pair<Integer, Integer> pair, ProgramEditor programEditor) {
		this.region = region;
		this.pair = pair;
		this.text = text;
		this.programEditor = programEditor;
	}

	@Override
	public IRegion getHyperlinkRegion() {
		return region;
	}

	@Override
	public String getTypeLabel() {
		// 程序定义
		return Images.PROGRAM_DEFINITION;
	}

	@Override
	public String getHyperlinkText() {
		return text;
	}
	
	public boolean isMultipleChoice() {
		return multipleChoice;
	}

	public void setMultipleChoice(boolean multipleChoice) {
		this.multipleChoice = multipleChoice;
	}

	@Override
	public void open() {
		// Both ends of the Point take the pair's value, so the target is an empty selection at
		// that position rather than a highlighted range.
		programEditor.setSQLTextViewerFocus(pair.getKey(), new Point(pair.getValue(), pair.getValue()));
	}

}
