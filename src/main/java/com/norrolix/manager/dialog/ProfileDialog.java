/*
 * Creates or modifies a database profile inside the inherited multi-page user dialog. addPages
 * builds the general, resource-limit and DDL pages, and initDialogSelf fills the first two from
 * profile. checkField copies trimmed widget text into tempProfile. service and buildDDL then hand
 * tempProfile to the DAO, together with the original profile when modifying. actionType 1 is the
 * create path and 2 the modify path; after a successful modify, profile.reset(tempProfile) writes
 * the edits back.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IProfileDao;
import com.norrolix.manager.model.Profile;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ProfileDialog extends UserDialog {
	
	private Label profileNameLabel;
	private CaseTextViewer profileNameTv;
	
	private Profile profile;
	/**
	 * Receives the values the user entered. When creating it is the same object as profile; when
	 * modifying it is a separate copy, so profile keeps the old values until the save succeeds.
	 */
	private Profile tempProfile;
	private IProfileDao profileDao = DaoFactory.getDao(IProfileDao.class);
	
	public ProfileDialog(int actionType) {
		super(actionType);
		this.session = SessionContext.currentSession();
		this.actionType = actionType;
		this.session = SessionContext.currentSession();
	}
	
	public ProfileDialog(Profile profile, int actionType) {
		this(actionType);
		this.profile = profile;
		// creating edits the given profile directly; modifying works on a copy
		if(actionType == 1)
			this.tempProfile = profile;
		else {
			// The copy starts with only id and name. checkField fills in the resource fields
			// before any DAO call, and the DAO then receives the new values in tempProfile and the
			// old ones in profile.
			tempProfile = new Profile();
			tempProfile.setId(profile.getId());
			tempProfile.setName(profile.getName());
		}
	}
	
	protected String getDatabaseObjectName() {
		return profile.getFullName();
	}

	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.profile");
	}

	public Image getTitleImage() {
		return ImageFactory.getImage(Images.PROFILE);
	}
	
	public String getHelpId() {
		return super.getHelpId();
	}
	
	/**
	 * The general page is added first, at index 0, which is the page checkField selects when the
	 * name is missing.
	 */
	protected void addPages() {
		addGeneralPage();
		addResourceLimitPage();
		addDDLPage();
	}
	
	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.profile_dialog.page_general")); //$NON-NLS-1$
		
		GridLayout gl = (GridLayout)comp.getLayout();
		// Four columns: the label takes one, and the name viewer spans the other three through its
		// GridData.
		gl.numColumns = 4;
		gl.verticalSpacing = 15;
		gl.makeColumnsEqualWidth = false;
		
		profileNameLabel = new Label(comp, SWT.NONE);
		profileNameLabel.setText(Messages.getMessage("manager.dialog.profile_dialog.label_text_profilename"));
		
		profileNameTv = new CaseTextViewer(comp, SWT.BORDER, 
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1);
		profileNameTv.getControl().setLayoutData(gd);

		profileNameTv.getControl().setFocus();
	}
	
	protected void initDialogSelf() {
		initGeneralPage();
		initResourceLimitPage();
	}
	
	protected void initGeneralPage() {
		// Makes the session captured at construction current again before the widgets are filled.
		SessionContext.setCurrentSession(this.session);

		profileNameTv.getControl().setFocus();
		
		// In modify mode the name is shown but locked, since checkField reads the name only when
		// creating.
		if(actionType == 2) {
			profileNameTv.getControl().setText(profile.getName());
			profileNameTv.getControl().setEditable(false);
		}
	}
	
	/**
	 * Copies each resource-limit string from profile into its inherited text viewer; password
	 * grace time is copied only when Globals.BMJ is false. When Globals.BMJ is true, every limit
	 * viewer except inactive account time is also enabled. Each of those viewers whose stored
	 * value is the empty string is given a fixed default, and a non-empty stored value is kept as
	 * it is.
	 */
	private void initResourceLimitPage() {
		String text = profile.getSessionPerUser();
		sessionPerUserText.getControl().setText(text);
		
		text = profile.getGlobalSessionPerUser();
		globalSessionPerUserText.getControl().setText(text);
		
		text = profile.getConnectIdleTime();
		connectIdleTimeText.getControl().setText(text);
		
		text = profile.getConnectTime();
		connectTimeText.getControl().setText(text);
		
		text = profile.getInactiveAccountTime();
		inactiveAccountTimeText.getControl().setText(text);
		
		text = profile.getFailedLoginAttemps();
		failedLoginAttempsText.getControl().setText(text);
		
		text = profile.getPasswordLifeTime();
		passwordLifeTimeText.getControl().setText(text);
		
		text = profile.getPasswordReuseTime();
		passwordResueTimeText.getControl().setText(text);
		
		text = profile.getPasswordReuseMax();
		passwordResueMaxText.getControl().setText(text);
		
		text = profile.getPasswordLockTime();
		passwordLockTimeText.getControl().setText(text);
		
		if(!Globals.BMJ){
			text = profile.getPasswordGraceTime();
			passwordGraceTimeText.getControl().setText(text);
		}
		
		text = profile.getCpuPerSession();
		cpuPerSessionText.getControl().setText(text);
		
		text = profile.getCpuPerCall();
		cpuPerCallText.getControl().setText(text);
		
		text = profile.getReadPerSession();
		readPerSessionText.getControl().setText(text);
		
		text = profile.getReadPerCall();
		readPerCallText.getControl().setText(text);
		
		text = profile.getMemSpace();
		memSpaceText.getControl().setText(text);
		
		if(Globals.BMJ){
			sessionPerUserText.getControl().setEnabled(true);
			// The default replaces the text only when the stored value equals ""; for example, a
			// stored "10" stays 10.
			if(StringUtil.equals("", profile.getSessionPerUser()))
				sessionPerUserText.getControl().setText("32768");
			
			globalSessionPerUserText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getGlobalSessionPerUser()))
				globalSessionPerUserText.getControl().setText("32768");
			
			connectIdleTimeText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getConnectIdleTime()))
				connectIdleTimeText.getControl().setText("1440");
			
			connectTimeText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getConnectTime()))
				connectTimeText.getControl().setText("1440");
			
			failedLoginAttempsText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getFailedLoginAttemps()))
				failedLoginAttempsText.getControl().setText("5");
			
			passwordLifeTimeText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getPasswordLifeTime()))
				passwordLifeTimeText.getControl().setText("7");
			
			passwordResueTimeText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getPasswordReuseTime()))
				passwordResueTimeText.getControl().setText("365");
			
			passwordResueMaxText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getPasswordReuseMax()))
				passwordResueMaxText.getControl().setText("32768");
			
			passwordLockTimeText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getPasswordLockTime()))
				passwordLockTimeText.getControl().setText("1440");
			
			cpuPerSessionText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getCpuPerSession()))
				cpuPerSessionText.getControl().setText("31536000");
			
			cpuPerCallText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getCpuPerCall()))
				cpuPerCallText.getControl().setText("86400");
			
			readPerSessionText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getReadPerSession()))
				readPerSessionText.getControl().setText("2147483646");
			
			readPerCallText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getReadPerCall()))
				readPerCallText.getControl().setText("2147483646");
			
			memSpaceText.getControl().setEnabled(true);
			if(StringUtil.equals("", profile.getMemSpace()))
				memSpaceText.getControl().setText("2147483647");
		}
	}
	
	/**
	 * Runs the strict field check first, so an empty name stops the save before any DAO work. A
	 * non-null Throwable from doService shows the create or modify failure message and returns
	 * false, which keeps the dialog open.
	 */
	protected boolean okPressedSelf() {
		if(!checkField(true))
			return false;
		Throwable t = doService();
		if(t != null) {
			if(actionType == 1)
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.profile_dialog.error.profile_create_fail"), t);
			else
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.profile_dialog.error.profile_modify_fail"), t);
			return false;
		}
		else {
			// When creating, tempProfile already is profile, so only the modify path needs the
			// copy back.
			if(actionType == 2)
				profile.reset(tempProfile);
			return true;
		}
	};
	
	/**
	 * Runs beforeService before the DAO call. Create stamps the double-quote preference onto
	 * tempProfile; modify passes the new values in tempProfile and the old ones in profile.
	 */
	protected void service() {
		beforeService();
		if(actionType == 1) {
			tempProfile.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			profileDao.createProfile(tempProfile);
		}
		else
			profileDao.modifyProfile(tempProfile, profile);
	}
	
	/**
	 * Calls checkField(false) so the DDL preview reflects the current widget text without showing
	 * error dialogs, even when the name is still empty.
	 */
	protected String buildDDL() {
		checkField(false);
		
		if(actionType == 1) {
			tempProfile.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			return profileDao.buildCreateProfileDDL(tempProfile);
		}
		else
			return profileDao.buildModifyProfileDDL(tempProfile, profile);
	}

	/**
	 * With check true, an empty trimmed name in create mode shows an error, switches to page 0,
	 * focuses the name field and returns false. In every other case it returns true after copying
	 * the widget values. Each value is trimmed with trimToEmpty and stored as text without numeric
	 * validation. Password grace time is skipped when Globals.BMJ is true, matching
	 * initResourceLimitPage.
	 */
	private boolean checkField(boolean check) {
		if(actionType == 1) {
			String profileName = StringUtil.trimToEmpty(profileNameTv.getControl().getText());
			if(check && StringUtil.isEmpty(profileName)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.profile_dialog.error.profile_name_can_not_be_null"));
				selectPage(0);
				profileNameTv.getControl().setFocus();
				return false;
			}
			else
				tempProfile.setName(profileName);
		}
		
		
		// Resource values are read in both modes, so tempProfile always carries the full set of
		// limits to the DAO.
		String text = StringUtil.trimToEmpty(sessionPerUserText.getControl().getText());
		tempProfile.setSessionPerUser(text);
		
		text = StringUtil.trimToEmpty(globalSessionPerUserText.getControl().getText());
		tempProfile.setGlobalSessionPerUser(text);
		
		text = StringUtil.trimToEmpty(connectIdleTimeText.getControl().getText());
		tempProfile.setConnectIdleTime(text);
		
		text = StringUtil.trimToEmpty(failedLoginAttempsText.getControl().getText());
		tempProfile.setFailedLoginAttemps(text);
		
		text = StringUtil.trimToEmpty(passwordLifeTimeText.getControl().getText());
		tempProfile.setPasswordLifeTime(text);
		
		text = StringUtil.trimToEmpty(passwordResueTimeText.getControl().getText());
		tempProfile.setPasswordReuseTime(text);
		
		text = StringUtil.trimToEmpty(passwordResueMaxText.getControl().getText());
		tempProfile.setPasswordReuseMax(text);
		
		text = StringUtil.trimToEmpty(passwordLockTimeText.getControl().getText());
		tempProfile.setPasswordLockTime(text);
		
		if(!Globals.BMJ){
			text = StringUtil.trimToEmpty(passwordGraceTimeText.getControl().getText());
			tempProfile.setPasswordGraceTime(text);
		}
		
		text = StringUtil.trimToEmpty(connectTimeText.getControl().getText());
		tempProfile.setConnectTime(text);
		
		text = StringUtil.trimToEmpty(inactiveAccountTimeText.getControl().getText());
		tempProfile.setInactiveAccountTime(text);
		
		text = StringUtil.trimToEmpty(cpuPerSessionText.getControl().getText());
		tempProfile.setCpuPerSession(text);
		
		text = StringUtil.trimToEmpty(cpuPerCallText.getControl().getText());
		tempProfile.setCpuPerCall(text);
		
		text = StringUtil.trimToEmpty(readPerSessionText.getControl().getText());
		tempProfile.setReadPerSession(text);
		
		text = StringUtil.trimToEmpty(readPerCallText.getControl().getText());
		tempProfile.setReadPerCall(text);
		
		text = StringUtil.trimToEmpty(memSpaceText.getControl().getText());
		tempProfile.setMemSpace(text);
		
		return true;
	}
}
