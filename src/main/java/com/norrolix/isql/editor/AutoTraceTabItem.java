/*
 * Composite for the AUTOTRACE tab of a result area, filled after construction by initNoAutoTrace
 * or init. initNoAutoTrace shows a localized message label. init shows the trace text in a
 * wrapping, vertically scrolling text field. Each of the two methods sets its own grid layout.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 执行结果框AUTOTRACE信息显示Composite
 * 
 * 
 */
public class AutoTraceTabItem extends Composite {

	private Text descText;

	/**
	 * 构造函数
	 * 
	 * @param parent
	 *            父窗口
	 * @param style
	 *            样式
	 */
	public AutoTraceTabItem(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * 初始化没有AUTOTRACE信息显示图形
	 */
	public void initNoAutoTrace() {
		GridLayout layout = new GridLayout();
		setLayout(layout);
		Control[] children = getChildren();
		Label label = null;
		// Reuses an existing first-child Label, so repeated calls update one message instead of
		// stacking labels.
		if (children != null && children.length > 0 && children[0] instanceof Label) {
			label = (Label) children[0];
		} else {
			label = new Label(this, SWT.NONE);
		}
		label.setText(Messages.getMessage("isql.editor.autotrace_tab_item.error.no_autotrace_info"));
	}

	/**
	 * 初始化AUTOTRACE信息显示图形
	 * 
	 * @param autoTraceSql
	 *            AUTOTRACE信息内容
	 */
	public void init(String autoTraceSql) {
		GridLayout gridLayout = new GridLayout();
		// Zero margins and spacing let the text field fill the whole tab.
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		setLayout(gridLayout);
		descText = new Text(this, SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		descText.setLayoutData(gridData);
		descText.setText(autoTraceSql);
	}
}
