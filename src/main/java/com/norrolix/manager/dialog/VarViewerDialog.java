/*
 * Small dialog for naming a debug variable, either a new one to add to the debug variable table or
 * an existing one being renamed. On OK, checkField validates the name, the Variable is renamed and
 * cleared, and its value is fetched asynchronously when the debug form is initialised. In that
 * case the dialog closes only after the fetch reports back; otherwise it closes at once.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.debug.DebugBottomTabFolder;
import com.norrolix.manager.editor.debug.DebugVariableTableViewer;
import com.norrolix.manager.editor.debug.IDebugAsyncListener;
import com.norrolix.manager.model.Variable;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class VarViewerDialog extends AbstractDialog {
	private DebugVariableTableViewer viewVarTv;
	private DebugBottomTabFolder debugBottomTabFolder;
	private Text contentText;
	private boolean isAdd;
	private Variable var;

	public VarViewerDialog(DebugBottomTabFolder debugBottomTabFolder, Variable var, boolean isAdd) {
		super(debugBottomTabFolder.getBottomTabFolder().getShell());
		this.debugBottomTabFolder = debugBottomTabFolder;
		this.viewVarTv = debugBottomTabFolder.getViewVariableTv();
		this.isAdd = isAdd;
		this.var = var;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.var_value"));
		newShell.setImage(ImageFactory.getImage(Images.VARIABLE_VIEW));
		SWTUtility.centerShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		comp.setLayout(gl);

		Label contentLabel = new Label(comp, SWT.NONE);
		contentLabel.setText(Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.dialog_var_name"));

		contentText = new Text(comp, SWT.BORDER);
		contentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Prefilled with the variable's trimmed name, or left empty when it has none.
		contentText.setText(StringUtil.trimToEmpty(var.getName()));

		return comp;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created, so the dialog offers no cancel button of its own.
		createButton(parent, OK, Messages.getMessage("manager.dialog.base_property_dialog.ok"), true);
	}

	public boolean isHelpAvailable() {
		return false;
	}
	
	/**
	 * Rejects a blank trimmed name. When adding, it also rejects a name equal to one already in
	 * the table (an exact, case-sensitive String comparison). Editing an existing variable skips
	 * the duplicate check, and focus returns to the text field on failure.
	 */
	private boolean checkField(){
		String varName = StringUtil.trimToEmpty(contentText.getText());
		if (StringUtil.isEmpty(varName)) {
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.add_var_empty_error"));
			contentText.forceFocus();
			return false;
		}
		List<String> varNameList = new ArrayList();
		Object[] objs = viewVarTv.getElements();
		if(objs != null && objs.length > 0){
			for(Object tmpObj : objs){
				varNameList.add(((Variable)tmpObj).getName());
			}
		}
		if(varNameList.contains(varName) && isAdd){
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.add_var_name_exist"));
			contentText.forceFocus();
			return false;
		}
		return true;
	}

	protected void okPressed() {
		if (checkField()) {
			final String varName = StringUtil.trimToEmpty(contentText.getText());
			var.setName(varName);
			var.clean();
			// New variables are added to the table before their value is known, so they appear
			// even when no value is fetched.
			if (isAdd)
				viewVarTv.add(var);

			if(debugBottomTabFolder.getDebugForm().isInited()){
				// Only the new name is requested. On success the first result, if any, replaces
				// the variable's data and the row is refreshed. On failure the row is refreshed as
				// is. Both paths then close the dialog through the parent's okPressed.
				debugBottomTabFolder.getVariables(new String[]{varName}, new IDebugAsyncListener<List<Variable>>() {
					@Override
					public void onSuccess(List<Variable> result) {
						if(result.size() > 0){
							var.reset(result.get(0));
							viewVarTv.refresh(var);
						}
						VarViewerDialog.super.okPressed();
					}

					@Override
					public void onFailure(Throwable caught) {
						viewVarTv.refresh(var);
						VarViewerDialog.super.okPressed();
					}

					@Override
					public List<Variable> execute() throws Throwable {
						return null;
					}});
			} else {
				super.okPressed();
			}
		}
	}
}
