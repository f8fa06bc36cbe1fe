/*
 * Collects a flashback query condition from one of three radio choices: a date and time, an LSN,
 * or a transaction ID. Selecting a radio enables only its own input fields. okPressed validates
 * the active choice and then builds the matching clause text into flashbackConditon, which
 * getFlashbackConditon exposes. The timestamp choice is selected on open, so the LSN and trxid
 * fields start disabled.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.util.Date;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FlashbackQueryDialog extends AbstractDialog {
	private Button flashbackTimestampButton;
	private DateChooserCombo flashbackDateChooser;
	private SWTTimeChooser flashbackTimeChooser;
	private Button flashbackLsnButton;
	private Text flashbackLsnText;
	private Button flashbackTrxidButton;
	private Text flashbackTrxidText;
	/**
	 * Starts empty and stays empty unless OK passes validation, so a cancelled dialog leaves an
	 * empty string.
	 */
	private String flashbackConditon = "";
	
	public FlashbackQueryDialog(Shell parentShell){
		super(parentShell);
		this.setShellStyle(SWT.DIALOG_TRIM);
	}
	
	public String getFlashbackConditon() {
		return flashbackConditon;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("isql.dialog.flashback_query_dialog.title.flashback_query_condition"));
		shell.setSize(500, 200);
		SWTUtility.centerShell(shell);
		shell.setImage(ImageFactory.getImage(Images.FLASHBACK));
		WorkbenchManager.setHelp(shell, "com.norrolix.manager.FlashbackQueryDialog");
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		
		// Three columns: each radio button takes the first cell and its inputs fill the other two,
		// with the date and time choosers taking one cell each and the LSN and trxid texts
		// spanning both.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootContainer.setLayout(gridLayout);
		
		GridData gridData;
		
		flashbackTimestampButton = new Button(rootContainer, SWT.RADIO);
		flashbackTimestampButton.setText(Messages.getMessage("isql.dialog.flashback_query_dialog.label.flashback_query_timestamp"));
		flashbackTimestampButton.setSelection(true);
		
		flashbackDateChooser = new DateChooserCombo(rootContainer, SWT.BORDER);
		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		flashbackDateChooser.setLayoutData(gridData);
		flashbackDateChooser.setFormatter(new DateFormatter(("yyyy-MM-dd"), ("yyyy-MM-dd")));
		// Initialises the date field from the current time passed through DateUtil.parse with the
		// same pattern the formatter uses.
		flashbackDateChooser.setValue(DateUtil.parse(new Date(), "yyyy-MM-dd"));
		
		flashbackTimeChooser = new SWTTimeChooser(rootContainer, SWT.BORDER);
		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		flashbackTimeChooser.setLayoutData(gridData);
		
		flashbackLsnButton = new Button(rootContainer, SWT.RADIO);
		flashbackLsnButton.setText("LSN");
		flashbackLsnButton.setSelection(false);
		flashbackLsnText = new Text(rootContainer, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		flashbackLsnText.setLayoutData(gridData);
		flashbackLsnText.setEnabled(false);
		
		flashbackTrxidButton = new Button(rootContainer, SWT.RADIO);
		flashbackTrxidButton.setText(Messages.getMessage("isql.dialog.flashback_query_dialog.label.flashback_query_trxid"));
		flashbackTrxidButton.setSelection(false);
		flashbackTrxidText = new Text(rootContainer, SWT.BORDER);
		flashbackTrxidText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		flashbackTrxidText.setEnabled(false);
		flashbackTrxidText.setMessage(Messages.getMessage("isql.dialog.flashback_query_dialog.info.trxid_version"));
		
		
		//click event
		flashbackTimestampButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (flashbackTimestampButton.getSelection()) {
					flashbackDateChooser.setEnabled(true);
					flashbackTimeChooser.setEnabled(true);
					flashbackLsnText.setEnabled(false);
					flashbackTrxidText.setEnabled(false);
				}
			}
		});
		
		flashbackLsnButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (flashbackLsnButton.getSelection()) {
					flashbackDateChooser.setEnabled(false);
					flashbackTimeChooser.setEnabled(false);
					flashbackLsnText.setEnabled(true);
					flashbackTrxidText.setEnabled(false);
				}
			}
		});
		
		flashbackTrxidButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (flashbackTrxidButton.getSelection()) {
					flashbackDateChooser.setEnabled(false);
					flashbackTimeChooser.setEnabled(false);
					flashbackLsnText.setEnabled(false);
					flashbackTrxidText.setEnabled(true);
				}
			}
		});
		
		return rootContainer;
	}

	@Override
	protected void okPressed() {
		// On a failed check the dialog stays open and the condition keeps its previous value.
		if (!checkFields()) {
			return;
		}
		
		//timestamp查询
		if (flashbackTimestampButton.getSelection()) {
			String date = flashbackDateChooser.getText();
			String time = flashbackTimeChooser.getTimeEditor().getText();
			
			// Joins date and time with a space inside quotes, giving when timestamp '<date>
			// <time>' with the date in the yyyy-MM-dd form the formatter shows.
			flashbackConditon = new StringBuilder("when timestamp '").append(date.concat(" ").concat(time)).append("'").toString();
		} 
		// trxid查询
		else if (flashbackTrxidButton.getSelection()){ 
			// Input 42 yields when trxid 42. The LSN branch below is reached only when neither
			// other radio is selected, and input 1000 gives as of lsn 1000.
			flashbackConditon = new StringBuilder("when trxid ").append(flashbackTrxidText.getText()).toString();
		}
		//lsn查询
		else { 
			flashbackConditon = new StringBuilder("as of lsn ").append(flashbackLsnText.getText()).toString();
		}
		super.okPressed();
	}
	
	private boolean checkFields() {
		// For the timestamp choice only the date text is checked; the time editor's text is used
		// as is.
		String value = flashbackDateChooser.getText();
		
		//timestamp字段是否为空
		if (flashbackTimestampButton.getSelection() && StringUtil.isEmpty(value)) {
			SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("isql.dialog.flashback_query_dialog.error.timestamp_invalid"));
			flashbackDateChooser.setFocus();
			return false;
		}
		
		//lsn字段合法性检查
		value = flashbackLsnText.getText();
		// Fields of unselected choices are skipped, so leftover invalid text in a disabled field
		// never blocks OK.
		if (flashbackLsnButton.getSelection() && !isValid(value)) {
			SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("isql.dialog.flashback_query_dialog.error.lsn_invalid"));
			flashbackLsnText.setFocus();
			return false;
		}
		
		//trxid字段合法性检查
		value = flashbackTrxidText.getText();
		if (flashbackTrxidButton.getSelection() && !isValid(value)) {
			SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("isql.dialog.flashback_query_dialog.error.trxid_invalid"));
			flashbackTrxidText.setFocus();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts only non-empty text that Integer.parseInt reads as zero or more: 7 passes, while -1
	 * and abc fail, and anything above 2147483647 also fails because parsing overflows.
	 */
	private boolean isValid(String input) {
		if (input == null || input.length() == 0) {
			return false;
		}
		
		try {
            int i = Integer.parseInt(input);
            if (i >= 0) {
            	return true;
            }
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
	} 
}
