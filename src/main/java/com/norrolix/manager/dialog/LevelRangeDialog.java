/*
 * Dialog for creating levels or ranges under one policy, either a single object from a name and
 * number or a batch from a count, a name prefix and a start number. The constructor fixes the
 * object kind, which picks the label text, icon, help id and which DAO calls run. The general page
 * stacks the single and batch input panels, and the radio buttons swap which one is shown. Both
 * okPressed and buildDDL first call checkField, which validates the inputs, reports the first
 * error and rebuilds levelList or rangeList. service and buildDDL then pass that list to the
 * policy DAO.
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
import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.Range;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 新增基本级别/范围
 *
 */
public class LevelRangeDialog extends DialogEditorAdapter {

	/**
	 * 基本级别
	 */
	public static final int	LEVEL 			= 1;
	
	/**
	 * 范围
	 */
	public static final int	RANGE		= 2;
	
	private Label 				policyNameLabel;	//授权策略
	private Text 				policyNameText;
	
	private Label 				createTypeLabel;	//创建类型
	
	private Button 				sBtn;				//单个
	private Button 				mBtn;				//多个
	
	/** 单个 Start **/
	private Composite 			scomp;
	private Label 				nameLabel;		//对象名
	private CaseTextViewer 		nameTv;
	private Text 				nameText;
	private Label 				numLabel;		//对象号
	private NumberTextViewer 	numTv;
	/** 单个 End **/
	
	/** 多个 Start **/
	private Composite 			mcomp;
	private Label 				countLabel;		//对象数
	private NumberTextViewer 	countTv;
	private Label 				namePrefixLabel;//名字前缀
	private CaseTextViewer 		namePrefixTv;
	private Text 				namePrefixText;
	private Label 				startNumLabel;	//起始号
	private NumberTextViewer 	startNumTv;
	/** 多个 End **/
	
	private int 				objType;
	
	/**
	 * Localized name of the object kind, inserted into the field labels and error messages.
	 */
	private String 				objTypeName;
	
	private Image 				titleImage;
	
	private Policy 				policy;
	
	/**
	 * Only the list matching objType is ever filled, and checkField replaces it with a new list on
	 * every call; the other list stays null.
	 */
	private List<Level> 		levelList;		
	private List<Range> 		rangeList;
	
	private IPolicyDao 			policyDao = DaoFactory.getDao(IPolicyDao.class);
	
	/**
	 * 新增基本级别/范围
	 * 
	 * @param policy 授权策略
	 * @param objType 操作类型
	 */
	public LevelRangeDialog(Policy policy, int objType) {
		// Takes the current session from SessionContext into the inherited session field.
		this.session = SessionContext.currentSession();
		this.policy = policy;
		this.objType = objType;
		// Any value other than LEVEL or RANGE leaves objTypeName and titleImage null.
		switch (objType) {
		case LEVEL:
			objTypeName			= Messages.getMessage("manager.dialog.level_range_dialog.level"); //$NON-NLS-1$
			titleImage 			= ImageFactory.getImage(Images.LEVEL);
			break;
		case RANGE:
			objTypeName 		= Messages.getMessage("manager.dialog.level_range_dialog.range"); //$NON-NLS-1$
			titleImage			= ImageFactory.getImage(Images.RANGE);
			break;
		}
	}

	@Override
	protected String getDatabaseObjectTypeName() {
		return objTypeName;
	}

	@Override
	public Image getTitleImage() {
		return titleImage;
	}

	@Override
	public String getHelpId() {
		// Anything other than LEVEL, including RANGE, gets the range help id.
		return objType == LEVEL ? "com.norrolix.manager.LevelDialog" //$NON-NLS-1$
				: "com.norrolix.manager.RangeDialog"; //$NON-NLS-1$
	}

	@Override
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}
	
	/**
	 * 添加常规选项页
	 */
	private void addGeneralPage() {
		Composite comp = 		newPage(Messages.getMessage("manager.dialog.level_range_dialog.page.general")); //$NON-NLS-1$
		GridLayout gl = 		(GridLayout)comp.getLayout();
		gl.verticalSpacing = 	20;
		// Six equal columns: each labeled field takes one label cell plus a control spanning five,
		// or four plus a hint label.
		gl.numColumns = 		6;
		gl.makeColumnsEqualWidth = 	true;
		
		/** 授权策略 Start **/
		policyNameLabel = 	new Label(comp, SWT.NONE);
		policyNameLabel.setText(Messages.getMessage("manager.dialog.level_range_dialog.label.policy")); //$NON-NLS-1$
		policyNameText = 	new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		GridData gd = 		new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 5;
		policyNameText.setLayoutData(gd);
		/** 授权策略 End **/
		
		/** 创建类型 Start **/
		createTypeLabel	= new Label(comp, SWT.NONE);
		createTypeLabel.setText(Messages.getMessage("manager.dialog.level_range_dialog.label.create_style")); //$NON-NLS-1$
		sBtn = 			new Button(comp, SWT.RADIO);
		sBtn.setText(Messages.getMessage("manager.dialog.level_range_dialog.button.single_production")); //$NON-NLS-1$
		// Single creation is the default, matching the panel first put on top of the stack below.
		sBtn.setSelection(true);
		mBtn = 			new Button(comp, SWT.RADIO);
		mBtn.setText(Messages.getMessage("manager.dialog.level_range_dialog.button.quantity_production")); //$NON-NLS-1$
		/** 创建类型 End **/
		
		new Label(comp, SWT.NONE);
		// Together with the blank label above, these fill the three cells left in the six-column
		// row after the type label and two radio buttons, so the option area starts on a fresh
		// row.
		new Label(comp, SWT.NONE);
		new Label(comp, SWT.NONE);
		/** 选项 Start **/
		final Composite optionComp = 	new Composite(comp, SWT.NONE);
		// Spans all six columns so the stacked panel gets the full width.
		gd = 							new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 			6;
		optionComp.setLayoutData(gd);
		
		// StackLayout shows only topControl; both panels stay built and keep their text while
		// hidden.
		final StackLayout sl = 	new StackLayout();
		optionComp.setLayout(sl);
		
		//单个
		scomp = new Composite(optionComp, SWT.FILL);
		// Same six equal columns as the outer page, with zero margins so the inner fields sit
		// flush with it.
		gl = new GridLayout(6, true);
		gl.verticalSpacing = 20;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		scomp.setLayout(gl);
		/** 对象名 Start **/
		nameLabel = 			new Label(scomp, SWT.NONE);
		nameLabel.setText(Messages.getMessage("manager.dialog.level_range_dialog.label.object_name", objTypeName)); //$NON-NLS-1$
		// The second argument is 0 when the preference to add double quotes to object names is on,
		// else 1; nameText is the underlying Text that checkField reads.
		nameTv = 				new CaseTextViewer(scomp, SWT.BORDER, 
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);  
		nameText = 				nameTv.getControl();
		gd = 					new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 	5;
		nameText.setLayoutData(gd);
		/** 对象名 End **/
		/** 对象号 Start **/
		numLabel = 			new Label(scomp, SWT.NONE);
		numLabel.setText(Messages.getMessage("manager.dialog.level_range_dialog.label.object_id", objTypeName)); //$NON-NLS-1$
		numTv = 			new NumberTextViewer(scomp, SWT.BORDER);
		gd = 				new GridData(SWT.FILL, SWT.FILL, true, false);
		// Four columns here leave the sixth cell for the (0~9999) hint label.
		gd.horizontalSpan = 4;
		numTv.getControl().setLayoutData(gd);
		new Label(scomp, SWT.NONE).setText("(0~9999)"); //$NON-NLS-1$//范围说明
		/** 对象号 End **/
		
		//多个
		mcomp = new Composite(optionComp, SWT.FILL);
		gl = new GridLayout(6, true);
		gl.verticalSpacing = 20;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		mcomp.setLayout(gl);
		/** 对象数 Start **/
		countLabel = 			new Label(mcomp, SWT.NONE);
		countLabel.setText(Messages.getMessage("manager.dialog.level_range_dialog.label.object_count", objTypeName)); //$NON-NLS-1$
		countTv = 				new NumberTextViewer(mcomp, SWT.BORDER);
		gd = 					new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 	5;
		countTv.getControl().setLayoutData(gd);
		/** 对象数 End **/
		/** 名字前缀 Start **/
		namePrefixLabel = 		new Label(mcomp, SWT.NONE);
		namePrefixLabel.setText(Messages.getMessage("manager.dialog.level_range_dialog.label.object_prefix", objTypeName)); //$NON-NLS-1$
		namePrefixTv = 			new CaseTextViewer(mcomp, SWT.BORDER, 
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);  
		namePrefixText = 		namePrefixTv.getControl();
		gd = 					new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 	5;
		namePrefixText.setLayoutData(gd);
		/** 名字前缀 End **/
		/** 起始号 Start **/
		startNumLabel = 			new Label(mcomp, SWT.NONE);
		startNumLabel.setText(Messages.getMessage("manager.dialog.level_range_dialog.label.start_id")); //$NON-NLS-1$
		startNumTv = 			new NumberTextViewer(mcomp, SWT.BORDER);
		gd = 					new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 	4;
		startNumTv.getControl().setLayoutData(gd);
		/** 起始号 End **/
		new Label(mcomp, SWT.NONE).setText("(0~9999)"); //$NON-NLS-1$//范围说明
		/** 选项 End **/
		
		sl.topControl = scomp;
		// layout() is needed after changing topControl for the stack to show the new panel.
		optionComp.layout();
		
		sBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each radio button only swaps the visible panel; checkField decides which inputs
				// to read from sBtn, not from the panel.
				sl.topControl = scomp;
				optionComp.layout();
			};
		});
		mBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sl.topControl = mcomp;
				optionComp.layout();
			};
		});
		
	}
	
	@Override
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}
	
	/**
	 * 初始化常用选项页
	 */
	private void initGeneralPage() {
		// The policy is fixed by the constructor and is the one every new object is attached to.
		policyNameText.setText(policy.getName());
	}
	
	@Override
	protected void okPressed() {
		
		// Invalid input keeps the dialog open, since checkField has already shown the error and
		// focused the field.
		if (checkField()) {
			
			// doService returns the failure instead of throwing it; on failure the error is shown
			// and the dialog stays open with the input intact.
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), 
						Messages.getMessage("manager.dialog.level_range_dialog.error.object_create_fail", objTypeName),  //$NON-NLS-1$ 
						t);
				return;
			}
			
			// Closes the dialog only after creation succeeded.
			super.okPressed();
		}
	}

	@Override
	protected void service() {
		// The list passed to the DAO is the one built by the most recent checkField call.
		beforeService();
		switch (objType) {
		case LEVEL:
			policyDao.createLevel(policy, levelList);
			break;
		case RANGE:
			policyDao.createRange(policy, rangeList);
			break;
		}
	}

	@Override
	protected String buildDDL() {
		// Invalid input yields an empty DDL preview, and checkField still shows its error dialog
		// here.
		if (!checkField()) {
			return ""; //$NON-NLS-1$
		}
		
		List<String> sqls = null;
		switch (objType) {
		case LEVEL:
			sqls = policyDao.buildLevelCreateDDL(policy, levelList);
			break;
		case RANGE:
			sqls = policyDao.buildRangeCreateDDL(policy, rangeList);
			break;
		}
		
		StringBuilder sql = new StringBuilder(64);
		for (String str : sqls) {
			// Each statement is followed by two line separators, so statements in the preview are
			// separated by a blank line.
			sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		
		return sql.toString();
	}
	
	/**
	 * 检查界面单个/多个标签页输入合法性
	 * 
	 * @return 合法，返回true；否则，返回false
	 */
	private boolean checkField() {
		// Only one of level or range is used, depending on objType.
		Level level = null;
		Range range = null;
		
		if (objType == LEVEL) {
			levelList = new ArrayList<Level>();
		} else {
			rangeList = new ArrayList<Range>();
		}
		
		// Batch mode applies when the single button is not selected. Validation order is count,
		// prefix, then start number; the first failure shows a message, selects page 0, focuses
		// that field and returns false.
		if (!sBtn.getSelection()) { //多个选择
			int count = 0;
			int startNum = 0;
			
			String val = StringUtil.trimToEmpty(countTv.getControl().getText());
			if (StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.level_range_dialog.error.object_count_can_not_be_null", objTypeName)); //$NON-NLS-1$
				selectPage(0);
				countTv.getControl().setFocus();
				return false;
			}
			try {
				// Text that is not a valid int, including a value too large for int, maps to -1 so
				// it hits the same error as zero or a negative count.
				count = Integer.valueOf(val);
			} catch (NumberFormatException e) {
				count = -1;
			}
			if (count <= 0) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.level_range_dialog.error.invalid_count", objTypeName)); //$NON-NLS-1$
				selectPage(0);
				countTv.getControl().setFocus();
				return false;
			}
			
			val = StringUtil.trimToEmpty(namePrefixText.getText());
			if (StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.level_range_dialog.error.object_prefix_can_not_be_null", objTypeName)); //$NON-NLS-1$
				selectPage(0);
				namePrefixText.setFocus();
				return false;
			}
			String prefix = val;
			
			val = StringUtil.trimToEmpty(startNumTv.getControl().getText());
			if (StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.level_range_dialog.error.object_start_id_can_not_be_null", objTypeName)); //$NON-NLS-1$
				selectPage(0);
				startNumTv.getControl().setFocus();
				return false;
			}
			try {
				startNum = Integer.valueOf(val);
			} catch (NumberFormatException e) {
				startNum = -1;
			}
			// Only the start number is checked against 0 to 9999, matching the hint label.
			if (startNum < 0 || startNum > 9999) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.level_range_dialog.error.invalid_start_id", objTypeName)); //$NON-NLS-1$
				selectPage(0);
				startNumTv.getControl().setFocus();
				return false;
			}
			
			
			// Each object i gets id startNum+i and a name made of the prefix plus that id; for
			// example prefix "L", start 5 and count 3 give L5/5, L6/6 and L7/7.
			if (objType == LEVEL) {
				levelList.clear();
				for(int i = 0; i < count; ++i) {
					level = new Level();
					level.setPolicy(policy);
					level.setName(prefix + String.valueOf(startNum + i));
					level.setId(String.valueOf(startNum + i));
					levelList.add(level);
				}
			} else {
				rangeList.clear();
				for(int i = 0; i < count; ++i) {
					range = new Range();
					range.setPolicy(policy);
					range.setName(prefix + String.valueOf(startNum + i));
					range.setId(String.valueOf(startNum + i));
					rangeList.add(range);
				}
			}
			
		} else {
			
			// The object is created before validation but is added to the list only once name and
			// number pass.
			if (objType == LEVEL) {
				level = new Level();
				level.setPolicy(policy);
			} else {
				range = new Range();
				range.setPolicy(policy);
			}
			
			String val = StringUtil.trimToEmpty(nameText.getText());
			if (StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.level_range_dialog.error.object_name_can_not_be_null", objTypeName)); //$NON-NLS-1$
				selectPage(0);
				nameText.setFocus();
				return false;
			} 
			String name = val;
			
			val = StringUtil.trimToEmpty(numTv.getControl().getText());
			if (StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.level_range_dialog.error.object_id_can_not_be_null", objTypeName)); //$NON-NLS-1$
				selectPage(0);
				numTv.getControl().setFocus();
				return false;
			}
			int numInt = -1;
			try {
				numInt = Integer.valueOf(val);
			} catch (NumberFormatException e) {
				numInt = -1;
			}
			// Same 0 to 9999 rule as the batch start number; non-numeric text maps to -1 and fails
			// here.
			if (numInt < 0 || numInt > 9999) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.level_range_dialog.error.invalid_object_id", objTypeName)); //$NON-NLS-1$
				selectPage(0);
				numTv.getControl().setFocus();
				return false;
			}
			// The stored id is the trimmed text, not the parsed number, so "007" stays "007"
			// rather than "7".
			String num = val;
			
			if (objType == LEVEL) {
				level.setId(num);
				level.setName(name);
				levelList.add(level);
			} else {
				range.setId(num);
				range.setName(name);
				rangeList.add(range);
			}
			
		}
		// On success the list holds one object in single mode or count objects in batch mode.
		return true;
	}
	
	/**
	 * Returns null until checkField has run, and always null for the kind not chosen.
	 */
	public List<Level> getLevelList() {
		return levelList;
	}

	public List<Range> getRangeList() {
		return rangeList;
	}
}
