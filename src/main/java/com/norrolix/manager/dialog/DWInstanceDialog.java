/*
 * Collects the input for creating a new DWInstance in an existing group, on a general page and a
 * DDL page. The constructor loads the names of instances that can be configured, and
 * initGeneralPage puts them in a read-only combo. Four radio buttons pick the instance type. A
 * shared listener shows the archive-timer row only for the async type. checkField copies the
 * widgets into dwInst. It does this quietly for the DDL preview in buildDDL, and with error
 * dialogs in okPressed before the dialog runs its service step.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.custom.HideEnabledComposite;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.model.DWInstance;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DWInstanceDialog extends DatabaseObjectDialog {
	private Label groupNameLabel;
	private Text groupNameText;
	private Label instNameLabel;
	private Combo instNameCombo;
	private Label instTypeLabel;
	private Button primaryBtn;
	private Button realTimeBtn;
	private Button syncBtn;
	private Button asyncBtn;
	private HideEnabledComposite hcomp;
	private SelectionListener listener;
	private Label archTimerNameLabel;
	private Text archTimerNameText;
	private Label nullLabel;
	private Label tipLabel;
	
	private DWInstance dwInst;
	private List<String> instList;
	/**
	 * The DAO is set by a field initializer, so it is ready when the constructor reads the
	 * instance list.
	 */
	private IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
	
	public DWInstanceDialog(DWInstance dwInst) {
		this.dwInst = dwInst;
		// The list is read once, when the dialog is constructed; initGeneralPage later copies it
		// into the combo.
		instList = dwDao.getConfigableInstance();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(Messages.getMessage("manager.dialog.d_w_instance_dialog.title.new_instance"));
		newShell.setImage(ImageFactory.getImage(Images.DATA_WATCH_INSTANCE));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.DwInstanceDialog");
	}
	
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.d_w_instance_dialog.page.general"));
		// The page composite from newPage must use a GridLayout, or this cast fails.
		GridLayout gl = (GridLayout)comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		// Five columns fit a label plus the four radio buttons in the type row; the other rows use
		// a label and a control that spans four columns.
		gl.numColumns = 5;
		gl.verticalSpacing = 20;
		
		//观察组名称
		groupNameLabel = new Label(comp, SWT.NONE);
		groupNameLabel.setText(Messages.getMessage("manager.dialog.d_w_instance_dialog.label.group_name"));
		groupNameText = new Text(comp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		groupNameText.setLayoutData(gd);
		
		
		instNameLabel = new Label(comp, SWT.NONE);
		instNameLabel.setText(Messages.getMessage("manager.dialog.d_w_instance_dialog.label.instance_name"));
		instNameCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		instNameCombo.setLayoutData(gd);
		
		instTypeLabel = new Label(comp, SWT.NONE);
		instTypeLabel.setText(Messages.getMessage("manager.dialog.d_w_instance_dialog.label.instance_type"));
		primaryBtn = new Button(comp, SWT.RADIO);
		primaryBtn.setText(Messages.getMessage("manager.dialog.d_w_instance_dialog.label.primary"));
		realTimeBtn = new Button(comp, SWT.RADIO);
		realTimeBtn.setText(Messages.getMessage("manager.dialog.d_w_instance_dialog.label.realtime"));
		syncBtn = new Button(comp, SWT.RADIO);
		syncBtn.setText(Messages.getMessage("manager.dialog.d_w_instance_dialog.label.sync"));
		asyncBtn = new Button(comp, SWT.RADIO);
		asyncBtn.setText(Messages.getMessage("manager.dialog.d_w_instance_dialog.label.async"));
		
		// The timer row and the tip row sit in this child composite so they can be hidden or shown
		// together. It spans all five parent columns and has its own five equal columns with no
		// margins.
		hcomp = new HideEnabledComposite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 5;
		hcomp.setLayoutData(gd);
		gl = new GridLayout(5, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		hcomp.setLayout(gl);
		archTimerNameLabel = new Label(hcomp, SWT.NONE);
		archTimerNameLabel.setText(Messages.getMessage("manager.dialog.d_w_instance_dialog.label.timer_name"));
		archTimerNameText = new Text(hcomp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		archTimerNameText.setLayoutData(gd);
		// The empty label fills the first column, so the tip lines up under the timer text field.
		nullLabel = new Label(hcomp, SWT.NONE);
		tipLabel = new Label(hcomp, SWT.NONE);
		tipLabel.setText(Messages.getMessage("manager.dialog.d_w_instance_dialog.label.tip"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		tipLabel.setLayoutData(gd);
		
		// One listener serves all four radios. The timer widgets are hidden when primary, realtime
		// or sync is selected, and shown otherwise, which means async or no selection. The event
		// argument is never read, so initGeneralPage can call it with null.
		listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(primaryBtn.getSelection() || realTimeBtn.getSelection() || syncBtn.getSelection()) {
					hcomp.hide(archTimerNameLabel);
					hcomp.hide(archTimerNameText);
					hcomp.hide(nullLabel);
					hcomp.hide(tipLabel);
				} else {
					hcomp.show(archTimerNameLabel);
					hcomp.show(archTimerNameText);
					hcomp.show(nullLabel);
					hcomp.show(tipLabel);
				}
			}
		};
		primaryBtn.addSelectionListener(listener);
		realTimeBtn.addSelectionListener(listener);
		syncBtn.addSelectionListener(listener);
		asyncBtn.addSelectionListener(listener);
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}

	private void initGeneralPage() {
		groupNameText.setText(dwInst.getGroupName());
		groupNameText.setEditable(false);
		
		for(String inst : instList) {
			instNameCombo.add(inst);
		}
		// SWT ignores an out-of-range index, so with an empty list nothing is selected, and
		// checkField(true) later reports the empty name.
		instNameCombo.select(0);
		instNameCombo.setFocus();
		
		// A programmatic setSelection does not fire a selection event in SWT, so the listener is
		// invoked by hand to hide the timer row for the default type.
		primaryBtn.setSelection(true);
		listener.widgetSelected(null);
	}

	@Override
	protected void okPressed() {
		// On failure checkField has already shown an error and focused the bad field, and
		// returning here keeps the dialog open.
		if(checkField(true)) {
			Throwable t = doService();
			if(t != null) {
				// A failed create keeps the dialog open with the user's input intact; only a
				// successful create reaches super.okPressed.
				ExceptionDialog.showException(getShell(),Messages.getMessage("manager.dialog.d_w_instance_dialog.error.instance_create_fail"),t);
				return;
			}
			
			super.okPressed();
		}
	}

	protected void service() {
		beforeService();
		dwDao.createInstance(dwInst);
	}
	
	protected String buildDDL() {
		// With check off, no error dialogs appear and empty values are still copied into dwInst,
		// so the preview follows the current input even when it is incomplete.
		checkField(false);
		return dwDao.buildInstanceCreateDDL(dwInst);
	}

	private boolean checkField(boolean check) {
		String val;
		val = StringUtil.trimToEmpty(instNameCombo.getText());
		if(check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.d_w_instance_dialog.error.instance_can_not_be_null"));
			selectPage(0);
			instNameCombo.setFocus();
			return false;
		}
		dwInst.setName(val);
		
		// Radio buttons in one parent are mutually exclusive in SWT, so at most one of these
		// blocks runs. Primary maps to PRIMARY/REALTIME, realtime to STANDBY/REALTIME, sync to
		// STANDBY/SYNC and async to STANDBY/ASYNC.
		if(primaryBtn.getSelection()) {
			dwInst.setSysMode("PRIMARY");
			dwInst.setArchType("REALTIME");
		}
		
		if(realTimeBtn.getSelection()) {
			dwInst.setSysMode("STANDBY");
			dwInst.setArchType("REALTIME");
		}
		
		if(syncBtn.getSelection()) {
			dwInst.setSysMode("STANDBY");
			dwInst.setArchType("SYNC");
		}
		
		// Only the async branch writes archTimer. For the other types, any earlier timer value on
		// dwInst is left as it was.
		if(asyncBtn.getSelection()) {
			dwInst.setSysMode("STANDBY");
			dwInst.setArchType("ASYNC");
			
			val = StringUtil.trimToEmpty(archTimerNameText.getText());
			if(check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.d_w_instance_dialog.error.archive_timer_can_not_be_null"));
				selectPage(0);
				archTimerNameText.setFocus();
				return false;
			}
			dwInst.setArchTimer(val);
		}
		
		return true;
	}
}
