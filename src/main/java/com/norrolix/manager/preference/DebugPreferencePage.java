/*
 * Builds a preference page with one checkbox that turns debug result limits on and two integer
 * fields for a length limit and a count limit, all bound to the shared ManagerPreference store.
 * The checkbox overrides valueChanged, doLoad and doLoadDefault so that each calls
 * setEnabledForLimit, which greys out both integer fields whenever limits are off.
 * ManagerPreference.getDebugResultLengthLimit and getDebugResultCountLimit read these same keys.
 */
package com.norrolix.manager.preference;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DebugPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage{
	
	private BooleanFieldEditor enableResultLimitFieldEditor;
	
	private IntegerFieldEditor resultLengthLimitFieldEditor;
	
	private IntegerFieldEditor resultCountLimitFieldEditor;
	
	/**
	 * GRID lays the field editors out in columns of one parent, and the store is set here so every
	 * editor added later loads from and saves to the ManagerPreference store.
	 */
	public DebugPreferencePage(){
		super(GRID);
		setPreferenceStore(ManagerPreference.getPreferenceStore());
	}
	
	
	/**
	 * Nothing to prepare here, because the constructor already assigns the store.
	 */
	@Override
	public void init(IWorkbench workbench) {}
	
	protected void createFieldEditors() {
		final Composite fieldParentComposite = getFieldEditorParent();
		
		// The key must match the one ManagerPreference reads. These overrides dereference both
		// integer editors, which is safe only because loading and editing happen after
		// createFieldEditors has assigned them.
		enableResultLimitFieldEditor=new BooleanFieldEditor(
				"manager.debug.ebableResultLimit", 
				Messages.getMessage("manager.preference.debug_preference_page.enable_result_limit"),
				fieldParentComposite){
			
			protected void valueChanged(boolean oldValue, boolean newValue) {
				super.valueChanged(oldValue, newValue);
				setEnabledForLimit(newValue, fieldParentComposite);
			}
			
			// Re-applies enablement once the stored value is read, so the page opens with the
			// integer fields disabled when limits are off.
			protected void doLoad() {
				super.doLoad();
				setEnabledForLimit(getBooleanValue(), fieldParentComposite);
			}
			
			protected void doLoadDefault() {
		        super.doLoadDefault();
		        setEnabledForLimit(getBooleanValue(), fieldParentComposite);
		    }
		};
		addField(enableResultLimitFieldEditor);
		
		
		// The three leading spaces indent this label under the checkbox that controls it.
		resultLengthLimitFieldEditor=new IntegerFieldEditor(
				"manager.debug.resultLengthLimit",
				"   "+Messages.getMessage("manager.preference.debug_preference_page.result_length_limit"),
				fieldParentComposite){

			// Lays out in the page's own parent, then pins the text box to a width hint of 80,
			// aligned at the start instead of stretched across the column.
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint=80;
				gridData.horizontalAlignment=SWT.BEGINNING;
		    }
			
			
		};
		// Rejects 0 and negatives, which makes the page invalid. ManagerPreference multiplies the
		// accepted number by 1024 * 1024.
		resultLengthLimitFieldEditor.setValidRange(1, Integer.MAX_VALUE);
		addField(resultLengthLimitFieldEditor);
		
		
		resultCountLimitFieldEditor=new IntegerFieldEditor(
				"manager.debug.resultCountLimit",
				"   "+Messages.getMessage("manager.preference.debug_preference_page.result_count_limit"),
				fieldParentComposite){

			protected void doFillIntoGrid(Composite parent, int numColumns) {
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint=80;
				gridData.horizontalAlignment=SWT.BEGINNING;
		    }
			
			
		};
		// Rejects 0 and negatives, which makes the page invalid.
		resultCountLimitFieldEditor.setValidRange(1, Integer.MAX_VALUE);
		addField(resultCountLimitFieldEditor);

	}

	
	/**
	 * Both integer editors follow the one checkbox value. Disabling only greys out their controls
	 * and leaves their stored numbers as they are.
	 */
	private void setEnabledForLimit(boolean newValue,
			Composite fieldParentComposite) {
		resultCountLimitFieldEditor.setEnabled(newValue, fieldParentComposite);
		resultLengthLimitFieldEditor.setEnabled(newValue, fieldParentComposite);
	}
		
}
