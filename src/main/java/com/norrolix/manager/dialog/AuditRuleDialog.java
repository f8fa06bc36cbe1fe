/*
 * Builds a tabbed dialog for creating (actionType 1) or modifying (actionType 2) an audit rule,
 * then runs or previews the matching DAO statement. The general page holds the rule name, the
 * user, the success filter, the interval and count limits, and two lists of address and
 * time-window limits. The option page uses four radio buttons over a StackLayout to show one of
 * four condition panels; the DML panel pairs a schema tree with operations that depend on the
 * node's type. checkField copies widget state into tempRule and the name fields, and service and
 * buildDDL read them from there. In modify mode, okPressed copies tempRule back into rule only
 * after the service call succeeds.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.AuditRule;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.ConnectionLimit;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Schemas;
import com.norrolix.manager.model.User;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.manager.view.navigator.tree.node.SchemasNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 新增、修改审计规则
 */
public class AuditRuleDialog extends DialogEditorAdapter {

	/**
	 * Group name table with 29 entries, the last being "others"; it is public, static and not
	 * final, so any code can replace it or its elements.
	 */
	public static String[] GROUP_NAMES = new String[]{"tvdml", "transaction", "execute", "server",
        "audit", "connect", "tablespace", "user", "table", "policy", "level",
        "compartment", "group", "session", "label", "view", "procedure",
        "function", "schema", "package body", "package", "trigger",
        "context index", "index", "role", "synonym", "sequence", "dexp", "others"};
	
	/**
	 * Sized one shorter than GROUP_NAMES: 29 - 1 = 28 slots, so it holds every entry except the
	 * trailing "others".
	 */
	public static String[] GROUP_NAMES_NO_OTHERS = new String[GROUP_NAMES.length-1];
	static {
		// Runs once when the class loads, copying indices 0..27. If GROUP_NAMES is reassigned
		// later, this copy keeps the old contents.
		System.arraycopy(GROUP_NAMES, 0, GROUP_NAMES_NO_OTHERS, 0, GROUP_NAMES.length-1);
	}
	
	private Label					ruleNameLabel;
	private CaseTextViewer			ruleNameTv;
	private Text 					ruleNameText;
	private Label                   userNameLabel;
	//用户名称，可以为空
	private Combo                   userNameCombo;
	private Label                   succFlagLabel;
	//是否成功，All，Success，Fail，默认为All
	private Combo                   succFlagCombo;
	private Label                   intervalLabel;
	private NumberTextViewer		intervalTv;
	private Label                   timeLabel;
	private NumberTextViewer		timeTv;
	private Label                   allowIpLabel;
	private ConnectionLimitTableViewer	ipTv;
	private Button					addBtnIp;
	private Button					delBtnIp;
	private Label                   allowDtLabel;
	private ConnectionLimitTableViewer	dtTv;
	private Button					addBtnDt;
	private Button					delBtnDt;
	private Label                   auditOperationLabel;
	private Button					ddlBtn;
	private Button					dmlBtn;
	private Button					macBtn;
	private Button					othBtn;
	private Composite				optionComp;
	private StackLayout				sl;
	private Composite				ddlComp;
	private Composite				dmlComp;
	private Composite				macComp;
	private Composite				othComp;
	private AuditRuleComposite		ddlCondComp;
	private AuditRuleTreeViewer		dmlTreeViewer;
	private AuditRuleComposite		dmlCondComp;
	private AuditRuleComposite		macCondComp;
	private AuditRuleComposite		othCondComp;
	//当修改规则时，存储对应的optype值
	private Integer 				optType = null;
	
	/**
	 * All users, loaded once in the constructor; the user combo and both name/id lookups rely on
	 * this list and on its order.
	 */
	private List<User> 	 		    users = null;
	
	/**
	 * The user, schema, object and column names are filled by checkField and passed to the DAO by
	 * service and buildDDL; they hold no meaningful value until checkField has run.
	 */
	private String 					userName = null;
	private String 					schName = null;
	private String 					objName = null;
	private String 					colName = null;
	
	/**
	 * rule is the caller's object; tempRule collects the edited values. In create mode both point
	 * to the same object, so edits land in rule directly.
	 */
	private AuditRule 				rule = null;
	private AuditRule 				tempRule = null;
	
	/**
	 * Both DAOs are looked up when the dialog is built, before any page exists.
	 */
	private IAuditDao 				auditDao = DaoFactory.getDao(IAuditDao.class);
	private IUserDao				userDao  = DaoFactory.getDao(IUserDao.class);
	
	/**
	 * users is fetched here under the session that is current at construction time, and that
	 * session is also stored for later DAO calls.
	 */
	public AuditRuleDialog(AuditRule rule, int actionType){
		this.session = SessionContext.currentSession();
		this.actionType = actionType;
		this.rule = rule;
		this.tempRule = rule;
		this.users = this.userDao.getUsers();
		
		// In modify mode, edits go to a fresh AuditRule carrying only the id and name, so rule
		// keeps its old values for modifyAuditRule to diff against. optType stores the original
		// operation so the condition panels can preselect it; in create mode optType stays null.
		if(actionType == 2){
			this.tempRule = new AuditRule();
			this.tempRule.setId(rule.getId());
			this.tempRule.setName(rule.getName());
			this.optType = rule.getOptType();
		}
	}
	
	@Override
	public String getHelpId() {
		return "com.norrolix.manager.AuditRuleDialog";
	}
	
	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.AUDIT_RULE);
	}
	
	/**
	 * Uses rule, not tempRule, so the object name shown comes from the rule passed in, even in
	 * modify mode.
	 */
	@Override
	protected String getDatabaseObjectName() {
		return this.rule.getFullName();
	}
	
	@Override
	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.audit_rule");
	}
	
	/**
	 * The general page is added first and the option page second; checkField relies on this order
	 * when it calls selectPage(0) for a missing name and selectPage(1) for a missing condition.
	 */
	@Override
	protected void addPages() {
		addGeneralPage();
		addRuleOptionPage();
		addDDLPage();
	}
	
	private void addGeneralPage(){
		Composite comp = newPage(Messages.getMessage("manager.dialog.audit_rule_dialog.page.general"));
        
        // Three columns: each label takes one, and most fields span the other two (horizontal span
        // 2).
        GridLayout gl = (GridLayout)comp.getLayout();
        gl.numColumns = 3;
        gl.makeColumnsEqualWidth = false;
        
        //审计规则名称
		this.ruleNameLabel = new Label(comp, SWT.NONE);
		this.ruleNameLabel.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.rule_name"));
        this.ruleNameTv = new CaseTextViewer(comp, SWT.BORDER, 0);
        this.ruleNameText = this.ruleNameTv.getControl();
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        this.ruleNameText.setLayoutData(gd);
		
        //用户名称，默认为all，可以为空（选择all）
        this.userNameLabel = new Label(comp, SWT.NONE);
        this.userNameLabel.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.user_name"));
        this.userNameCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        this.userNameCombo.setLayoutData(gd);
        
        //是否成功，All，Success，Fail，默认为All
        this.succFlagLabel = new Label(comp, SWT.NONE);
        this.succFlagLabel.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.operate_result"));
        this.succFlagCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        this.succFlagCombo.setLayoutData(gd);
        succFlagCombo.setItems(new String[] {
        		Messages.getMessage("manager.dialog.audit_rule_dialog.all"), 
        		Messages.getMessage("manager.dialog.audit_rule_dialog.success"), 
        		Messages.getMessage("manager.dialog.audit_rule_dialog.fail")});
        succFlagCombo.select(0);
        
        //审计事件发生间隔，默认为0，以M为单位
        this.intervalLabel = new Label(comp, SWT.NONE);
        this.intervalLabel.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.interval"));
        this.intervalTv = new NumberTextViewer(comp, SWT.BORDER);
        // This field spans only one column so the "(M)" unit label fits in the third.
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        this.intervalTv.getControl().setLayoutData(gd);
        //增加一个关于M得说明
        Label intervalUnitLabel = new Label(comp, SWT.NONE);
        intervalUnitLabel.setText("(M)");
        
        //最多记录审计日志次数，默认为0，以次数为单位
        this.timeLabel = new Label(comp, SWT.NONE);
        this.timeLabel.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.time"));
        this.timeTv = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        this.timeTv.getControl().setLayoutData(gd);
        
        //登录IP，默认为空表
        this.allowIpLabel = new Label(comp, SWT.NONE);
        this.allowIpLabel.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.allow_ip"));
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        // The list labels and tables span all three columns, so each sits on its own row.
        this.allowIpLabel.setLayoutData(gd);
        this.ipTv = new ConnectionLimitTableViewer(comp, ConnectionLimitTableViewer.IP, false);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 3;
        this.ipTv.getTable().setLayoutData(gd);
        
        //按钮
        Composite tcomp = new Composite(comp, SWT.FILL);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        tcomp.setLayoutData(gd);
        gl = new GridLayout(3,false);
        gl.marginWidth = 0;
	    gl.marginHeight = 0;
        tcomp.setLayout(gl);
        
        Label vLabel = new Label(tcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        vLabel.setLayoutData(gd);
        
        this.addBtnIp = new Button(tcomp, SWT.PUSH);
        this.addBtnIp.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.add"));
        
        this.delBtnIp = new Button(tcomp, SWT.PUSH);	
        this.delBtnIp.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.delete"));
        
        //登录时间段，默认为空表
        this.allowDtLabel = new Label(comp, SWT.NONE);
        this.allowDtLabel.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.allow_interval"));
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        allowDtLabel.setLayoutData(gd);
        this.dtTv = new ConnectionLimitTableViewer(comp, ConnectionLimitTableViewer.DT, false);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 3;
        this.dtTv.getTable().setLayoutData(gd);
        
        //按钮
        tcomp = new Composite(comp, SWT.FILL);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        tcomp.setLayoutData(gd);
        gl = new GridLayout(3,false);
        gl.marginWidth = 0;
	    gl.marginHeight = 0;
        tcomp.setLayout(gl);
        
        vLabel = new Label(tcomp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        vLabel.setLayoutData(gd);
        
        this.addBtnDt = new Button(tcomp, SWT.PUSH);
        this.addBtnDt.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.add_dt"));
        
        this.delBtnDt = new Button(tcomp, SWT.PUSH);
        this.delBtnDt.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.delete_dt"));
        
        
        this.addBtnIp.addSelectionListener(new SelectionAdapter() {
        	// Adds the address typed in the input dialog unless the table already holds an entry
        	// with the same IP, in which case the click does nothing and shows no message.
        	public void widgetSelected(SelectionEvent e) {
        		AddrInputDialog dialog = new AddrInputDialog(getShell());
    			if (dialog.open() == Dialog.OK) {
    				String ip = dialog.getAddrContent();
    				//判断是否重复
    				Object[] elements = ipTv.getElements();
    				for (int i = 0; i < elements.length; i++) {
						ConnectionLimit limit = (ConnectionLimit)elements[i];
						if (StringUtil.equals(limit.getIp(), ip)) {
							return;
						}
					}
					// Only the IP is set on the new limit; time-window fields stay unset for
					// address entries.
					ConnectionLimit model = new ConnectionLimit();
					model.setIp(ip);
    				ipTv.add(model);
    				//默认选中新增加的IP
    				ipTv.selectElements(new Object[] { model });
    			}
    		}
		});
        
        this.delBtnIp.addSelectionListener(new SelectionAdapter() {
        	// Removes every selected row, then selects the row just above the first one removed.
        	// Example: rows 0-4 with 2 and 3 selected leave 0,1,4, and row 1 is selected; if row 0
        	// was first, the new row 0 is selected.
        	public void widgetSelected(SelectionEvent e) {
        		Object[] elements = ipTv.getSelectionElements();
        		if (elements == null || elements.length == 0) {
        			return;
        		}
        		// The index is read before remove, because afterwards the element is no longer in
        		// the table.
        		int idx = ipTv.indexOf(elements[0]);
        		ipTv.remove(elements);
        		if (idx-1 >= 0) {
        			//选中上一个
        			ipTv.setSelection(idx-1);
				}
        		else {
        			ipTv.setSelection(0);
				}
        	}
        });
        
        this.addBtnDt.addSelectionListener(new SelectionAdapter() {
        	// Both ends are stored as SQL strings from the time dialog. A window is a duplicate
        	// only when its start and end both equal an existing row's.
        	public void widgetSelected(SelectionEvent e) {
        		TimeDurationDialog dialog = new TimeDurationDialog(getShell(), false);
    			if (dialog.open() == Dialog.OK) {
    				String start = dialog.getTimeDuration().getBeginTime().toSQLString();
    				String end = dialog.getTimeDuration().getEndTime().toSQLString();
    				
    				//判断是否重复
    				Object[] elements = dtTv.getElements();
    				for (int i = 0; i < elements.length; i++) {
						ConnectionLimit limit = (ConnectionLimit)elements[i];
						if (StringUtil.equals(limit.getDt_start(), start) &&
							StringUtil.equals(limit.getDt_end(), end)) {
							return;
						}
					}
    				ConnectionLimit limit = new ConnectionLimit();
    				limit.setDt_start(start);
    				limit.setDt_end(end);
    				dtTv.add(limit);
    				dtTv.selectElements(new Object[] { limit });
    			}
    		}
		});
        
        // Same removal and reselection rule as the address table.
        this.delBtnDt.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		Object[] elements = dtTv.getSelectionElements();
        		if (elements == null || elements.length == 0) {
        			return;
        		}
        		int idx = dtTv.indexOf(elements[0]);
        		dtTv.remove(elements);
        		if (idx-1 >= 0) {
        			//选中上一个
        			dtTv.setSelection(idx-1);
				}
        		else {
        			dtTv.setSelection(0);
				}
        	}
        });
	}
	
	/**
	 * Five equal-width columns: the label plus four radio buttons on one row, and the stacked
	 * panel area spanning all five below them.
	 */
	private void addRuleOptionPage(){
		Composite comp = newPage(Messages.getMessage("manager.dialog.audit_rule_dialog.page.rule_option"));
        
        GridLayout gl = (GridLayout)comp.getLayout();
        gl.numColumns = 5;
        gl.makeColumnsEqualWidth = true;
        
        //可以是语句审计、对象审计、字段审计。
        auditOperationLabel = new Label(comp, SWT.NONE);
        auditOperationLabel.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.audit_opterate_type"));
        
        ddlBtn = new Button(comp, SWT.RADIO);
        ddlBtn.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.ddl"));
        // DDL is the default selection. initRuleOptionPage changes it only when it loads a rule of
        // another kind.
        ddlBtn.setSelection(true);
        dmlBtn = new Button(comp, SWT.RADIO);
        dmlBtn.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.dml"));
        macBtn = new Button(comp, SWT.RADIO);
        macBtn.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.mac"));
        othBtn = new Button(comp, SWT.RADIO);
        othBtn.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.other"));
        
        //详细内容
        optionComp = new Composite(comp, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 5;
        optionComp.setLayoutData(gd);
        // The StackLayout shows only the composite set as topControl; each radio listener swaps it
        // and calls layout() so the change is painted.
        sl = new StackLayout();
        sl.marginHeight = 0;
        sl.marginWidth = 0;
        optionComp.setLayout(sl);
        
        //分别对应于四个页面
        createDdlComp(optionComp);
        createDmlComp(optionComp);
        createMacComp(optionComp);
        createOthComp(optionComp);

        sl.topControl = ddlComp;
        optionComp.layout();
        
        ddlBtn.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		sl.topControl = ddlComp;
        		optionComp.layout();
        	}
		});
        
        dmlBtn.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		sl.topControl = dmlComp;
        		optionComp.layout();
        	}
        });
        
        macBtn.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		sl.topControl = macComp;
        		optionComp.layout();
        	}
		});

        othBtn.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		sl.topControl = othComp;
        		optionComp.layout();
        	}
		});
	}
	
	/**
	 * Statement panel loaded with the level-1, subtype-0 operation map. optType is passed to reset
	 * as well, which is null in create mode.
	 */
	private void createDdlComp(Composite pcomp) {
        ddlComp = new Composite(pcomp, SWT.FILL);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		ddlComp.setLayout(gl);
		
		ddlCondComp = new AuditRuleComposite(ddlComp, SWT.FILL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The reset call below runs during page construction, before initDialog.
		ddlCondComp.setLayoutData(gd);
		//DDL
		ddlCondComp.reset(getStmtAuditConds(1, 0), optType);
	}
	
	/**
	 * Object panel: a schema tree above a grouped condition panel. The panel's options are not
	 * loaded here but each time the tree selection changes.
	 */
	private void createDmlComp(Composite pcomp) {
        dmlComp = new Composite(pcomp, SWT.FILL);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		dmlComp.setLayout(gl);
		
		Label objLable = new Label(dmlComp, SWT.NONE);
		objLable.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.object"));
    	dmlTreeViewer = new AuditRuleTreeViewer(dmlComp, SWT.BORDER);
    	GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    	dmlTreeViewer.getTree().setLayoutData(gd);
    	//树的根
		SchemasNode schemasNode = new SchemasNode(null, new Schemas());
  		// The tree root gets the dialog's session, presumably for loading child nodes, rather than
  		// whatever session is current when a node expands.
  		schemasNode.setSession(session);
		dmlTreeViewer.setRoot(schemasNode);
		//DML
		Label auditOptionLabel = new Label(dmlComp, SWT.NONE);
		auditOptionLabel.setText(Messages.getMessage("manager.dialog.audit_rule_dialog.label.audit_condition"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.verticalIndent = 6;
		auditOptionLabel.setLayoutData(gd);
		
		//把审计条件放到一个group中
		Group group = new Group(dmlComp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.verticalIndent = 0;
		group.setLayoutData(gd);
		gl = new GridLayout(1, true);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
		group.setLayout(gl);
		
		dmlCondComp = new AuditRuleComposite(group, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		dmlCondComp.setLayoutData(gd);
		
		//选定树的节点时，刷新操作面板中的选项
		dmlTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			// Reloads the condition panel from the selected node's type. getObjAuditConds returns
			// null for node types it does not map, such as schema nodes.
			public void selectionChanged(SelectionChangedEvent event) {
				ITreeNode sNode = dmlTreeViewer.getSelectionNode();
				HashMap<Integer, String> map = getObjAuditConds(sNode);
				// In create mode nothing is preselected. In modify mode the original optType is
				// preselected only when the selected node's id equals the rule's objId.
				if (actionType == 1) {
					dmlCondComp.reset(map, null);
				}
				else {
					// A column node's id is its own id, while the rule's objId holds the table id,
					// so reselecting a column here passes null; initRuleOptionPage applies optType
					// itself after selecting the node.
					DatabaseObject dbobj = (DatabaseObject)sNode.getNodeObject();
					if (dbobj != null && StringUtil.equals(dbobj.getId(), rule.getObjId())) {
						dmlCondComp.reset(map, optType);
					}
					else {
						dmlCondComp.reset(map, null);
					}
				}
			}
		});
	}
	
	private void createMacComp(Composite pcomp) {
		macComp = new Composite(pcomp, SWT.FILL);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		macComp.setLayout(gl);
		
		macCondComp = new AuditRuleComposite(macComp, SWT.FILL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Statement panel filled with the level-1, subtype-2 map; the other panel below uses
		// subtype 3.
		macCondComp.setLayoutData(gd);
		//MAC 
		macCondComp.reset(getStmtAuditConds(1,2), optType);
	}
	
	private void createOthComp(Composite pcomp) {
		othComp = new Composite(pcomp, SWT.FILL);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		othComp.setLayout(gl);
		
		othCondComp = new AuditRuleComposite(othComp, SWT.FILL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		othCondComp.setLayoutData(gd);
		
		//OTHER
		othCondComp.reset(getStmtAuditConds(1,3), optType);
	}
	
	/**
	 * Fetches the operation map for a level/subtype pair. Level 1 is used for the three statement
	 * panels, level 2 for object nodes.
	 */
	private HashMap<Integer, String> getStmtAuditConds(int level, int subtype){
		// Makes the dialog's stored session current before the DAO query, so the lookup runs under
		// the session this dialog was opened with.
		SessionContext.setCurrentSession(this.session);
		return auditDao.getAuditOperationMap(level, subtype);
	}
	
	/**
	 * Picks the level-2 subtype by node class: table 0, view 1, procedure or function 2, trigger
	 * 3, column 4.
	 */
	private HashMap<Integer, String> getObjAuditConds(ITreeNode snode){
		SessionContext.setCurrentSession(this.session);
		
		// Stays null when the node is none of these classes or is null; the result is passed to
		// reset unchanged.
		HashMap<Integer, String> map = null;
		// Separate if blocks, not else-if: a node matching several checks would get the map of the
		// last one.
		if (snode instanceof TableNode) {
			map = auditDao.getAuditOperationMap(2, 0);
		}
		if (snode instanceof ViewNode) {
			map = auditDao.getAuditOperationMap(2, 1);
		}
		if (snode instanceof ProcedureNode || snode instanceof FunctionNode) {
			map = auditDao.getAuditOperationMap(2, 2);
		}
		if (snode instanceof TriggerNode) {
			map = auditDao.getAuditOperationMap(2, 3);
		}
		if (snode instanceof ColumnNode) {
			map = auditDao.getAuditOperationMap(2, 4);
		}
		
		return map;
	}

	/**
	 * Linear search of users by id. When nothing matches, for example the "-1" id used for all
	 * users, it returns the all-users label, which is item 0 of the combo.
	 */
	private String getUserName(String userId){
		Iterator iterator = this.users.iterator();
		while(iterator.hasNext()){
			User user = (User)iterator.next();
			if(StringUtil.equals(userId, user.getId()))
				return user.getName();
		}
		return Messages.getMessage("manager.dialog.audit_rule_dialog.all_user");
	}
	
	/**
	 * Inverse of getUserName: an unmatched name, such as the all-users label in item 0, maps to
	 * "-1".
	 */
	private String getUserId(String userName){
		Iterator iterator = this.users.iterator();
		while(iterator.hasNext()){
			User user = (User)iterator.next();
			if(StringUtil.equals(userName, user.getName()))
				return user.getId();
		}
		return "-1";
	}
	
	@Override
	protected void initDialog() {
		// The superclass runs first, then the general page, then the option page; both page inits
		// assume the widgets built in addPages already exist.
		super.initDialog();
		initGeneralPage();
		initRuleOptionPage();
	}
	
	private void initGeneralPage(){
		//初始化用户
		SessionContext.setCurrentSession(this.session);
		// One extra slot for the all-users entry. With 3 users the combo gets 4 items, and user i
		// sits at index i+1.
		String[] unames = new String[users.size()+1];
		unames[0] = Messages.getMessage("manager.dialog.audit_rule_dialog.all_user");
		for(int i = 1; i < unames.length; i++){
			unames[i] = this.users.get(i-1).getName();
		}
		this.userNameCombo.setItems(unames);
		
		// Any actionType other than 1 or 2 leaves the fields as built.
		switch (this.actionType) {
		case 1:{
			this.userNameCombo.select(0);
			this.timeTv.getControl().setText("0");
			this.intervalTv.getControl().setText("0");
			break;
		}
		// The name is loaded and made read-only, which is why checkField only reads the name in
		// create mode.
		case 2:{
			this.ruleNameText.setText(rule.getName());
			this.ruleNameText.setEditable(false);
			
			// Maps the stored userId back to a combo index through its name. An id not found in
			// users selects item 0, the all-users entry.
			this.userNameCombo.select(this.userNameCombo.indexOf(getUserName(rule.getUserId())));
			
			// An unrecognised whenever value matches none of the branches, so the combo keeps
			// index 0, set while the page was built.
			String str = rule.getWhenever();
			if(StringUtil.equals(str, "ALL"))
				this.succFlagCombo.select(0);
			else if(StringUtil.equals(str, "SUCCESSFUL"))
				this.succFlagCombo.select(1);
			else if(StringUtil.equals(str, "FAIL"))
				this.succFlagCombo.select(2);
			
			// Interval and times are written into the fields as the rule stores them, unlike
			// create mode, which writes "0" into both.
			this.intervalTv.getControl().setText(rule.getInterval());
			this.timeTv.getControl().setText(rule.getTimes());
			
			// A null list leaves that table empty, matching checkField, which saves an empty table
			// as null.
			List<ConnectionLimit> ips = rule.getAllowIpList();
			if (ips != null) {
				this.ipTv.setElements(ips.toArray());
			}
			List<ConnectionLimit> dts = rule.getAllowDtList();
			if (dts != null) {
				this.dtTv.setElements(dts.toArray());
			}
			
			break;
		}
		}
	}
	
	//根据对象ID得到对象所在的节点
	private ITreeNode getObjNode(ITreeNode node, String objId) {
		// Depth-first, pre-order search under node for the first node whose DatabaseObject id
		// equals objId; it checks the node itself before its children and returns null when
		// nothing matches.
		if (node == null) {
			return null;
		}
		
		DatabaseObject dbobj = (DatabaseObject)node.getNodeObject();
		if (dbobj != null && StringUtil.equals(dbobj.getId(), objId)) {
			return node;
		}
		
		ITreeNode[] nodes = node.getChildren();
		for (int i = 0; i < nodes.length; i++) {
			ITreeNode objNode = getObjNode(nodes[i], objId);
			if (objNode != null) {
				return objNode;
			}
		}
		
		return null;
	}
	
	/**
	 * Only modify mode changes the option page; create mode keeps DDL selected with no preselected
	 * type.
	 */
	private void initRuleOptionPage(){
		SessionContext.setCurrentSession(this.session);
		if (this.actionType == 2) {
			//非语句审计
			if (!StringUtil.equals(rule.getObjId(), "-1")) {
				//设置选中DML类别
				ddlBtn.setSelection(false);
				// SWT sends no selection event when setSelection is called in code, and radio
				// exclusion applies only to user clicks. So DDL is cleared by hand, and the stack
				// is switched below instead of through the listener.
				dmlBtn.setSelection(true);
				
				//选择树节点
				
				//确定是哪个模式下的
				ITreeNode objNode = dmlTreeViewer.getRoot();
				// The search is first narrowed to the schema node whose id matches schemaId. If no
				// schema matches, objNode stays the root and the search covers the whole tree.
				ITreeNode[] schNodes = objNode.getChildren();
				for (int i = 0; i < schNodes.length; i++) {
					DatabaseObject dbobj = (DatabaseObject)schNodes[i].getNodeObject();
					if (dbobj != null && StringUtil.equals(dbobj.getId(), rule.getSchemaId())) {
						objNode = schNodes[i];
						break;
					}
				}
				// objNode is now the table, view or routine node, or null when the object is not
				// in the tree.
				objNode = getObjNode(objNode, rule.getObjId());
				//列级审计时，继续定位到对应的列节点
				if (objNode != null && !StringUtil.equals(rule.getColId(), "-1")) {
					// The column search starts at the object node, and the hit is kept only if it
					// is a ColumnNode; otherwise the object node stays selected.
					ITreeNode colNode = getObjNode(objNode, rule.getColId());
					if (colNode instanceof ColumnNode) {
						objNode = colNode;
					}
				}
				if (objNode != null) {
					//防止找不到
					dmlTreeViewer.expand(objNode.getParent());
					// The parent is expanded first so the target node is shown in the tree.
					dmlTreeViewer.setSelectionNode(objNode);
					// Reloads the panel for the located node's type and preselects the original
					// optType. This does not depend on the selection listener, whose id check
					// fails for column rules.
					this.dmlCondComp.reset(getObjAuditConds(objNode), optType);
				}
				
				// Switches to the DML panel even when the object was not found, so the panel may
				// stay empty.
				this.sl.topControl = this.dmlComp;
				this.optionComp.layout();
			}
			else {
				//语句审计
				Integer subType = auditDao.getStmtAuditOperationSubType(1, optType);
				//如果为空，说明不存在对应的optType
				if (subType != null) {
					// Subtype 2 selects the MAC panel and 3 the other panel. Any other value, or a
					// null lookup, leaves the default DDL panel, which was already reset with
					// optType.
					switch (subType) {
					case 2: {
						ddlBtn.setSelection(false);
						macBtn.setSelection(true);
						this.sl.topControl = this.macComp;
						this.optionComp.layout();
						break;
					}
					case 3: {
						ddlBtn.setSelection(false);
						othBtn.setSelection(true);
						this.sl.topControl = this.othComp;
						this.optionComp.layout();
						break;
					}
					default:
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void okPressed() {
		// checkField(true) shows an error dialog and selects the page with the invalid entry
		// before returning false, so the dialog stays open.
		if (!checkField(true)) {
			return;
		}
		// A non-null Throwable means the DAO call failed. The error title depends on create or
		// modify mode, and the dialog stays open for another try.
		Throwable t = doService();
		if(t != null){
			if(1 == this.actionType) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.audit_rule_dialog.error.audit_rule_create_fail"), t);
			}
			else {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.audit_rule_dialog.error.audit_rule_modify_fail"), t);
			}
			return;
		}
		// Only after a successful modify are the new values copied into the caller's rule. In
		// create mode tempRule already is rule.
		if (this.actionType == 2) {
			//更新原始对象中
			resetRule();
		}
		// Closing is the last step, so the dialog closes only after validation and the service
		// call have succeeded.
		super.okPressed();
	}
	
	/**
	 * 真正执行操作时，调用该方法
	 */
	@Override
	protected void service() {
		// Relies on checkField having run in okPressed, since the names and tempRule passed to the
		// DAO come from it.
		beforeService();
		if(1 == this.actionType){
			this.auditDao.createAuditRule(tempRule, userName, schName, objName, colName);
		}else{
			// Modify passes both the edited copy and the original rule.
			this.auditDao.modifyAuditRule(tempRule, rule, userName, schName, objName, colName);
		}
	}

	//get code
	@Override
	protected String buildDDL() {
		//为了得到各个字段的真实值，需要调用一次checkField
		checkField(false);
		// checkField(false) before this line fills tempRule and the names without error dialogs,
		// so the preview reflects the current widgets. Its result is ignored: with no tree node
		// selected on the DML panel it returns false early, and the names and ids keep their
		// earlier values.
		String sql = null;
		if(1 == this.actionType){
			sql = this.auditDao.buildAuditRuleCreateDDL(tempRule, userName, schName, objName, colName);
		}else{
			sql = this.auditDao.buildAuditRuleModifyDDL(tempRule, rule, userName, schName, objName, colName);
		}
		
		return sql;
	}
	
	/**
	 * When check is false, no error dialog opens and a missing name or condition is not rejected;
	 * only a DML panel with no selected node still returns false.
	 */
	private boolean checkField(boolean check) {
		// The name is read only in create mode; in modify mode tempRule already has it from the
		// constructor.
		if(this.actionType == 1) {
			String value = StringUtil.trimToEmpty(this.ruleNameText.getText());
			if (StringUtil.isEmpty(value) && check) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.audit_rule_dialog.error.rule_name_can_no_be_null"));
				selectPage(0);
				return false;
			}
			this.tempRule.setName(value);
		}
		
		//对于userName，如果是ALL，则对应的userId为-1
		this.userName = this.userNameCombo.getItem(this.userNameCombo.getSelectionIndex());
		// Stores the user id through getUserId, so the all-users item is saved as "-1".
		this.tempRule.setUserId(this.getUserId(userName));
		
		// Combo index 0, 1, 2 maps to ALL, SUCCESSFUL, FAIL, the same strings initGeneralPage
		// reads back.
		switch (this.succFlagCombo.getSelectionIndex()) {
		case 0:
			this.tempRule.setWhenever("ALL");
			break;
		case 1:
			this.tempRule.setWhenever("SUCCESSFUL");
			break;
		case 2:
			this.tempRule.setWhenever("FAIL");
			break;
		}
		// Interval and times are saved as trimmed text with no numeric range check here.
		String value = intervalTv.getControl().getText();
		this.tempRule.setInterval(StringUtil.trimToEmpty(value));
		value = timeTv.getControl().getText();
		this.tempRule.setTimes(StringUtil.trimToEmpty(value));
		// A non-empty table is copied into a new list, and an empty one is saved as null, not as
		// an empty list.
		Object[] elements = this.ipTv.getElements();
		if (elements != null && elements.length != 0) {
			List<ConnectionLimit> ipList = new ArrayList<ConnectionLimit>();
			for (Object element : elements) {
				ipList.add((ConnectionLimit)element);
			}
			this.tempRule.setAllowIpList(ipList);
		}
		else {
			this.tempRule.setAllowIpList(null);
		}
		elements = this.dtTv.getElements();
		if (elements != null && elements.length != 0) {
			List<ConnectionLimit> dtList = new ArrayList<ConnectionLimit>();
			for (Object element : elements) {
				dtList.add((ConnectionLimit)element);
			}
			this.tempRule.setAllowDtList(dtList);
		}
		else {
			this.tempRule.setAllowDtList(null);
		}
		
		// type comes from whichever panel is active. Only DDL, MAC or other is consulted when DML
		// is off, and only the DML panel when it is on.
		Integer type = null;
		if(!this.dmlBtn.getSelection()){
			if(this.ddlBtn.getSelection()){
				type = this.ddlCondComp.getSelectType();
			}else if(this.macBtn.getSelection()){
				type = this.macCondComp.getSelectType();
			}else if(this.othBtn.getSelection()){
				type = this.othCondComp.getSelectType();
			}
			
			// With check false a null type passes through and is stored as the rule's optType.
			if (type == null && check) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.audit_rule_dialog.error.no_rule_condition_set"));
				selectPage(1);
				return false;
			}
			
			// Statement rules target no object: the names are cleared and all three ids are set to
			// "-1", which initRuleOptionPage reads as a statement rule.
			this.objName = null;
			this.schName = null;
			this.colName = null;
			this.tempRule.setSchemaId("-1");
			this.tempRule.setObjId("-1");
			this.tempRule.setColId("-1");
			this.tempRule.setOptType(type);
		}else{
			// The condition is checked before the tree node, so with neither set the user sees the
			// condition error first; a missing node gives the same message.
			type = this.dmlCondComp.getSelectType();
			
			if (type == null && check) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.audit_rule_dialog.error.no_rule_condition_set"));
				selectPage(1);
				return false;
			}
			
			this.tempRule.setOptType(type);
			//根据选择的树节点设置对象，列节点还需要设置colId
			ITreeNode sNode = this.dmlTreeViewer.getSelectionNode();
			// A missing node or node object fails even with check false, before objId, colId or
			// the schema are written.
			if (sNode == null || sNode.getNodeObject() == null) {
				if (check) {
					SimpleMessageDialog.openError(getShell(), 
							Messages.getMessage("manager.dialog.audit_rule_dialog.error.no_rule_condition_set"));
					selectPage(1);
				}
				return false;
			}
			// For a column, objId and objName come from its table and colId from the column
			// itself. For any other node, colId is "-1" and colName null.
			if(sNode instanceof ColumnNode){
				this.tempRule.setObjId(((Column)sNode.getNodeObject()).getTableId());
				this.tempRule.setColId(((Column)sNode.getNodeObject()).getId());
				this.objName = ((Column)sNode.getNodeObject()).getTableName();
				this.colName = ((DatabaseObject)sNode.getNodeObject()).getName();
			}else{
				this.tempRule.setObjId(((DatabaseObject)sNode.getNodeObject()).getId());
				this.tempRule.setColId("-1");
				this.objName = ((DatabaseObject)sNode.getNodeObject()).getName();
				this.colName = null;
			}
			
			// Climbs parents until a SchemaNode is found. If there is none, schName and schemaId
			// keep whatever values they had before.
			ITreeNode pNode = sNode.getParent();
			while(pNode != null && !(pNode instanceof SchemaNode))
				pNode = pNode.getParent();
			
			if(pNode != null){
				this.schName = ((DatabaseObject)pNode.getNodeObject()).getName();
				this.tempRule.setSchemaId(((DatabaseObject)pNode.getNodeObject()).getId());
			}
		}
		
		return true;
	}
	
	/**
	 * Copies every edited field except id and name back into the caller's rule; the name cannot
	 * change in modify mode, and the id came from rule.
	 */
	private void resetRule() {
		this.rule.setUserId(this.tempRule.getUserId());
		this.rule.setSchemaId(this.tempRule.getSchemaId());
		this.rule.setObjId(this.tempRule.getObjId());
		this.rule.setColId(this.tempRule.getColId());
		this.rule.setOptType(this.tempRule.getOptType());
		this.rule.setWhenever(this.tempRule.getWhenever());
		this.rule.setAllowIpList(this.tempRule.getAllowIpList());
		this.rule.setAllowDtList(this.tempRule.getAllowDtList());
		this.rule.setInterval(this.tempRule.getInterval());
		this.rule.setTimes(this.tempRule.getTimes());
	}
}
