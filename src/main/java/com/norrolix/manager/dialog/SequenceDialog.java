/*
 * A dialog for creating or modifying a database sequence. It builds a general page of SWT fields
 * plus a DDL page, fills the fields from a Sequence and copies user input back into a working
 * copy. That working copy feeds both the DDL preview and the create or modify call on
 * ISequenceDao. Create mode (actionType 1) edits the passed Sequence directly. Any other mode
 * edits a reset copy and copies the result back into the original only after the service call
 * succeeds.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Sequence editor plugged into the DialogEditorAdapter page/service framework through the
 * overridden hooks addPages, initDialog, buildDDL, service and okPressed.
 */
public class SequenceDialog extends DialogEditorAdapter {
	private Text schemaNameText;
	private CaseTextViewer sequenceNameTv;
	private Text sequenceNameText;
	private Text startValueText;
	private Text incrementText;
	private Text minValueText;
	private Text maxValueText;
	private Text currentValueText;
	private Button cacheCheckButton;
	private NumberTextViewer cacheExpTv;
	private Button cycleCheckButton;
	private Button orderCheckButton;
	/** 原始序列，修改成功后其值被更新为tempSequence的值 */
	private Sequence sequence;
	/** 临时序列，创建框时即为sequence，修改框时是sequence的拷贝，用于生成DDL和执行服务 */
	private Sequence tempSequence;
	/**
	 * DAO fetched from the factory when the dialog is constructed; it produces both the DDL text
	 * and the actual create/modify statements.
	 */
	private ISequenceDao sequenceDao = DaoFactory.getDao(ISequenceDao.class);
	
	/**
	 * With actionType 1 the working copy is the same object as the input, so edits land in it at
	 * once. Otherwise a new Sequence is reset from the input, so buildModifyDDL and modifySequence
	 * can compare new values against the untouched original.
	 */
	public SequenceDialog(Sequence sequence, int actionType) {
		this.sequence = sequence;
		this.actionType = actionType;
		if(actionType == 1) {
			this.tempSequence = sequence;
		} else {
			this.tempSequence = new Sequence();
			this.tempSequence.reset(sequence);
		}
	}

	/**
	 * Uses the original sequence, so the dialog's object name stays fixed even while the name
	 * field is being edited.
	 */
	protected String getDatabaseObjectName() {
		return this.sequence.getFullName();
	}

	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.sequence");
	}

	public Image getTitleImage() {
		return ImageFactory.getImage(Images.SEQUENCE);
	}
	
	public String getHelpId() {
		return "com.norrolix.manager.SequenceDialog";
	}
	
	@Override
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}
	
	/**
	 * 添加常规页
	 */
	private void addGeneralPage() {
		// The cast assumes newPage gives the composite a GridLayout. With three columns, each row
		// holds a label plus a field spanning two columns.
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.sequence_dialog.page_general"));
		GridLayout gridLayout = (GridLayout)rootComposite.getLayout();
		gridLayout.numColumns = 3;
		Label schemaNameLabel = new Label(rootComposite, SWT.NONE);
		schemaNameLabel.setText(Messages.getMessage("manager.dialog.sequence_dialog.label_schname"));
		
		schemaNameText = new Text(rootComposite, SWT.BORDER);
		schemaNameText.setEditable(false);
		schemaNameText.setLayoutData(
				new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1)
		);
		
		Label sequenceNameLabel = new Label(rootComposite, SWT.NONE);
		sequenceNameLabel.setText(Messages.getMessage("manager.dialog.sequence_dialog.label_sequencename"));
		
		// The viewer's mode argument is chosen by the preference for double-quoting object names.
		sequenceNameTv = new CaseTextViewer(
				rootComposite, 
				SWT.BORDER, 
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1
		);
		sequenceNameText = sequenceNameTv.getControl();
		sequenceNameText.setLayoutData(
				new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1)
		);
		
		Label startValueLabel = new Label(rootComposite, SWT.NONE);
		startValueLabel.setText(Messages.getMessage("manager.dialog.sequence_dialog.label_startvalue"));

		startValueText = new Text(rootComposite, SWT.BORDER);
		startValueText.setLayoutData(
				new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1)
		);
		
		Label stepByLabel = new Label(rootComposite, SWT.NONE);
		stepByLabel.setText(Messages.getMessage("manager.dialog.sequence_dialog.label_step"));

		incrementText = new Text(rootComposite, SWT.BORDER);
		incrementText.setLayoutData(
				new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1)
		);
		
		Label minValueLabel = new Label(rootComposite, SWT.NONE);
		minValueLabel.setText(Messages.getMessage("manager.dialog.sequence_dialog.label_minvalue"));

		minValueText = new Text(rootComposite, SWT.BORDER);
		minValueText.setLayoutData(
				new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1)
		);
		
		Label maxValueLabel = new Label(rootComposite, SWT.NONE);
		maxValueLabel.setText(Messages.getMessage("manager.dialog.sequence_dialog.label_maxvalue"));

		maxValueText = new Text(rootComposite, SWT.BORDER);
		maxValueText.setLayoutData(
				new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1)
		);
		
		// The current-value row exists only in mode 2. Elsewhere currentValueText stays null,
		// which checkFields guards against.
		if(this.actionType == 2) {
			Label currentValueLabel = new Label(rootComposite, SWT.NONE);
			currentValueLabel.setText(Messages.getMessage("manager.dialog.sequence_dialog.label_currentvalue"));

			currentValueText = new Text(rootComposite, SWT.BORDER);
			currentValueText.setLayoutData(
					new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1)
			);
		}
		
		
		// The cache row uses all three columns: checkbox, number field, and a fixed range hint.
		cacheCheckButton = new Button(rootComposite, SWT.CHECK);
		cacheCheckButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		cacheCheckButton.setText(Messages.getMessage("manager.dialog.sequence_dialog.label_cache"));
		
		cacheExpTv = new NumberTextViewer(rootComposite, SWT.BORDER);
		cacheExpTv.getControl().setLayoutData(
				new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1)
		);
		// 2 is the default cache size; checkFields tests only whether it is empty, not whether it
		// falls in the hinted range.
		cacheExpTv.getControl().setText("2");
		Label cacheExpInfoLabel = new Label(rootComposite, SWT.NONE);
		cacheExpInfoLabel.setText("(2~50000)");
		
		cycleCheckButton = new Button(rootComposite, SWT.CHECK);
		cycleCheckButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 3, 1));
		cycleCheckButton.setText(Messages.getMessage("manager.dialog.sequence_dialog.label_cycle"));
		
		orderCheckButton = new Button(rootComposite, SWT.CHECK);
		orderCheckButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 3, 1));
		orderCheckButton.setText(Messages.getMessage("manager.dialog.sequence_dialog.label_order"));
		
		// Keeps the cache-size field enabled only while the cache box is ticked.
		cacheCheckButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				cacheExpTv.getControl().setEnabled(cacheCheckButton.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
	}

	
	@Override
	protected void initDialog() {
		super.initDialog();
		if(actionType == 1) {
			schemaNameText.setText(sequence.getSchema().getName());
			cacheCheckButton.setSelection(false);
			// SWT's setSelection does not send a Selection event, so the listener is fired by hand
			// to disable the cache-size field to match the unticked box.
			cacheCheckButton.notifyListeners(SWT.Selection, null);
		} else {
			schemaNameText.setText(sequence.getSchema().getName());
			sequenceNameText.setText(sequence.getName());
			// In modify mode the name and start value are shown but locked; only the other
			// properties can be changed.
			sequenceNameText.setEditable(false);
			startValueText.setText(sequence.getStartValue());
			startValueText.setEditable(false);
			incrementText.setText(sequence.getIncrement());
			minValueText.setText(sequence.getMinValue());
			maxValueText.setText(sequence.getMaxValue());
			currentValueText.setText(sequence.getCurrentValue());
			cacheCheckButton.setSelection(sequence.isCache());
			// When the sequence is not cached the field still shows the default 2, so ticking the
			// box later offers a usable value.
			cacheExpTv.getControl().setText(sequence.isCache() ? sequence.getCacheExp() : "2");
			// Fired after both the checkbox and the size text are set, so the field's enabled
			// state matches the loaded cache flag.
			cacheCheckButton.notifyListeners(SWT.Selection, null);
			cycleCheckButton.setSelection(sequence.isCycle());
			orderCheckButton.setSelection(sequence.isOrder());
		}
	}
	
	/**
	 * 生成创建DDL或者修改序列DDL
	 * 
	 */
	@Override
	protected String buildDDL() {
		// Copies the current input into tempSequence without validating, so the preview reflects
		// whatever is typed, even an empty name.
		checkFields(false);
		if(actionType == 1) {
			tempSequence.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			return sequenceDao.buildDDL(tempSequence);
		} else {
			// Modify DDL is derived from the difference between the edited copy and the original.
			return sequenceDao.buildModifyDDL(tempSequence, sequence);
		}
	}
	
	/**
	 * Reads every field, trimmed, into tempSequence and returns true. With check set, it first
	 * rejects an empty name, an over-long name or a cached sequence with no cache size: it shows
	 * an error, switches to page 0, focuses the offending field and returns false without touching
	 * tempSequence.
	 */
	private boolean checkFields(boolean check) {
		String sequenceName = StringUtil.trimToEmpty(sequenceNameText.getText());
		String startValue = StringUtil.trimToEmpty(startValueText.getText());
		String increment = StringUtil.trimToEmpty(incrementText.getText());
		String maxValue = StringUtil.trimToEmpty(maxValueText.getText());
		String minValue = StringUtil.trimToEmpty(minValueText.getText());
		// Null rather than empty when the current-value field was never created, so tempSequence
		// gets no current value outside mode 2.
		String currentValue = (currentValueText != null) ? StringUtil.trimToEmpty(currentValueText.getText()) : null;
		String cacheExp = StringUtil.trimToEmpty(cacheExpTv.getControl().getText());
		boolean isCircle = cycleCheckButton.getSelection();
		boolean isCache = cacheCheckButton.getSelection();
		boolean isOrder = orderCheckButton.getSelection();
		
		if(check) {
			if(StringUtil.isEmpty(sequenceName)) {
				SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("manager.dialog.sequence_dialog.check_sequencename_empty"));
				selectPage(0);
				sequenceNameText.setFocus();
				return false;
			}
			// getBytes uses the platform default charset, so multi-byte characters count more than
			// once. A name of 127 bytes passes, while 128 bytes fails.
			if(sequenceName.getBytes().length >= 128) {
				SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("manager.dialog.sequence_dialog.check_sequencename_toolong"));
				selectPage(0);
				sequenceNameText.setFocus();
				return false;
			}
			//当缓存时，缓存设置不能为空
			if(isCache && StringUtil.isEmpty(cacheExp)) {
				SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("manager.dialog.sequence_dialog.cache_exp_can_not_be_null"));
				selectPage(0);
				cacheExpTv.getControl().setFocus();
				return false;
			}
			
		}
		tempSequence.setName(sequenceName);
		tempSequence.setIncrement(increment);
		tempSequence.setStartValue(startValue);
		tempSequence.setMaxValue(maxValue);
		tempSequence.setMinValue(minValue);
		tempSequence.setCurrentValue(currentValue);
		tempSequence.setCycle(isCircle);
		tempSequence.setCache(isCache);
		tempSequence.setCacheExp(cacheExp);
		tempSequence.setOrder(isOrder);
		return true;
	}
	
	@Override
	protected void service() {
		// beforeService runs before any DAO call. The quoting flag is set again here because
		// buildDDL may never have run if the DDL page was not opened.
		beforeService();
		if(actionType == 1) {
			tempSequence.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			sequenceDao.createSequence(tempSequence);
		} else {
			sequenceDao.modifySequence(tempSequence, this.sequence);
		}
	}
	
	protected void okPressed() {
		// Validation runs first, and a false result leaves the dialog as it is. A non-null
		// Throwable from doService is reported with a create- or modify-specific message, and the
		// method returns before super.okPressed.
		if(checkFields(true)) {
			Throwable t = doService();
			if(t != null) {
				if(1 == actionType) {
					ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.sequence_dialog.error_create_fail"), t);
				}
				else {
					ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.sequence_dialog.error_modify_fail"), t);
				}
				return;
			}
			// Only the modify path needs this copy-back, since in create mode tempSequence already
			// is sequence.
			if(actionType == 2) {
				sequence.reset(tempSequence);
			}
			super.okPressed();
		}
	}
	
}
