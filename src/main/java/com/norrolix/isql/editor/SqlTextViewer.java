/*
 * Extends a folding-capable viewer for SQL text with four additions: bracket-pair highlighting,
 * folding rebuilds that keep collapsed regions collapsed, a custom hover manager for the
 * annotation ruler, and a selection setter that notifies listeners. The constructor links a pair
 * matcher, which caches its last result on a SqlDocument, to a painter that converts document
 * offsets to widget offsets before drawing. updateFoldingStructure keeps the previous annotation
 * map between calls so fold state can be carried over. dispose releases the painter created in the
 * constructor.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.text.highlight.match.DefaultPairMatcher;
import com.norrolix.common.gui.text.highlight.match.MatchingPairPainter;
import com.norrolix.common.gui.text.highlight.match.SQLMatchingPairs;
import com.norrolix.common.util.ReflectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.internal.text.StickyHoverManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

public class SqlTextViewer extends ProjectionViewer {

	private DefaultPairMatcher pairMatcher = null;
	private MatchingPairPainter pairPainter = null;
	/**
	 * Annotations added by the last updateFoldingStructure call, with their positions. It is null
	 * until the first call, then used both to remove those annotations and to copy their collapsed
	 * state.
	 */
	private HashMap<Annotation, Position> oldAnnotationMap;
	/**
	 * Fetched on the first folding update and reused after that.
	 */
	private ProjectionAnnotationModel annotationModel;

	public SqlTextViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler, boolean showsAnnotationOverview, int styles) {
		super(parent, ruler, overviewRuler, showsAnnotationOverview, styles);

		pairMatcher = new DefaultPairMatcher(SQLMatchingPairs.getInstance()) {
			
			@Override
			public IRegion match(IDocument document, int offset) {
				// For a SqlDocument, asking again at the offset stored by the previous match
				// returns the stored region without rescanning; -1 means nothing is stored. Any
				// other offset is matched and stored. Moving the caret from 5 to 9 rescans once,
				// then stays cached while it rests at 9.
				if (document != null && document instanceof SqlDocument) {
					if (((SqlDocument) document).getLastMatchOffset() != -1 && offset == ((SqlDocument) document).getLastMatchOffset())
						return ((SqlDocument) document).getLastIRegion();	
					
					IRegion region = super.match(document, offset);
					((SqlDocument) document).setLastMatchOffset(offset);
					((SqlDocument) document).setLastIRegion(region);
					
					return region;
				}
				// Other documents are matched afresh on every call.
				return super.match(document, offset);
			}
		};
		pairPainter = new MatchingPairPainter(this, pairMatcher) {

			protected void draw(GC gc, int offset, int length) {
				try {
					// The matcher works in document offsets. When a projection mapping exists they
					// are converted to widget offsets, so the highlight lands on the visible text.
					// If an offset can't be mapped, the exception is swallowed and nothing is
					// drawn.
					int imageOffset = offset;
					if (fInformationMapping != null) {
						imageOffset = fInformationMapping.toImageOffset(offset);
					}
					
					super.draw(gc, imageOffset, length);
				} catch (BadLocationException e) {
				}
			}
		};
		pairPainter.setColor(new Color(getTextWidget().getDisplay
				(), 192, 192, 192));
		// Registered both as a paint listener on the widget and as a viewer painter.
		getTextWidget().addPaintListener(pairPainter);
		addPainter(pairPainter);

		// Toggles projection (folding) mode once, during construction.
		this.doOperation(ProjectionViewer.TOGGLE);

		this.setDocumentPartitioning("___doc_partitioning");
	}

	public boolean canDoOperation(int operation) {
		// No operation is allowed without a widget or while redraw is off.
		if (this.getTextWidget() == null || !redraws()) {
			return false;
		}
		
		switch (operation) {
			// Operation codes 6 and 7 need non-empty text, and 6 also needs an editable viewer.
			// All other codes fall through to the inherited check.
			case 6:
				if (this.isEditable() && this.getTextWidget().getCharCount() > 0) {
					return true;
				}
				return false;
			case 7:
				if (this.getTextWidget().getCharCount() > 0) {
					return true;
				}
				return false;
		}

		return super.canDoOperation(operation);
	}

	// 代码说明：显示注释内容
	protected void ensureAnnotationHoverManagerInstalled() {
		getVerticalRuler();
		try { // the controller field is private in SourceViewer, which uninstalls it on unconfigure
			java.lang.reflect.Field controllerField = org.eclipse.jface.text.source.SourceViewer.class.getDeclaredField("fVerticalRulerHoveringController");
			controllerField.setAccessible(true);
		// Installs only when a ruler exists, a hover control creator exists, no controller is
		// stored yet, and there is an annotation hover or the ruler shows more than annotations.
		// Because of the stored-controller check, repeated calls never install a second manager.
		// The new manager is written into the inherited private field, and StickyHoverManager lets
		// its hovers be pinned.
		if (getVerticalRuler() != null && (fAnnotationHover != null || !isVerticalRulerOnlyShowingAnnotations()) && controllerField.get(this) == null && fHoverControlCreator != null) {
			SqlAnnotationBarHoverManager fVerticalRulerHoveringController = new SqlAnnotationBarHoverManager(getVerticalRuler(), this, fAnnotationHover, fHoverControlCreator);
			controllerField.set(this, fVerticalRulerHoveringController);
			fVerticalRulerHoveringController.install(getVerticalRuler().getControl());
			fVerticalRulerHoveringController.getInternalAccessor().setInformationControlReplacer(new StickyHoverManager(this));
		}
		} catch (ReflectiveOperationException e) {
			// Reflection failures surface as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * True for a plain VerticalRuler, or for a CompositeRuler whose first and only column is an
	 * AnnotationRulerColumn. Any other ruler counts as showing more than annotations.
	 */
	private boolean isVerticalRulerOnlyShowingAnnotations() {
		if (getVerticalRuler() instanceof VerticalRuler)
			return true;
		if (getVerticalRuler() instanceof CompositeRuler) {
			Iterator<?> iter= ((CompositeRuler) getVerticalRuler()).getDecoratorIterator();
			if (iter.hasNext() && iter.next() instanceof AnnotationRulerColumn) {
				if (!iter.hasNext())
					return true;
			}

		}
		return false;
	}
	
	public void setSelection(int start, int end) {
		// StyledText.setSelection sends no selection event, so the widget's sendSelectionEvent is
		// invoked by name to notify listeners.
		getTextWidget().setSelection(start, end);
		ReflectUtil.executeMethod(getTextWidget(), "sendSelectionEvent");
	}
	
	public void updateFoldingStructure(ArrayList<Position> positions) {
	    // Every call rebuilds all folds: one fresh ProjectionAnnotation per position, then a
	    // single modifyAnnotations call that removes the previous set and adds the new one. An
	    // empty list removes every fold.
	    Annotation[] annotations= new Annotation[positions.size()];
	    
	    HashMap<Annotation,Position> newAnnotations= new HashMap<>();
	    
	    for (int i= 0; i < positions.size(); i++) {
				ProjectionAnnotation annotation= new ProjectionAnnotation();
				newAnnotations.put(annotation, positions.get(i));
				annotations[i]= annotation;
			}
	    
	    if (annotationModel == null) {
	    	annotationModel = getProjectionAnnotationModel();
	    }

	    annotationModel.modifyAnnotations(oldAnnotationMap == null ? null : oldAnnotationMap.keySet().toArray(new Annotation[0]), newAnnotations, null);
	    // A new fold takes the collapsed state of an old fold with the same offset and length. An
	    // old collapsed fold at 10/40 and a new one at 10/40 give a collapsed fold, while a new
	    // fold at 12/40 stays expanded. After the first match, the label moves on to the next new
	    // fold.
	    if (oldAnnotationMap != null) {
	    	l1: for (Map.Entry<Annotation, Position> entry: newAnnotations.entrySet()) {
	    		ProjectionAnnotation newAnnotion = (ProjectionAnnotation) entry.getKey();
	    		Position newPosition = entry.getValue(); 
	    		for (Map.Entry<Annotation, Position> oldEntry: oldAnnotationMap.entrySet()) {
	    			Annotation oldAnnotation = oldEntry.getKey();
	    			Position oldPosition = oldEntry.getValue();
	    			if (oldPosition.getOffset() == newPosition.getOffset() && oldPosition.getLength() == newPosition.getLength()
	    					&& ((ProjectionAnnotation) oldAnnotation).isCollapsed()) {
	    				annotationModel.collapse(newAnnotion);
	    				continue l1;
	    			}
	    		}
	    	}
	    }
	    // Kept for the next call's removal and state copy.
	    oldAnnotationMap = newAnnotations;
	}
	
	public void dispose() {
		// Nulling the painter makes a second dispose do nothing.
		if (pairPainter != null) {
			removePainter(pairPainter);
			pairPainter.deactivate(true);
			pairPainter.dispose();
			pairPainter= null;
		}
	}
	
	public DefaultPairMatcher getPairMatcher() {
		return pairMatcher;
	}

	/**
	 * Exposes the inherited protected reconciler field.
	 */
	public IReconciler getReconciler() {
		return fReconciler;
	}
}
