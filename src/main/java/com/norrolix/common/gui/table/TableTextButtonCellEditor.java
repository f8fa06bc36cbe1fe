package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

/**
 * A cell editor of a text with a "..." button beside it. The text can be typed; the button calls
 * {@link #openDialogBox(Control)}, whose non-null result becomes the cell's new value. The value is
 * the text.
 */
public abstract class TableTextButtonCellEditor extends CellEditor {

	/** the text field of the editor */
	protected Text text;

	private Button button;

	private Composite table;

	private int textStyle = SWT.SINGLE;

	private int textLimit;

	/** true while the button's dialog is open: the focus it takes does not end the edit */
	private boolean inDialog;

	/**
	 * @param parent the table (or tree) the editor works in
	 */
	public TableTextButtonCellEditor(Composite parent) {
		super(parent, SWT.NONE);
		this.table = parent;
	}

	/**
	 * @param textStyle style of the text field, e.g. SWT.SINGLE
	 * @param textLimit the most characters the text takes; 0 for no limit
	 */
	public TableTextButtonCellEditor(CommonTableViewer viewer, int textStyle, int textLimit) {
		// The no-argument CellEditor constructor builds no controls yet, so textStyle and
		// textLimit can be assigned before create() builds them.
		super();
		this.table = viewer.getTable();
		this.textStyle = textStyle;
		this.textLimit = textLimit;
		// The controls are built only now, once the fields hold their values.
		create(table);
	}

	/** the table (or tree) the editor works in */
	public Composite getTable() {
		return table;
	}

	@Override
	protected Control createControl(Composite parent) {
		Composite editor = new Composite(parent, SWT.NONE);
		editor.setFont(parent.getFont());
		editor.setBackground(parent.getBackground());
		editor.setLayout(new EditorLayout());

		text = new Text(editor, textStyle);
		// A limit of 0 or less leaves the text unlimited.
		if (textLimit > 0) {
			text.setTextLimit(textLimit);
		}
		text.setFont(parent.getFont());
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter applies the value and ends the edit. Esc cancels it.
				if (e.character == SWT.CR) {
					applyValue();
				} else if (e.character == SWT.ESC) {
					fireCancelEditor();
				}
			}
		});
		// Every keystroke marks the editor dirty and reports whether the new text passes
		// isCorrect, so the validator's error state follows the typing.
		text.addModifyListener(e -> {
			markDirty();
			valueChanged(true, isCorrect(text.getText()));
		});
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// the button gets the focus only after the text has lost it: look once it has moved
				text.getDisplay().asyncExec(() -> {
					// The edit ends only when the focus has left both the text and the button. The
					// button can already be disposed when the runnable runs, so its state is
					// checked first.
					if (!button.isDisposed() && !button.isFocusControl()) {
						TableTextButtonCellEditor.this.focusLost();
					}
				});
			}
		});

		button = new Button(editor, SWT.DOWN);
		button.setText("...");
		button.setFont(parent.getFont());
		button.addListener(SWT.Selection, e -> {
			// While the dialog is open, the button's lost focus must not end the edit. The flag
			// brackets the call for that reason.
			inDialog = true;
			Object newValue = openDialogBox(editor);
			inDialog = false;
			// The editor may be disposed by the time the dialog returns. A non-null result
			// replaces the text and applies it. A null result gives the focus back to the text and
			// the edit goes on.
			if (newValue != null && !text.isDisposed()) {
				text.setText(newValue.toString());
				applyValue();
			} else if (!text.isDisposed()) {
				text.setFocus();
			}
		});
		button.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Focus moving from the button back to the text keeps the edit alive.
				if (!inDialog && !text.isDisposed() && !text.isFocusControl()) {
					TableTextButtonCellEditor.this.focusLost();
				}
			}
		});
		return editor;
	}

	private void applyValue() {
		// The editor is marked dirty before applying, so the value counts as changed even when
		// Enter is pressed on untouched text or the dialog set it.
		markDirty();
		fireApplyEditorValue();
		deactivate();
	}

	/**
	 * Opens the dialog that chooses the value.
	 * @return the new value, or null to keep the current one
	 */
	protected abstract Object openDialogBox(Control cellEditorWindow);

	@Override
	protected Object doGetValue() {
		return text.getText();
	}

	@Override
	protected void doSetValue(Object value) {
		// Null shows as empty text. doGetValue then returns "", never null.
		text.setText(value == null ? "" : value.toString());
	}

	@Override
	protected void doSetFocus() {
		text.setFocus();
		// The whole text is selected, so typing replaces the value.
		text.selectAll();
	}

	/** the text on the left, the button on the right as wide as it needs */
	private class EditorLayout extends Layout {
		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean force) {
			Point textSize = text.computeSize(wHint, hHint, force);
			Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
			// The two controls sit side by side: their widths add up and the taller one sets the
			// height.
			return new Point(textSize.x + buttonSize.x, Math.max(textSize.y, buttonSize.y));
		}

		@Override
		protected void layout(Composite composite, boolean force) {
			Rectangle area = composite.getClientArea();
			// The button gets its preferred width at the cell's height and the text gets the rest,
			// never less than 0. Example: area 100 wide, button 24 gives a text of 0..76 and a
			// button of 76..100.
			Point buttonSize = button.computeSize(SWT.DEFAULT, area.height, force);
			text.setBounds(0, 0, Math.max(0, area.width - buttonSize.x), area.height);
			button.setBounds(area.width - buttonSize.x, 0, buttonSize.x, area.height);
		}
	}
}
