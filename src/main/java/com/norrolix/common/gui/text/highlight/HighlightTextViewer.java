/*
 * Wraps a JFace source viewer so that a configuration can be applied more than once, and so that a
 * TextViewerConfiguration stays connected to whatever Document the viewer holds. The constructor
 * can add a line-number ruler, and it installs an empty Document and an undo manager. Both
 * configure and setDocument connect the configuration to the document, so either may be called
 * first. Nested actions run the viewer's text operations from a context menu, and two more,
 * deleting and moving lines, edit the document directly around the current selection.
 */
package com.norrolix.common.gui.text.highlight;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A source viewer with SQL coloring (a {@link TextViewerConfiguration}), an optional line-number
 * ruler, undo, and the edit actions of its context menu.
 */
public class HighlightTextViewer extends SourceViewer {

	/** how many changes can be undone */
	private static final int UNDO_LEVEL = 200;

	/**
	 * Kept so that setDocument can connect a document given after configure; null until the first
	 * configure.
	 */
	private SourceViewerConfiguration configuration;

	/** whether the viewer is configured (and not unconfigured since) */
	private boolean configured;

	/**
	 * @param showLineNumber whether a line-number ruler is shown on the left
	 */
	public HighlightTextViewer(Composite parent, int style, boolean showLineNumber) {
		// The ruler is built in a static method because nothing may run before the super
		// constructor call; without line numbers no ruler is passed.
		super(parent, showLineNumber ? createRuler() : null, style);
		// No configuration exists yet here, so this document is only connected once configure is
		// called.
		setDocument(new Document());
		setUndoable(true);
	}

	private static CompositeRuler createRuler() {
		CompositeRuler ruler = new CompositeRuler();
		ruler.addDecorator(0, new LineNumberRulerColumn());
		return ruler;
	}

	@Override
	public void configure(SourceViewerConfiguration configuration) {
		// A source viewer is configured once per unconfigure: configuring again (the colouring
		// preview does) first undoes the previous configuration.
		if (configured) {
			unconfigure();
		}
		this.configuration = configuration;
		// The document is disconnected and then connected again, so it ends up connected whether
		// or not an earlier setDocument call already connected it.
		if (configuration instanceof TextViewerConfiguration && getDocument() instanceof Document) {
			((TextViewerConfiguration) configuration).disconnect((Document) getDocument());
			((TextViewerConfiguration) configuration).connect((Document) getDocument());
		}
		super.configure(configuration);
		configured = true;
	}

	@Override
	public void unconfigure() {
		super.unconfigure();
		configured = false;
	}

	/** the configuration given last to {@link #configure(SourceViewerConfiguration)} */
	public TextViewerConfiguration getConfiguration() {
		// Null when no configuration was given or the last one is another kind of
		// SourceViewerConfiguration.
		return configuration instanceof TextViewerConfiguration ? (TextViewerConfiguration) configuration : null;
	}

	@Override
	public void setDocument(IDocument document) {
		// The configuration is attached to the new document before super.setDocument runs; with no
		// configuration yet, the connect waits for configure.
		if (configuration instanceof TextViewerConfiguration && document instanceof Document) {
			((TextViewerConfiguration) configuration).connect((Document) document);
		}
		super.setDocument(document);
	}

	/** replaces the whole text */
	public void setText(String text) {
		// A document is created again if there is none, and a null text clears the viewer.
		if (getDocument() == null) {
			setDocument(new Document());
		}
		getDocument().set(text == null ? "" : text);
	}

	/** whether the viewer keeps changes to undo */
	public void setUndoable(boolean undoable) {
		// The old manager is disconnected before a new one or null replaces it.
		if (getUndoManager() != null) {
			getUndoManager().disconnect();
		}
		if (undoable) {
			TextViewerUndoManager undoManager = new TextViewerUndoManager(UNDO_LEVEL);
			setUndoManager(undoManager);
			// Connected only after being installed; it keeps up to UNDO_LEVEL changes.
			undoManager.connect(this);
		} else {
			setUndoManager(null);
		}
	}

	/** an action that runs a text operation of the viewer, enabled while the viewer can do it */
	private static class OperationAction extends Action {
		private final ITextOperationTarget target;

		private final int operation;

		OperationAction(ITextOperationTarget target, int operation, String text, String id) {
			super(text);
			this.target = target;
			this.operation = operation;
			setActionDefinitionId(id);
		}

		@Override
		public boolean isEnabled() {
			// Asked on each query, so the menu item follows the viewer's current state.
			return target.canDoOperation(operation);
		}

		@Override
		public void run() {
			// Checked again because the state may have changed since isEnabled was asked; an
			// operation that can't be done is skipped.
			if (target.canDoOperation(operation)) {
				target.doOperation(operation);
			}
		}
	}

	public static class UndoAction extends OperationAction {
		public UndoAction(HighlightTextViewer viewer) {
			super(viewer, ITextOperationTarget.UNDO, "&Undo", "org.eclipse.ui.edit.undo");
		}
	}

	public static class RedoAction extends OperationAction {
		public RedoAction(HighlightTextViewer viewer) {
			super(viewer, ITextOperationTarget.REDO, "&Redo", "org.eclipse.ui.edit.redo");
		}
	}

	public static class CutAction extends OperationAction {
		public CutAction(HighlightTextViewer viewer) {
			super(viewer, ITextOperationTarget.CUT, "Cu&t", "org.eclipse.ui.edit.cut");
		}
	}

	public static class CopyAction extends OperationAction {
		public CopyAction(HighlightTextViewer viewer) {
			super(viewer, ITextOperationTarget.COPY, "&Copy", "org.eclipse.ui.edit.copy");
		}
	}

	public static class PasteAction extends OperationAction {
		public PasteAction(HighlightTextViewer viewer) {
			super(viewer, ITextOperationTarget.PASTE, "&Paste", "org.eclipse.ui.edit.paste");
		}
	}

	public static class DeleteAction extends OperationAction {
		public DeleteAction(HighlightTextViewer viewer) {
			super(viewer, ITextOperationTarget.DELETE, "&Delete", "org.eclipse.ui.edit.delete");
		}
	}

	public static class SelectAllAction extends OperationAction {
		public SelectAllAction(HighlightTextViewer viewer) {
			super(viewer, ITextOperationTarget.SELECT_ALL, "Select &All", "org.eclipse.ui.edit.selectAll");
		}
	}

	public static class IncreaseIndentAction extends OperationAction {
		public IncreaseIndentAction(HighlightTextViewer viewer) {
			super(viewer, ITextOperationTarget.SHIFT_RIGHT, "&Increase Indent", "org.eclipse.ui.edit.text.shiftRight");
		}
	}

	public static class ReduceIndentAction extends OperationAction {
		public ReduceIndentAction(HighlightTextViewer viewer) {
			super(viewer, ITextOperationTarget.SHIFT_LEFT, "&Reduce Indent", "org.eclipse.ui.edit.text.shiftLeft");
		}
	}

	/** deletes the lines the selection touches */
	public static class DeleteLineAction extends Action {
		private final HighlightTextViewer viewer;

		private final ITextViewer textViewer;

		public DeleteLineAction(HighlightTextViewer viewer, ITextViewer textViewer) {
			super("De&lete Line");
			this.viewer = viewer;
			this.textViewer = textViewer;
			setActionDefinitionId("org.eclipse.ui.edit.text.delete.line");
		}

		@Override
		public boolean isEnabled() {
			return viewer.isEditable();
		}

		@Override
		public void run() {
			IDocument document = textViewer.getDocument();
			Point selection = textViewer.getSelectedRange();
			try {
				int firstLine = document.getLineOfOffset(selection.x);
				int lastLine = document.getLineOfOffset(selection.x + selection.y);
				if (selection.y > 0 && lastLine > firstLine
						&& document.getLineOffset(lastLine) == selection.x + selection.y) {
					lastLine--;
				}
				int start = document.getLineOffset(firstLine);
				// The end includes the last line's delimiter, so the lines go with their line
				// breaks.
				int end = document.getLineOffset(lastLine) + document.getLineLength(lastLine);
				document.replace(start, end - start, "");
				// The caret goes to where the lines began, clamped because deleting the final
				// lines can leave the document shorter than that offset.
				textViewer.setSelectedRange(Math.min(start, document.getLength()), 0);
			} catch (BadLocationException e) {
				// The offsets all come from the document itself, so this exception is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
		}
	}

	/** moves the lines the selection touches one line up or down */
	public static class MoveLineAction extends Action {
		private final HighlightTextViewer viewer;

		private final ITextViewer textViewer;

		private final boolean up;

		public MoveLineAction(HighlightTextViewer viewer, ITextViewer textViewer, boolean up) {
			super(up ? "Move Lines U&p" : "Move Lines Dow&n");
			this.viewer = viewer;
			this.textViewer = textViewer;
			this.up = up;
			setActionDefinitionId(up ? "org.eclipse.ui.edit.text.moveLineUp" : "org.eclipse.ui.edit.text.moveLineDown");
		}

		@Override
		public boolean isEnabled() {
			return viewer.isEditable();
		}

		@Override
		public void run() {
			IDocument document = textViewer.getDocument();
			Point selection = textViewer.getSelectedRange();
			try {
				int firstLine = document.getLineOfOffset(selection.x);
				int lastLine = document.getLineOfOffset(selection.x + selection.y);
				if (selection.y > 0 && lastLine > firstLine
						&& document.getLineOffset(lastLine) == selection.x + selection.y) {
					lastLine--;
				}
				// Nothing happens when the block already holds the first line (moving up) or the
				// last line (moving down).
				if (up ? firstLine == 0 : lastLine >= document.getNumberOfLines() - 1) {
					return;
				}
				int blockStart = document.getLineOffset(firstLine);
				int blockEnd = document.getLineOffset(lastLine) + document.getLineLength(lastLine);
				String block = document.get(blockStart, blockEnd - blockStart);
				int otherLine = up ? firstLine - 1 : lastLine + 1;
				int otherStart = document.getLineOffset(otherLine);
				String other = document.get(otherStart, document.getLineLength(otherLine));
				// Used only when the line whose delimiter is borrowed has none.
				String delimiter = document.getLegalLineDelimiters()[0];
				// Only the document's last line can lack a delimiter. When it is in the swap, the
				// delimiter is moved so the lines stay separated and the document end still has
				// none. Example: moving "c" up in "a\nb\nc" gives block "c\n" and other "b", so
				// "b\nc" is replaced by "c\nb".
				if (!block.endsWith("\n") && !block.endsWith("\r")) {
					String lineDelimiter = document.getLineDelimiter(otherLine);
					block = block + (lineDelimiter == null ? delimiter : lineDelimiter);
					other = other.replaceAll("(\r\n|\n|\r)$", "");
				} else if (!other.endsWith("\n") && !other.endsWith("\r")) {
					String lineDelimiter = document.getLineDelimiter(lastLine);
					other = other + (lineDelimiter == null ? delimiter : lineDelimiter);
					block = block.replaceAll("(\r\n|\n|\r)$", "");
				}
				int start = up ? otherStart : blockStart;
				// The replaced region runs from the start of the first of the two lines to the end
				// of the second, covering both exactly once.
				int length = (up ? blockEnd : otherStart + document.getLineLength(otherLine)) - start;
				document.replace(start, length, up ? block + other : other + block);
				// The moved block is selected at its new place; for "a\nb" moved down, newStart is
				// 0 + 2 = 2 with length 1, selecting "a".
				int newStart = up ? otherStart : blockStart + other.length();
				textViewer.setSelectedRange(newStart, block.length());
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
