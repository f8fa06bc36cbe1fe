package com.norrolix.isql.editor;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.source.AnnotationBarHoverManager;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IVerticalRuler;

/**
 * Shows, when the mouse rests on the vertical ruler of the SQL editor, the annotations of the line
 * (syntax errors, breakpoints) in a hover that the user can move into and enrich.
 */
public class SqlAnnotationBarHoverManager extends AnnotationBarHoverManager {

	/**
	 * Placement and display come from the base manager; annotationHover gives a line's text, and
	 * creator makes the control it is shown in.
	 */
	public SqlAnnotationBarHoverManager(IVerticalRuler ruler, SqlTextViewer sqlTextViewer,
			IAnnotationHover annotationHover, IInformationControlCreator creator) {
		super(ruler, sqlTextViewer, annotationHover, creator);
	}
}
