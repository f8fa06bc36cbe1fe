/*
 * Edits a group of a policy, either to create it (actionType 1) or to change its parent
 * (actionType 2). The constructor loads every group of the policy once. Page building,
 * initialization, validation, DDL preview and the final service call all look up names, ids and
 * parent links in that list. checkField copies the widget values into the group and into pgName.
 * Both service and buildDDL run it, directly or through okPressed, and then pass pgName to the
 * policy DAO. In modify mode, the parent combo offers only groups that are neither the group
 * itself nor one of its descendants.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Group;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GroupDialog extends DialogEditorAdapter {
	private Label policyNameLabel;
	private Text policyNameText;
	private Label groupNameLabel;
	private CaseTextViewer groupNameTv;
	private Text groupNameText;
	private Label groupNumLabel;
	private NumberTextViewer groupNumTv;
	private Label pgNameLabel;
	private Combo pgNameCombo;
	private List<Group> groupList;
	private List<Group> childGroupList;
	private Group group;
	private String pgName;
	private String orgPgName;
	private IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);

	/**
	 * In modify mode, the original parent's name is looked up here, before any edits. It is passed
	 * to modifyGroup and buildGroupModifyDDL next to the newly chosen parent.
	 */
	public GroupDialog(Group group, int actionType) {
		this.session = SessionContext.currentSession();
		this.group = group;
		this.actionType = actionType;
		this.groupList = this.policyDao.getGroups(group.getPolicy());
		this.childGroupList = new ArrayList<Group>();
		if (actionType == 2) {
			this.orgPgName = getGroupName(group.getParentId());
		}
	}

	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.group");
	}

	protected String getDatabaseObjectName() {
		return this.group.getFullName();
	}

	public Image getTitleImage() {
		return ImageFactory.getImage(Images.GROUP);
	}

	public String getHelpId() {
		return "com.norrolix.manager.GroupDialog";
	}

	/**
	 * The general page is added before the DDL page, so it is page 0. checkField relies on this
	 * when it calls selectPage(0).
	 */
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.group_dialog.page.general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.verticalSpacing = 20;
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		this.policyNameLabel = new Label(comp, SWT.NONE);
		this.policyNameLabel.setText(Messages.getMessage("manager.dialog.group_dialog.label.policy_name"));
		this.policyNameText = new Text(comp, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		this.policyNameText.setLayoutData(gd);
		this.groupNameLabel = new Label(comp, SWT.NONE);
		this.groupNameLabel.setText(Messages.getMessage("manager.dialog.group_dialog.label.group_name"));
		// The viewer's mode argument is 0 when the add-double-quote preference is set and 1
		// otherwise.
		this.groupNameTv = new CaseTextViewer(comp, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName()
				? 0 : 1);
		this.groupNameText = this.groupNameTv.getControl();
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		this.groupNameText.setLayoutData(gd);
		this.groupNumLabel = new Label(comp, SWT.NONE);
		this.groupNumLabel.setText(Messages.getMessage("manager.dialog.group_dialog.label.group_tag"));
		this.groupNumTv = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		this.groupNumTv.getControl().setLayoutData(gd);
		new Label(comp, SWT.NONE).setText("(0~9999)");
		// The parent-group row and its combo exist only when the policy already has groups.
		// Otherwise pgNameCombo stays null, and checkField then sets pgName to null instead of
		// reading the combo.
		if (this.groupList.size() != 0) {
			this.pgNameLabel = new Label(comp, SWT.NONE);
			this.pgNameLabel.setText(Messages.getMessage("manager.dialog.group_dialog.label.parent_group_name"));
			this.pgNameCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			gd = new GridData(GridData.FILL, GridData.FILL, true, false);
			gd.horizontalSpan = 2;
			this.pgNameCombo.setLayoutData(gd);
		}
	}

	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}

	private void initGeneralPage() {
		// Makes the session captured in the constructor current again, so that the model calls
		// below run against it.
		SessionContext.setCurrentSession(this.session);
		this.policyNameText.setText(this.group.getPolicy().getName());
		this.policyNameText.setEditable(false);
		// In create mode, name and tag stay editable and the first group is preselected as parent.
		// In modify mode, name and tag are filled in and locked, so only the parent can change.
		if (this.actionType == 1) {
			if (this.groupList.size() != 0) {
				this.pgNameCombo.setItems(getGroupNames(this.groupList));
				this.pgNameCombo.select(0);
			}
		} else {
			this.groupNameText.setText(this.group.getName());
			this.groupNameText.setEditable(false);
			this.groupNumTv.getControl().setText(this.group.getId());
			this.groupNumTv.getControl().setEditable(false);
			this.pgNameCombo.setItems(getGroupNames(getParentableGroupList(this.group)));
			// If the current parent is not in the list (or there is none), indexOf returns -1 and
			// nothing is selected.
			this.pgNameCombo.select(this.pgNameCombo.indexOf(StringUtil.toEmpty(getGroupName(this.group.getParentId()))));
		}
	}

	/**
	 * Returns the groups allowed as a new parent: every group except the group itself (matched by
	 * name) and all of its descendants. Choosing one of those would make the group its own
	 * ancestor.
	 */
	private List<Group> getParentableGroupList(Group group) {
		List<Group> list = new ArrayList<Group>();
		setChildGroupList(group);
		for (Group g : this.groupList) {
			if (this.childGroupList.contains(g) || StringUtil.equals(group.getName(), g.getName())) {
				continue;
			}
			list.add(g);
		}
		return list;
	}

	/**
	 * Collects all descendants depth-first into childGroupList. The list is appended to and never
	 * cleared, and it is filled only from getParentableGroupList.
	 */
	private void setChildGroupList(Group group) {
		List<Group> cgList = getChildGroupList(group);
		this.childGroupList.addAll(cgList);
		for (Group cg : cgList) {
			setChildGroupList(cg);
		}
	}

	/**
	 * Returns the direct children: groups whose parent id equals the given group's id, with "-1"
	 * meaning no parent. For example, with A(id 1, parent -1), B(id 2, parent 1) and C(id 3,
	 * parent 2), A yields [B], and recursion then adds C.
	 */
	private List<Group> getChildGroupList(Group pgroup) {
		String pgroupId = pgroup.getId();
		List<Group> cgList = new ArrayList<Group>();
		for (Group g : this.groupList) {
			if (StringUtil.equals("-1", g.getParentId()) || !StringUtil.equals(g.getParentId(), pgroupId)) {
				continue;
			}
			cgList.add(g);
		}
		return cgList;
	}

	private String[] getGroupNames(List<Group> groupList) {
		String[] gnames = new String[groupList.size()];
		for (int i = 0; i < gnames.length; i++) {
			gnames[i] = groupList.get(i).getName();
		}
		return gnames;
	}

	/**
	 * Returns "-1", the no-parent marker, when no group has this name. For example, a null pgName
	 * (the policy has no groups) gives "-1".
	 */
	private String getGroupId(String gname) {
		for (Group group : this.groupList) {
			if (StringUtil.equals(gname, group.getName())) {
				return group.getId();
			}
		}
		return "-1";
	}

	/**
	 * Returns null when the id matches no group, such as "-1". initGeneralPage turns that null
	 * into an empty string before searching the combo.
	 */
	private String getGroupName(String id) {
		for (Group group : this.groupList) {
			if (StringUtil.equals(id, group.getId())) {
				return group.getName();
			}
		}
		return null;
	}

	/**
	 * Validates with error dialogs enabled, then runs the service. On failure it shows the
	 * exception and returns, so the dialog stays open and the group's parent id is unchanged. Only
	 * after success is the parent id updated from the chosen name.
	 */
	protected void okPressed() {
		if (checkField(true)) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.group_dialog.error.group_create_fail"), t);
				return;
			}
			this.group.setParentId(getGroupId(this.pgName));
			// close dialog
			super.okPressed();
		}
	}

	/**
	 * beforeService runs first, and then the DAO call matching the mode is made. Any other
	 * actionType does nothing.
	 */
	protected void service() {
		beforeService();
		switch (actionType) {
		case 1:
			this.policyDao.createGroup(this.group, this.pgName);
			break;
		case 2:
			this.policyDao.modifyGroup(this.group, this.pgName, this.orgPgName);
			break;
		default:
			break;
		}
	}

	/**
	 * Calls checkField with check false, so the current input is copied into the group without
	 * error dialogs. This lets the DDL preview reflect partly invalid input.
	 */
	protected String buildDDL() {
		String sql = null;
		checkField(false);
		switch (this.actionType) {
		case 1:
			sql = this.policyDao.buildGroupCreateDDL(this.group, this.pgName);
			break;
		case 2:
			sql = this.policyDao.buildGroupModifyDDL(this.group, this.pgName, this.orgPgName);
			break;
		default:
			break;
		}

		return sql;
	}

	/**
	 * When check is false, every check is skipped but values are still copied. Name and tag are
	 * read only in create mode; in modify mode, just the parent is taken.
	 */
	private boolean checkField(boolean check) {
		if (this.actionType == 1) {
			/* group name */
			String val = StringUtil.trimToEmpty(this.groupNameText.getText());
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.group_dialog.error.group_can_not_be_null"));
				this.groupNameText.setFocus();
				return false;
			}
			this.group.setName(val);

			/* group id */
			val = StringUtil.trimToEmpty(this.groupNumTv.getControl().getText());
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.group_dialog.error.group_tag_can_not_be_null"));
				this.groupNumTv.getControl().setFocus();
				return false;
			}
			// A tag that is not an integer becomes -1 and so fails the range check. For example,
			// "abc" fails, "10000" fails, and "0042" passes because it parses to 42. The trimmed
			// text "0042", not the number, is then stored as the id.
			int numInt = -1;
			try {
				numInt = Integer.valueOf(val);
			} catch (NumberFormatException e) {
				numInt = -1;
			}
			if (check && (numInt < 0 || numInt > 9999)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.group_dialog.error.invalid_group_tag"));
				this.selectPage(0);
				this.groupNumTv.getControl().setFocus();
				return false;
			}
			this.group.setId(val);
		}

		/* parent group name */
		if (this.groupList.size() == 0) {
			pgName = null;
		} else {
			pgName = this.pgNameCombo.getText();
		}

		return true;
	}
}
