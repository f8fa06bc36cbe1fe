/*
 * Modal picker for a constraint type. Four radio buttons sit on one row after a label, with
 * primary key preselected. On OK the selected button is mapped to a ConstraintModel type code,
 * which callers read with getConsType after the dialog closes.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.dialog.table.ConstraintModel;
import com.norrolix.common.util.SystemUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 添加约束类型的对话框
 * 
 */
class ConstraintDialog extends AbstractDialog {

	private Label consTypeLabel;
	private Button pkBtn;
	private Button fkBtn;
	private Button ckBtn;
	private Button ukBtn;
	private int consType;

	public ConstraintDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages
				.getMessage("manager.dialog.constraint_dialog.title"));
		// getOS returning 1 gets a smaller shell than any other value; the shell is centred after
		// it is sized.
		if (SystemUtil.getOS() == 1) {
			newShell.setSize(500, 120);
		} else {
			newShell.setSize(600, 170);
		}
		SWTUtility.centerShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite comp = (Composite) super.createDialogArea(parent);
		// Five columns put the label and the four radio buttons on a single row.
		GridLayout gl = new GridLayout(5, false);
		gl.marginTop = 8;
		gl.marginBottom = 6;
		gl.marginLeft = 24;
		gl.marginRight = 10;
		comp.setLayout(gl);

		consTypeLabel = new Label(comp, SWT.NONE);
		consTypeLabel.setText(Messages
				.getMessage("manager.dialog.constraint_dialog.label_constype"));

		pkBtn = new Button(comp, SWT.RADIO);
		pkBtn.setText(Messages
				.getMessage("manager.dialog.constraint_dialog.btn_pk"));
		// Preselecting one radio means the group always has a selection, so checkField always
		// finds one of the four checked.
		pkBtn.setSelection(true);

		fkBtn = new Button(comp, SWT.RADIO);
		fkBtn.setText(Messages
				.getMessage("manager.dialog.constraint_dialog.btn_fk"));

		ckBtn = new Button(comp, SWT.RADIO);
		ckBtn.setText(Messages
				.getMessage("manager.dialog.constraint_dialog.btn_ck"));

		ukBtn = new Button(comp, SWT.RADIO);
		ukBtn.setText(Messages
				.getMessage("manager.dialog.constraint_dialog.btn_uk"));

		return comp;
	}

	@Override
	protected void okPressed() {
		// checkField returns true in every branch, so OK always closes; calling it first is what
		// stores consType before the dialog ends.
		if (checkField()) {
			super.okPressed();
		}
	}

	/**
	 * Tests the radios in order: primary, foreign, check. The final else gives the unique code
	 * whenever none of the first three is selected.
	 */
	private boolean checkField() {
		if (pkBtn.getSelection()) {
			consType = ConstraintModel.CONS_PK;
		} else if (fkBtn.getSelection()) {
			consType = ConstraintModel.CONS_FK;
		} else if (ckBtn.getSelection()) {
			consType = ConstraintModel.CONS_CK;
		} else {
			consType = ConstraintModel.CONS_UK;
		}
		return true;
	}

	/**
	 * Only set when OK is pressed; before that, or after Cancel, it holds the int default 0.
	 */
	public int getConsType() {
		return consType;
	}
}
