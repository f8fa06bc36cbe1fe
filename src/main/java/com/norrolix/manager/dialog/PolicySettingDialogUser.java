/*
 * Shows a dialog that applies a security policy to a user (actionType 1) or edits a policy the
 * user already has (any other value, with 2 used on save). When applying, the policy combo lists
 * only policies the user lacks, and choosing one reloads the level combos and the range and group
 * tables. When editing, the policy is fixed, and the user's original levels, range and group rows
 * and privilege bits are loaded into the org* fields. checkField copies the widget state into
 * tempUp and the cur* lists, which service() and buildDDL() then pass to the policy DAO. The level
 * combos cascade from max to default to row to min, so each one lists only levels from the combo
 * above it down to the end of levelList.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Group;
import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.Range;
import com.norrolix.manager.model.RangeGroupPriv;
import com.norrolix.manager.model.UserPolicy;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PolicySettingDialogUser extends DialogEditorAdapter {
	private Label userNameLabel;
	private Text userNameText;
	
	private Label policyNameLabel;
	private Combo policyNameCombo;

	private Label maxLevelNameLabel;
	private Combo maxLevelNameCombo;

	private Label defLevelNameLabel;
	private Combo defLevelNameCombo;

	private Label rowLevelNameLabel;
	private Combo rowLevelNameCombo;

	private Label minLevelNameLabel;
	private Combo minLevelNameCombo;
	
	//范围
	private  RangeGroupPrivTableViewer rangeTv;
	
	//组
	private  RangeGroupPrivTableViewer groupTv;
	
	//权限
	private Button readBtn;
	private Button fullBtn;
	private Button writeUpBtn;
	private Button writeDownBtn;
	private Button writeAccrossBtn;
	
	/**
	 * Loaded once in the constructor. policyList is used both to list policy names and to look up
	 * a Policy by name; upList holds the policies the user already has.
	 */
	private List<Policy> policyList 		= null;
	private List<UserPolicy> upList 		= null;
	private List<Level> levelList 			= null;
	private List<Range> rangeList 			= null;
	private List<Group> groupList 			= null;
	/**
	 * The cur lists are rebuilt on each checkField call and keep only rows whose read flag is set.
	 * The org lists are loaded from the DAO only when editing, and their rows' flags seed the
	 * table rows.
	 */
	private List<RangeGroupPriv> curRangeList 				= null;
	private List<RangeGroupPriv> orgRangeList 				= null;
	private List<RangeGroupPriv> curGroupList 				= null;
	private List<RangeGroupPriv> orgGroupList 				= null;
	
	/**
	 * Level names resolved from the user's stored level values before any edit, so the modify call
	 * can receive both old and new values.
	 */
	private String orgMaxLevel							     = null;
	private String orgMinLevel							     = null;
	private String orgDefLevel							     = null;
	private String orgRowLevel							     = null;
	
	private int orgPriv														= 0;
	
	/**
	 * up is the object passed in and tempUp is the one filled and sent to the DAO. When applying,
	 * both are the same object, so checkField writes straight into up. Otherwise tempUp is a
	 * separate copy whose values reach up only through resetField after a successful save.
	 */
	private UserPolicy up													= null;
	private UserPolicy tempUp											= null;
	
	private IPolicyDao policyDao 									= null;
	
	public PolicySettingDialogUser(UserPolicy up, int actionType) {
		// The session current at construction is kept, and later methods set it back as current
		// before their DAO calls.
		this.policyDao 			= DaoFactory.getDao(IPolicyDao.class);
		this.session 				= SessionContext.currentSession();
		this.up 							= up;
		this.actionType 			= actionType;
		// Applying: tempUp aliases up, so no copy back is needed after saving.
		if(actionType == 1){
			this.tempUp 			= up;
		}else{
			// Only policy and user are copied; levels, priv and policy name are set later by
			// checkField.
			this.tempUp = new UserPolicy();
			tempUp.setPolicy(up.getPolicy());
			tempUp.setUser(up.getUser());
		}
		policyList 						= policyDao.getPolicys();
		upList 								= policyDao.getUserPolicy(up.getUser());
	}
	
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.USER_POLICY);
	}
	
	public String getHelpId() {
		return "com.norrolix.manager.PolicySettingDialog_user";
	}
	
	protected String getDatabaseObjectName(){
		return up.getFullName();
	}
	
	protected String getDatabaseObjectTypeName(){
		return Messages.getMessage("dbobject.type.user_policy");
	}
	
	/**
	 * Page order matters: checkField calls selectPage(0) expecting the general page. The privilege
	 * page is skipped when Globals.BMJ is set.
	 */
	@Override
	protected void addPages() {
		addGeneralPage();
		addRangePage();
		addGroupPage();
		addPrivilegePage();
		addDDLPage();
	}
	
	private void addGeneralPage(){
		Composite comp = newPage(Messages.getMessage(
			"manager.dialog.policy_setting_dialog_user.page.general"));
		GridLayout gl = (GridLayout)comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.verticalSpacing = 20;
		gl.numColumns = 2;
		
		this.userNameLabel = new Label(comp, SWT.NONE);
		userNameLabel.setText(
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.label.user"));
		this.userNameText = new Text(comp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		userNameText.setLayoutData(gd);
		
		this.policyNameLabel = new Label(comp, SWT.NONE);
		policyNameLabel.setText(
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.label.policy"));
		this.policyNameCombo = new Combo(comp, SWT.BORDER|SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		policyNameCombo.setLayoutData(gd);
		
		this.maxLevelNameLabel = new Label(comp, SWT.NONE);
		maxLevelNameLabel.setText(
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.label.max_level"));
		this.maxLevelNameCombo = new Combo(comp, SWT.BORDER|SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		maxLevelNameCombo.setLayoutData(gd);
		
		this.defLevelNameLabel = new Label(comp, SWT.NONE);
		defLevelNameLabel.setText(
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.label.default_level"));
		this.defLevelNameCombo = new Combo(comp, SWT.BORDER|SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		defLevelNameCombo.setLayoutData(gd);
		
		this.rowLevelNameLabel = new Label(comp, SWT.NONE);
		rowLevelNameLabel.setText(
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.label.row_level"));
		this.rowLevelNameCombo = new Combo(comp, SWT.BORDER|SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		rowLevelNameCombo.setLayoutData(gd);
		
		this.minLevelNameLabel = new Label(comp, SWT.NONE);
		minLevelNameLabel.setText(
			Messages.getMessage("manager.dialog.policy_setting_dialog_user.label.min_level"));
		this.minLevelNameCombo = new Combo(comp, SWT.BORDER|SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		minLevelNameCombo.setLayoutData(gd);
		
		// Choosing a policy reloads all four level combos and, when applying, the range and group
		// tables.
		policyNameCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				policySelectedChanged(policyNameCombo.getText());
			}
		});
		
		// Each reset narrows the next combo, and its text is read only after the reset, so the
		// following combo is bounded by the possibly adjusted value. Example: levels [A,B,C,D],
		// default B, max changed to C: default now lists C,D and, since B is gone, selects C; row
		// and min are then bounded by C.
		maxLevelNameCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				String lname = maxLevelNameCombo.getText();
				resetLevelCombo(defLevelNameCombo, lname);
				lname = defLevelNameCombo.getText();
				resetLevelCombo(rowLevelNameCombo, lname);
				lname = rowLevelNameCombo.getText();
				resetLevelCombo(minLevelNameCombo, lname);
			}
		});
		
		defLevelNameCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				String lname = defLevelNameCombo.getText();
				resetLevelCombo(rowLevelNameCombo, lname);
				lname = rowLevelNameCombo.getText();
				resetLevelCombo(minLevelNameCombo, lname);
			}
		});
		
		rowLevelNameCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				String lname = rowLevelNameCombo.getText();
				resetLevelCombo(minLevelNameCombo, lname);
			}
		});
	}
	
	private void addRangePage(){
		Composite comp = newPage(Messages.getMessage("manager.dialog.policy_setting_dialog_user.page.range"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		// The boolean tells the shared viewer class whether it shows ranges (true) or groups
		// (false).
		rangeTv = new RangeGroupPrivTableViewer(comp, true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		rangeTv.getTable().setLayoutData(gd);
		rangeTv.getTable().layout();
	}
	
	private void addGroupPage(){
		Composite comp = newPage(Messages.getMessage("manager.dialog.policy_setting_dialog_user.page.group"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		groupTv = new RangeGroupPrivTableViewer(comp, false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupTv.getTable().setLayoutData(gd);
		groupTv.getTable().layout();
	}
	
	private void addPrivilegePage(){
		// With Globals.BMJ set, the privilege buttons are never created; initPrivPage and
		// checkField test the same flag before touching them.
		if(Globals.BMJ) return;
		Composite comp = newPage(Messages.getMessage("manager.dialog.policy_setting_dialog_user.page.policy_privilege"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		gl.verticalSpacing = 20;
		
		readBtn = new Button(comp, SWT.CHECK);
		readBtn.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_user.button.read_privilege"));
		fullBtn = new Button(comp, SWT.CHECK);
		fullBtn.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_user.button.full_privilege"));
		writeUpBtn = new Button(comp, SWT.CHECK);
		writeUpBtn.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_user.button.write_up_privilege"));
		writeDownBtn = new Button(comp, SWT.CHECK);
		writeDownBtn.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_user.button.write_down_privilege"));
		writeAccrossBtn = new Button(comp, SWT.CHECK);
		writeAccrossBtn.setText(Messages.getMessage("manager.dialog.policy_setting_dialog_user.button.write_accross_privilege"));
	}
	
	protected void initDialog(){
		super.initDialog();
		
		// initGeneralPage must run first because policySelectedChanged fills levelList, which
		// resetLevelCombo reads.
		initGeneralPage();
		initRangePage();
		initGroupPage();
		initPrivPage();
	}
	
	private void initGeneralPage(){
		SessionContext.setCurrentSession(session);
		userNameText.setText(up.getUser().getName());
		userNameText.setEditable(false);
		if(actionType == 1){
			// If every policy is already applied, the list is empty, select(0) has no effect, the
			// text stays empty and policySelectedChanged returns at once.
			policyNameCombo.setItems(getPolicyNames(getApplyablePolicyList()));
			policyNameCombo.select(0);
			policySelectedChanged(policyNameCombo.getText());
		}else{
			policyNameCombo.setItems(getPolicyNames(policyList));
			// If the user's policy name is not among the items, indexOf gives -1 and select does
			// nothing, leaving the combo blank.
			policyNameCombo.select(policyNameCombo.indexOf(up.getName()));
			policyNameCombo.setEnabled(false);
			policySelectedChanged(policyNameCombo.getText());
			orgMaxLevel = policyDao.getLabelLevelName(up.getMaxLevel());
			orgMinLevel = policyDao.getLabelLevelName(up.getMinLevel());
			orgDefLevel = policyDao.getLabelLevelName(up.getDefLevel());
			orgRowLevel = policyDao.getLabelLevelName(up.getRowLevel());
			
			// The original selections are made before narrowing. resetLevelCombo keeps a combo's
			// text when it is still listed, so running max, default, row, min in that order
			// preserves consistent original values.
			maxLevelNameCombo.select(maxLevelNameCombo.indexOf(orgMaxLevel));
			defLevelNameCombo.select(defLevelNameCombo.indexOf(orgDefLevel));
			rowLevelNameCombo.select(rowLevelNameCombo.indexOf(orgRowLevel));
			minLevelNameCombo.select(minLevelNameCombo.indexOf(orgMinLevel));
			
			resetLevelCombo(defLevelNameCombo, maxLevelNameCombo.getText());
			resetLevelCombo(rowLevelNameCombo, defLevelNameCombo.getText());
			resetLevelCombo(minLevelNameCombo, rowLevelNameCombo.getText());
		}
	}
	
	private void initRangePage(){
		SessionContext.setCurrentSession(session);
		// When applying, the tables are filled by policySelectedChanged instead.
		if(actionType == 1) return;
		
		// orgRangeList must be loaded before the loop, because resetPrivValue reads it for each
		// row.
		this.orgRangeList 						= policyDao.getRangeGroupPrivList(up, true);
		rangeList 										= policyDao.getRanges(up.getPolicy());
		for(Range range : rangeList){
			RangeGroupPriv priv = new RangeGroupPriv(range.getName());
			resetPrivValue(priv, true);
			rangeTv.addElement(priv);
		}
	}
	
	private void initGroupPage(){
		if(actionType == 1) return;
		
		SessionContext.setCurrentSession(session);
		this.orgGroupList 			= policyDao.getRangeGroupPrivList(up, false);
		groupList 							= policyDao.getGroups(up.getPolicy());
		for(Group group : groupList){
			RangeGroupPriv priv = new RangeGroupPriv(group.getName());
			resetPrivValue(priv, false);
			groupTv.addElement(priv);
		}	
	}
	
	//权限位：1 读，2 完全，4 向上写，8 向下写，0x10 交叉写
	private void initPrivPage(){
		if(Globals.BMJ) return;
		if(actionType == 1) return;
		
		// Example: a stored priv of 0x13 (19) ticks full (2), read (1) and write-across (0x10).
		orgPriv = up.getPriv();
		if((orgPriv&2) != 0){
			fullBtn.setSelection(true);
		}
		if((orgPriv&1) != 0){
			readBtn.setSelection(true);
		}
		if((orgPriv&0x10) != 0){
			writeAccrossBtn.setSelection(true);
		}
		if((orgPriv&8) != 0){
			writeDownBtn.setSelection(true);
		}
		if((orgPriv&4) != 0){
			writeUpBtn.setSelection(true);
		}
	}
	
	protected void okPressed(){
		// A failing validation keeps the dialog open with the focus on the offending field. A
		// non-null Throwable from doService is shown as an error and the dialog also stays open.
		if(checkField(true)){
			Throwable t = doService();
			if(t != null){
				if(actionType == 1){
					ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.dialog.policy_setting_dialog_user.error.user_policy_apply_fail"),t);
				}else{
					ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.dialog.policy_setting_dialog_user.error.user_policy_modify_fail"), t);
				}
				return;
			}
			// Copy the saved values back to up only when editing; when applying, up already holds
			// them through the alias.
			if(actionType == 2){
				resetField();
			}
			super.okPressed();
		}
	}
	
	protected void service(){
		beforeService();
		if(actionType == 1){
			policyDao.applyUserPolicy(
				tempUp, 													//策略
				curRangeList, 								//范围隶属关系
				curGroupList 									//组隶属关系
			);
		}else{
			// Both the edited values and the original levels, membership lists and priv captured
			// at init are passed.
			policyDao.modifyUserPolicy(
				tempUp, 													//策略
				orgMaxLevel,											//原策略
				orgMinLevel,									
				orgDefLevel,				
				orgRowLevel,			
				curRangeList, 								//范围隶属关系
				orgRangeList,		
				curGroupList,									//组隶属关系	
				orgGroupList,		
				orgPriv
			);
		}
	}
	
	protected String buildDDL(){
		// Collects values without validating, so a preview also works with empty fields, for
		// example with no policy chosen.
		this.checkField(false);
		StringBuilder sql = new StringBuilder(32);
		if(actionType == 1){
			List<String> sqls = policyDao.buildApplyUserPolicyDDL(
				tempUp, curRangeList, curGroupList);
			for(String str : sqls){
				// Each statement is followed by two separators, leaving a blank line between
				// statements.
				sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
			}
		}else{
			List<String> sqls = policyDao.buildModifyUserPolicyDDL(
				tempUp, 													//策略
				orgMaxLevel,											//原策略
				orgMinLevel,									
				orgDefLevel,				
				orgRowLevel,			
				curRangeList, 								//范围隶属关系
				orgRangeList,		
				curGroupList,									//组隶属关系	
				orgGroupList,		
				orgPriv
			);
			for(String str : sqls){
				sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
			}
		}
		return sql.toString();
	}

	private boolean checkField(boolean check){
		if(actionType == 1){
			String val = policyNameCombo.getText();
			if(check && StringUtil.isEmpty(val)){
				SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.policy_setting_dialog_user.error.policy_name_can_not_be_null")
				);
				this.selectPage(0);
				policyNameCombo.setFocus();
				return false;
			}
			
			// getPolicy returns null for an empty or unknown name; in that case an unnamed Policy
			// with an empty name is used, which is reached only in the non-validating call.
			Policy policy = getPolicy(val);
			if(policy == null){
				policy = new Policy();
				policy.setName("");
			}
			tempUp.setPolicy(policy);
			tempUp.setName(policy.getName());
		}
		
		// Only the max level is required; default, row and min are stored as they stand, even when
		// empty.
		String val = maxLevelNameCombo.getText();
		if(check && StringUtil.isEmpty(val)){
			SimpleMessageDialog.openError(getShell(),
				Messages.getMessage("manager.dialog.policy_setting_dialog_user.error.max_level_can_not_be_null")
			);
			this.selectPage(0);
			maxLevelNameCombo.setFocus();
			return false;
		}
		tempUp.setMaxLevel(val);
		
		val = defLevelNameCombo.getText();
		tempUp.setDefLevel(val);
		
		val = rowLevelNameCombo.getText();
		tempUp.setRowLevel(val);
		
		val = minLevelNameCombo.getText();
		tempUp.setMinLevel(val);
		
		// A row is kept only if its read flag is set; a row with other flags but no read is
		// dropped.
		Object[] elements = rangeTv.getElements();
		curRangeList = new ArrayList<RangeGroupPriv>();
		for(Object element : elements){
			RangeGroupPriv model = (RangeGroupPriv)element;
			if(model.isRead()){
				curRangeList.add(model);
			}
		}
		
		elements = groupTv.getElements();
		curGroupList = new ArrayList<RangeGroupPriv>();
		for(Object element : elements){
			RangeGroupPriv model = (RangeGroupPriv)element;
			if(model.isRead()){
				curGroupList.add(model);
			}
		}
		
		if(!Globals.BMJ){
			// priv is rebuilt from the buttons, not merged with orgPriv. Example: read plus
			// write-down gives 1|8 = 9.
			int priv = 0;
			if(readBtn.getSelection()) priv |= 1;
			if(fullBtn.getSelection()) priv |= 2;
			if(writeUpBtn.getSelection()) priv |= 4;
			if(writeDownBtn.getSelection()) priv |= 8;
			if(writeAccrossBtn.getSelection()) priv |= 0x10;
			tempUp.setPriv(priv);
		}
		return true;
	}
	
	private void resetField(){
		// Only levels and priv are copied; policy, name and user are fixed while editing.
		up.setMaxLevel(tempUp.getMaxLevel());
		up.setMinLevel(tempUp.getMinLevel());
		up.setRowLevel(tempUp.getRowLevel());
		up.setDefLevel(tempUp.getDefLevel());
		up.setPriv(tempUp.getPriv());
	}
	
	private void policySelectedChanged(String name){
		// An empty or unknown name leaves all combos and tables as they were.
		if(StringUtil.isEmpty(name)) return;
		
		Policy policy = getPolicy(name);
		if(policy == null) return;
		
		SessionContext.setCurrentSession(session);
		// The order of levelList drives the narrowing in getLowerLevelList. All four combos start
		// at the first level and are narrowed afterwards by the cascade.
		levelList = policyDao.getLevels(policy, true);
		maxLevelNameCombo.removeAll();
		minLevelNameCombo.removeAll();
		defLevelNameCombo.removeAll();
		rowLevelNameCombo.removeAll();
		for(Level level : levelList){
			maxLevelNameCombo.add(level.getName());
			minLevelNameCombo.add(level.getName());
			defLevelNameCombo.add(level.getName());
			rowLevelNameCombo.add(level.getName());
		}
		
		maxLevelNameCombo.select(0);
		minLevelNameCombo.select(0);
		defLevelNameCombo.select(0);
		rowLevelNameCombo.select(0);
		
		// When editing, the tables are filled by initRangePage and initGroupPage with the original
		// flags instead.
		if(actionType == 2) return;
		
		rangeList 									= policyDao.getRanges(policy);
		rangeTv.removeAll();
		for(Range range : rangeList){
			rangeTv.addElement(new RangeGroupPriv(range.getName()));
		}
		
		groupList 										= policyDao.getGroups(policy);
		groupTv.removeAll();
		for(Group group : groupList){
			// Each group row also carries its parent's name, or an empty string when no group has
			// that id.
			groupTv.addElement(new RangeGroupPriv(group.getName(), getParentGroupName(groupList, group.getParentId())));
		}	
	}
	
	/**
	 * Replaces the combo's items with the levels from lname downwards. If lname is empty, the
	 * combo is left with no items. The previous text is reselected if it is still listed;
	 * otherwise the first item is selected.
	 */
	private void resetLevelCombo(Combo combo, String lname){
		String orgName = combo.getText();
		combo.removeAll();
		if(StringUtil.isEmpty(lname)) return;
		
		List<Level> lowerList = getLowerLevelList(lname);
		for(Level level : lowerList){
			combo.add(level.getName());
		}
		int idx = combo.indexOf(orgName);
		if(idx >= 0){
			combo.select(idx);
		}else{
			combo.select(0);
		}
	}
	
	private List<Level> getLowerLevelList(String lname){
		// Finds the index of lname in levelList. If there is no match, idx ends equal to the size
		// and the result is empty. Example: levels [A,B,C] and lname B give [B,C]. The result is a
		// subList view backed by levelList.
		int idx = 0;
		for(Level level : levelList){
			if(StringUtil.equals(lname, level.getName())) break;
			idx ++;
		}
		return levelList.subList(idx, levelList.size());
	}
	
	private String getParentGroupName(List<Group> groupList, String pid){
		for(Group group : groupList){
			if(StringUtil.equals(group.getId(), pid)){
				return group.getName();
			}
		}
		return "";
	}
	
	//返回用户没有的策略
	private List<Policy> getApplyablePolicyList(){
		int upSize = upList.size();
		if(upSize == 0) return policyList;
		
		List<Policy> list = new ArrayList<Policy>();
		for(Policy policy : policyList){
			int i = 0;
			for(; i<upSize; i++){
				UserPolicy up = upList.get(i);
				if(StringUtil.equals(policy.getName(), up.getName())){
					break;
				}
			}
			// i equals upSize only when the inner loop finished without finding the name.
			if(upSize == i){
				list.add(policy);
			}
		}
		return list;
	}
	
	private String[] getPolicyNames(List<Policy> policyList){
		String[] names = new String[policyList.size()];
		for(int i=0; i<names.length; i++){
			names[i] = policyList.get(i).getName();
		}
		return names;
	}
	
	/**
	 * Returns the first policy with that name, or null when none matches.
	 */
	private Policy getPolicy(String name){
		for(Policy policy : policyList){
			if(StringUtil.equals(policy.getName(), name)){
				return policy;
			}
		}
		return null;
	}
	
	/**
	 * Copies the read, write, default and row flags from the first original entry with the same
	 * name. Rows without a match keep the flags the RangeGroupPriv constructor gives them.
	 */
	private void resetPrivValue(RangeGroupPriv priv, boolean range){
		String name = priv.getName();
		List<RangeGroupPriv> privList  = null;
		if(range){
			privList = orgRangeList;
		}else{
			privList = orgGroupList;
		}
		for(RangeGroupPriv orgPriv : privList){
			if(StringUtil.equals(orgPriv.getName(), name)){
				priv.setRead(orgPriv.isRead());
				priv.setWrite(orgPriv.isWrite());
				priv.setDef(orgPriv.isDef());
				priv.setRow(orgPriv.isRow());
				break;
			}
		}
	}
}
