/*
 * Wizard page that loads users from the user DAO into a read-only combo and remembers the chosen
 * one, which getSelectedUser exposes. lazyCreateControl builds the layout and then calls
 * refreshUserCombo, which fills the combo and preselects the first user. The combo listener then
 * keeps selectedUser in step with the users list by index. The Next button state is pushed
 * straight onto the containing dialog, which must be an FDWizardDialog when the wizard is an
 * FDWizard and an MVDWizardDialog otherwise. afterCurrentPageShow later enables Next from a
 * background thread by way of the UI thread.
 */
package com.norrolix.manager.inferControl;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.inferControl.fd.FDWizard;
import com.norrolix.manager.inferControl.fd.FDWizardDialog;
import com.norrolix.manager.inferControl.mvd.MVDWizardDialog;
import com.norrolix.manager.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SelectUserPage extends AbstractWizardPage {

	private Combo userCombo;
	private Wizard wizard;
	private List<User> users = new ArrayList<User>();
	
	/**
	 * Resolved from DaoFactory when the page object is constructed, not when its controls are
	 * built.
	 */
	IUserDao userDao = DaoFactory.getDao(IUserDao.class);
	private User selectedUser;
	
	public SelectUserPage(Wizard wizard) {
		super("SELECTUSER",
			 Messages.getMessage("manager.infer_control.select_user_page.set_user_to_infer_control"),
			 null);
		
		this.wizard = wizard;
	}
	
	public void lazyCreateControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		container.setLayout(gridLayout);
		
		Composite selectComposite = new Composite(container, SWT.NONE);
		GridLayout selectLayout = new GridLayout();
		selectLayout.marginWidth = 80;
		selectLayout.marginHeight = 50;
		selectLayout.numColumns = 2;
		selectComposite.setLayout(selectLayout);
		Label userlabel = new Label(selectComposite, SWT.NONE);
		userlabel.setText(Messages.getMessage("manager.infer_control.select_user_page.user")); 
		
		userCombo = new Combo(selectComposite, SWT.READ_ONLY);
		GridData gridData = new  GridData(SWT.CENTER, SWT.CENTER, true, false);
		gridData.widthHint = 160;
		userCombo.setLayoutData(gridData);	
		userCombo.addSelectionListener(new SelectionAdapter(){
			
			@Override
			public void widgetSelected(SelectionEvent event) {//记录选中的用户
				// The combo items were added in the same order as the users list, so the selection
				// index is also the list index.
				int index = userCombo.getSelectionIndex();
				SelectUserPage.this.selectedUser  = SelectUserPage.this.users.get(index);
			}
			
		});
		refreshUserCombo();	
	}
	
	private void refreshUserCombo(){
		// Replaces the whole list. A null result leaves the combo empty, with nothing preselected
		// and Next disabled.
		users = userDao.getUsers();
		userCombo.removeAll();
		if(users != null){
			for(User user : users){
				userCombo.add(user.getName());
			}
			// With at least one user, the first is selected both in the combo and in selectedUser,
			// so Next works without touching the combo.
			if(users.size()>0){
				userCombo.select(0);
				selectedUser  = users.get(0);
			}
		}
		// Next is enabled only when the combo shows some text, which after removeAll means at
		// least one user was added.
		if( StringUtil.isEmpty(userCombo.getText())) {
			setNextPageEnabled(false);
		}
		else {
			setNextPageEnabled(true);
		}
	}
	
	public void afterCurrentPageShow() {
		final Display display = getShell().getDisplay();
		// The single worker only schedules work back onto the UI thread with asyncExec, and
		// shutdown right after submit lets that thread end once the task finishes. The effect is
		// that Next is enabled and the cursor restored whatever refreshUserCombo decided.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Callable<Throwable>() {
			@Override
			public Throwable call() throws Exception {
				try {
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							setNextPageEnabled(true);
						    SWTUtility.showNormalCursor(getShell());
						}
					});
					return null;
				} catch (final Throwable t) {
	           // Reached if asyncExec itself throws; the trace is printed on the UI thread. The
	           // Future returned by submit is not kept, so the returned Throwable is not seen by
	           // the caller.
	           display.asyncExec(new Runnable() {
					   @Override
					   public void run() {
						   t.printStackTrace();
						   setNextPageEnabled(true);
					   }
	           });
	           return t;
				}
			}
		});
		executor.shutdown();
	}
	
	public Wizard getWizard(){
		return wizard;
	}
	
	private void setNextPageEnabled(boolean enabled){
		// Both branches cast getContainer(); a container of any other dialog type throws
		// ClassCastException here.
		if(wizard instanceof FDWizard){	
			FDWizardDialog wizardDialog = (FDWizardDialog) getContainer();
			wizardDialog.getButton(IDialogConstants.NEXT_ID).setEnabled(enabled);	
		}
		else{
			MVDWizardDialog wizardDialog = (MVDWizardDialog) getContainer();
			wizardDialog.getButton(IDialogConstants.NEXT_ID).setEnabled(enabled);	
		}
	}
	
	public User getSelectedUser(){
		return selectedUser;
	}
	public void setSelectedUser(User selectedUser){
		this.selectedUser = selectedUser;
	}
}
