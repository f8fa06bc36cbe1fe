/*
 * Wizard page for the run options of a generate task: error-handling flags, fldr use and five
 * numeric performance limits. Widgets are built once in lazyCreateControl. reloadData fills them
 * from the shared GenerateMetaConfig of GEN_DIALOG_ID, and it runs again on each display, after
 * Reset and after a config file is loaded. saveToMetaData writes the values back with range
 * checks, both when the previous page is about to be shown and before Save writes a file. For page
 * completion, only the numeric fields are checked, and only for emptiness.
 */
package com.norrolix.manager.dialog.generate.page;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.generate.GenConfWidgetUtil;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TaskConfigPage extends PersistentConfigWizardPage {

	/** “出现错误时继续”按钮 */
	protected Button continueWhenErrorButton;
	/**
	 * Enabled only while continueWhenErrorButton is checked, through that button's selection
	 * listener.
	 */
	protected Button autoRetryButton;

	/** 并发任务数的label及文本框 */
	protected Label parallelCountLabel;
	protected Text parallelCountText;

	/** 机器是否支持fldr */
	protected Button fldrButton;
	/** 是否支持多文件fldr */
	protected Button multiFldrButton;

	/** 批量提交大小 */
	protected Label batchSizeLabel;
	protected Text batchSizeText;

	/** 队列缓存大小 */
	protected Label bufferSizeLabel;
	protected Text bufferSizeText;

	/** 生成并发数 */
	protected Label genConcCountLabel;
	protected Text genConcCountText;

	/** 提交并发数 */
	protected Label commitConcCountLabel;
	protected Text commitConcCountText;

	/** 重置按钮 */
	protected Button resetConfigButton;

	public TaskConfigPage(String genDialogID, String pageName, String title, String description) {
		super(genDialogID, pageName, title, description);
	}

	@Override
	public void lazyCreateControl(Composite parent) {
		GenerateMetaConfig metaData = GenerateComponentContext.getMetaData(GEN_DIALOG_ID);

		Composite rootContainer = getRootContainer(parent);

		Group funcGroup = getGroup(rootContainer, Messages.getMessage("manager.dialog.generate.task_config.funcgroup"), 1, 4);
		GridLayout gridLayout = (GridLayout) funcGroup.getLayout();
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;

		gridLayout.verticalSpacing = 25;
		gridLayout.horizontalSpacing = 10;

		// Each option gets its own 2-column subcontainer, so a checkbox, or a label and its text
		// field, stay together inside the group. The "(&W)" style suffixes set the SWT mnemonics.
		Composite continueComposite = getSubContainer(funcGroup, 2, 2);
		continueWhenErrorButton = getCheckButton(continueComposite,
				metaData.getPropertyText("continueWhenError") + "(&W)", 2);

		Composite retryComposite = getSubContainer(funcGroup, 2, 2);
		autoRetryButton = getCheckButton(retryComposite,
				metaData.getPropertyText("autoRetry") + "(&A)", 2);

		// 添加其他组件
		Group performanceGroup = getGroup(rootContainer, Messages.getMessage("manager.dialog.generate.task_config.perfgroup"),
				1, 4);
		gridLayout = (GridLayout) performanceGroup.getLayout();
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;

		gridLayout.verticalSpacing = 25;
		gridLayout.horizontalSpacing = 10;

		Composite paraComposite = getSubContainer(performanceGroup, 2, 2);
		parallelCountLabel = getLabel(paraComposite,
				metaData.getPropertyText("parallelTaskCount") + "(&T):", 1);
		// Text fields start empty; reloadData fills them once all widgets exist.
		parallelCountText = getTextItem(paraComposite, "", 1, true, -1);

		Composite fldrComposite = getSubContainer(performanceGroup, 2, 2);
		fldrButton = getCheckButton(fldrComposite,
				metaData.getPropertyText("useFldr") + "(&D)", 1);
		GenConfWidgetUtil.setCompositeGridAlignment(fldrButton, SWT.FILL, SWT.FILL, true, true);
		multiFldrButton = getCheckButton(fldrComposite,
				metaData.getPropertyText("multiFldr") + "(&M)", 1);
		GenConfWidgetUtil.setCompositeGridAlignment(multiFldrButton, SWT.FILL, SWT.FILL, true, true);

		Composite genBatchComposite = getSubContainer(performanceGroup, 2, 2);
		batchSizeLabel = getLabel(genBatchComposite,
				metaData.getPropertyText("batchSize") + "(&H):", 1);
		batchSizeText = getTextItem(genBatchComposite, "", 1, true, -1);

		Composite bufferSizeComposite = getSubContainer(performanceGroup, 2, 2);
		bufferSizeLabel = getLabel(bufferSizeComposite,
				metaData.getPropertyText("bufferSize") + "(&U):", 1);
		bufferSizeText = getTextItem(bufferSizeComposite, "", 1, true, -1);

		Composite genConcComposite = getSubContainer(performanceGroup, 2, 2);
		genConcCountLabel = getLabel(genConcComposite,
				metaData.getPropertyText("generateConcurrentCount") + "(&G):", 1);
		genConcCountText = getTextItem(genConcComposite, "", 1, true, -1);

		Composite commitConcComposite = getSubContainer(performanceGroup, 2, 2);
		commitConcCountLabel = getLabel(commitConcComposite,
				metaData.getPropertyText("commitConcurrentCount") + "(&I):", 1);
		commitConcCountText = getTextItem(commitConcComposite, "", 1, true, -1);

		// 设置label的宽度
		alignWidths(new Control[] { parallelCountLabel, batchSizeLabel, bufferSizeLabel, genConcCountLabel,
				commitConcCountLabel });
		// Text fields share one width, as the labels above do, so the five numeric rows line up.
		alignWidths(
				new Control[] { parallelCountText, batchSizeText, bufferSizeText, genConcCountText, commitConcCountText });

		// 添加一个空的Composite
		getSubContainer(rootContainer, 1, 1);

		// 添加“加载、保存会话”按钮
		createConfigButtonComposite(rootContainer, 3);
		// Reset is added to the button row after Load and Save, which is why the row was created
		// with 3 columns.
		resetConfigButton = getNormalButton(configButtonComposite, Messages.getMessage("manager.dialog.generate.task_config.button.reset") + "(&R)", 1, BUTTON_WIDTH);

		// Data is loaded before addListeners runs, so the fields are filled while none of this
		// page's listeners are attached.
		reloadData();

		// 添加其他的listener
		addListeners();
	}

	@Override
	public void afterCurrentPageShow() {
		// Reloads on every display, so values changed in the shared metadata since the last visit
		// appear.
		reloadData();
	}

	@Override
	public boolean beforePreviousPageShow() {
		try {
			// Invalid or out-of-range input shows an error and returns false without calling
			// super, which keeps the user's values on screen.
			saveToMetaData();
		} catch (Exception e) {
			log.error(e);
			SimpleMessageDialog.openError(getShell(), e.getMessage());
			return false;
		}
		return super.beforePreviousPageShow();
	}

	protected void reloadData() {
		GenerateMetaConfig metaData = GenerateComponentContext.getMetaData(GEN_DIALOG_ID);

		// Boolean properties are cast straight to boolean, so their stored values must be Boolean.
		// Numeric ones are shown through toString.
		continueWhenErrorButton.setSelection((boolean) metaData.getPropertyValue("continueWhenError"));
		autoRetryButton.setSelection((boolean) metaData.getPropertyValue("autoRetry"));
		parallelCountText.setText(metaData.getPropertyValue("parallelTaskCount").toString());
		fldrButton.setSelection((boolean) metaData.getPropertyValue("useFldr"));
		multiFldrButton.setSelection((boolean) metaData.getPropertyValue("multiFldr"));
		batchSizeText.setText(metaData.getPropertyValue("batchSize").toString());
		bufferSizeText.setText(metaData.getPropertyValue("bufferSize").toString());
		genConcCountText.setText(metaData.getPropertyValue("generateConcurrentCount").toString());
		commitConcCountText.setText(metaData.getPropertyValue("commitConcurrentCount").toString());

		// 更新控件的可用性
		fldrButton.notifyListeners(SWT.Selection, null);
	}

	protected void addListeners() {
		setModifyListener(parallelCountText);
		setModifyListener(batchSizeText);
		setModifyListener(bufferSizeText);
		setModifyListener(genConcCountText);
		setModifyListener(commitConcCountText);

		setNumTextVerifyListener(parallelCountText);
		setNumTextVerifyListener(batchSizeText);
		setNumTextVerifyListener(bufferSizeText);
		setNumTextVerifyListener(genConcCountText);
		setNumTextVerifyListener(commitConcCountText);

		resetConfigButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// 点击重置，执行重置逻辑
				GenerateComponentContext.getMetaData(GEN_DIALOG_ID).reset();
				// Reset changes only the metadata, so the widgets must be refilled from it.
				reloadData();
			}

		});

		continueWhenErrorButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// “出现错误时继续”按钮选中，“连接中断时重试”才可用
				autoRetryButton.setEnabled(continueWhenErrorButton.getSelection());
			}

		});

		// reloadData fires this listener directly with notifyListeners, so multiFldr's enabled
		// state also follows a programmatic change of the fldr checkbox.
		fldrButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// “fldr”按钮选中，“支持多文件fldr”才可用
				multiFldrButton.setEnabled(fldrButton.getSelection());
			}

		});
	}

	@Override
	protected void validatePage() {
		// Only emptiness is checked here; number format and ranges are checked later in
		// saveToMetaData. For example, a batch size of "0" still marks the page complete.
		Text[] allText = new Text[] { parallelCountText, batchSizeText, bufferSizeText, genConcCountText,
				commitConcCountText };
		boolean completed = true;
		for (Text text : allText) {
			if (StringUtil.isEmpty(text.getText())) {
				completed = false;
				break;
			}
		}
		setPageComplete(completed);
	}

	@Override
	protected void saveToMetaData() throws Exception {
		GenerateMetaConfig metaData = GenerateComponentContext.getMetaData(GEN_DIALOG_ID);

		// Properties are written in order, so if a later range check throws, the earlier values
		// are already stored in the shared metadata.
		metaData.setPropertyValue("continueWhenError", continueWhenErrorButton.getSelection());
		metaData.setPropertyValue("autoRetry", autoRetryButton.getSelection());

		// Allowed ranges are 1 to 64 for parallel tasks and both concurrency counts, 1 to 65536
		// for batch size and 1 to 1024 for buffer size.
		checkNumTextRangeAndSet(metaData, "parallelTaskCount", parallelCountText.getText(), 1, 64);

		metaData.setPropertyValue("useFldr", fldrButton.getSelection());
		metaData.setPropertyValue("multiFldr", multiFldrButton.getSelection());

		checkNumTextRangeAndSet(metaData, "batchSize", batchSizeText.getText(), 1, 65536);
		checkNumTextRangeAndSet(metaData, "bufferSize", bufferSizeText.getText(), 1, 1024);
		checkNumTextRangeAndSet(metaData, "generateConcurrentCount", genConcCountText.getText(), 1, 64);
		checkNumTextRangeAndSet(metaData, "commitConcurrentCount", commitConcCountText.getText(), 1, 64);
	}

	protected void checkNumTextRangeAndSet(GenerateMetaConfig metaData, String key, String numText, int min, int max)
			throws Exception {
		// Non-numeric text, empty included, makes parseInt throw NumberFormatException. Both shown
		// callers catch Exception and show its message, as they do for a range error. For example,
		// a batch size of "70000" exceeds 65536 and throws IllegalArgumentException with the
		// localized range message.
		int num = Integer.parseInt(numText);
		if (num < min || num > max) {
			throw new IllegalArgumentException(Messages
					.getMessage("manager.dialog.generate.task_config.error.range", new Object[] { metaData.getPropertyText(key), min, max }));
		}
		// The original text is stored, not the parsed int. For example, "08" passes the check as 8
		// but is saved as "08".
		metaData.setPropertyValue(key, numText);
	}

	@Override
	protected boolean doLoadConfig(String fileName) {
		// 点击加载
		GenerateMetaConfig metaData = configService.loadGenerateMetaData(fileName);
		// 将metaData有比较关系的设置拷贝进去
		metaData.applyTo(GenerateComponentContext.getMetaData(GEN_DIALOG_ID));
		reloadData();
		return true;
	}

	@Override
	protected String getLoadSuccesshint(String fileName) {
		// Uses a performance-specific load message in place of the base hint.
		return Messages.getMessage("manager.dialog.generate.task_config.hint.load_perf_succ", new Object[] { fileName });
	}

}
