/*
 * Lets the user fill in template parameters written in the SQL text as <name,type,value>, then
 * writes the values back into that text. setSQLViewer must be called before the dialog area is
 * built, because createDialogArea calls getPara, which scans the viewer's text. getPara fills two
 * groups of index-aligned lists: one entry per occurrence in replaceName and replaceValue, and one
 * entry per distinct name in paraName, paraType and paraValue, which become the table rows.
 * Editing a row's value updates every occurrence of that name, and replaceAll substitutes the
 * values into the text and closes the dialog.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.SqlTextViewer;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 自定义SQL模板上下文替换对话框
 * 
 */
public class TemplateParaReplaceDialog extends AbstractDialog {
	private SqlTextViewer sqlViewer;
	/**
	 * paraName, paraType and paraValue stay index-aligned, holding one entry per distinct
	 * parameter name in first-seen order.
	 */
	private List<String> paraName = new ArrayList<String>();
	private List<String> paraType = new ArrayList<String>();
	private List<String> paraValue = new ArrayList<String>();
	/**
	 * replaceValue and replaceName are index-aligned with every regex match in the text,
	 * duplicates included, so replaceAll can pick a value by match order.
	 */
	private List<String> replaceValue = new ArrayList<String>();
	private List<String> replaceName = new ArrayList<String>();
	protected Object result; // 返回值
	protected Shell shell; // 窗口Shell
	private CommonTableViewer tableViewer;

	/**
	 * 构造函数
	 * 
	 * @param parentShell
	 *            父窗口
	 */
	public TemplateParaReplaceDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages
				.getMessage("isql.dialog.template_para_replace_dialog.title.replace_template_parameter"));
		shell.setSize(500, 375);
		WorkbenchManager.setHelp(shell,
				"com.norrolix.manager.TemplateParaReplaceDialog");
	}

	public void setSQLViewer(SqlTextViewer sqlViewer) {
		this.sqlViewer = sqlViewer;
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		tableViewer = new CommonTableViewer(rootComposite, SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI | SWT.BORDER) {
			protected boolean canModify(Object element, int columnIndex) {
				// Only the value column (index 2) is editable; the name and type columns stay
				// read-only.
				if (columnIndex == 2)
					return true;
				return false;
			}

			protected void modify(Object element, int columnIndex,
					Object newValue) {
				SQLRow row = (SQLRow) element;
				String text = StringUtil.trimToEmpty(newValue.toString());
				// Updates every occurrence that shares the row's name. For example, with
				// "<id,number,1> ... <id,number,1>", entering 5 sets both replaceValue entries to
				// 5.
				for (int k = 0; k < replaceValue.size(); k++) {
					if (replaceName.get(k).equals(row.getValue(0))) {
						replaceValue.set(k, text);
					}
				}
				// Passes on the trimmed text so the table shows exactly the value that will be
				// substituted.
				super.modify(element, columnIndex, text);
			}

			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow sqlRow = (SQLRow) element;
				Object value = sqlRow.getValue(columnIndex);
				return value;
			}

			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 0) {
					return 150;
				}
				if (2 == columnIndex) {
					return 200;
				}
				return super.getColumnWidth(columnIndex);

			}

			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}
		};
		tableViewer.getTable().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		// Sets the three column headers with no rows; the rows are set below, once getPara has
		// parsed the text.
		tableViewer
				.setElements(
						new String[] {
								Messages
										.getMessage("isql.dialog.template_para_replace_dialog.tv.parameter"),
								Messages
										.getMessage("isql.dialog.template_para_replace_dialog.tv.type"),
								Messages
										.getMessage("isql.dialog.template_para_replace_dialog.tv.value") },
						new Object[] {});

		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		btnComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		Button replaceAllButton = new Button(btnComposite, SWT.PUSH);
		replaceAllButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				replaceAll();
			}
		});
		replaceAllButton
				.setText(Messages
						.getMessage("isql.dialog.template_para_replace_dialog.button.replace_all"));
		setButtonLayoutData(replaceAllButton);

		// The table is filled only after the viewer's text has been parsed; with no parameters,
		// Replace All is disabled.
		getPara();
		if (paraName.size() > 0) {

			SQLRow[] rows = new SQLRow[paraName.size()];
			for (int i = 0; i < paraName.size(); i++) {
				rows[i] = new SQLRow(3);
				rows[i].setValue(0, paraName.get(i));
				rows[i].setValue(1, paraType.get(i));
				rows[i].setValue(2, paraValue.get(i));
			}
			tableViewer.setElements(rows);
		} else {
			replaceAllButton.setEnabled(false);
		}

		return rootComposite;
	}

	/**
	 * 将SQL文中所有匹配的参数替换成对话框中所编辑的值,完成替换后自动关闭对话框
	 */
	private void replaceAll() {
		String text = sqlViewer.getTextWidget().getText();
		// Same pattern as getPara: a "<", three comma-separated parts made of non-">" characters,
		// then a ">".
		String myRegex = "<[^>]+\\,[^>]+\\,[^>]+>";
		Pattern p = Pattern.compile(myRegex);
		Matcher m = p.matcher(text);
		int i = 0;
		// Matches are found in the text as it was before any replacement, so match i lines up with
		// replaceValue entry i as collected by getPara, provided the text has not changed since.
		while (m.find()) {
			String para = m.group();
			// String.replace swaps every occurrence of the matched parameter at once. A later
			// identical match then finds nothing left to replace, and modify has already given
			// every occurrence of that name the same value.
			sqlViewer.getTextWidget().setText(
					sqlViewer.getTextWidget().getText().replace(para,
							replaceValue.get(i)));
			i++;
		}
		super.close();
	}

	/**
	 * 获取SQL文中所有的参数
	 */
	public void getPara() {
		String text = sqlViewer.getTextWidget().getText();

		String expression = "<[^>]+\\,[^>]+\\,[^>]+>";
		Pattern p = Pattern.compile(expression);
		
		String textTemp=text;
		Matcher matcher = p.matcher(textTemp);
		
		while(matcher.find()){
			String paraTemp=matcher.group();
			// Splitting "<id,number,1>" on commas gives "<id", "number" and "1>"; the code cuts
			// the leading "<" from the name and the trailing ">" from the value.
			String[] para = Pattern.compile(",").split(paraTemp);
			// Each call appends to the lists without clearing them first.
			replaceValue.add(para[2].substring(0, para[2].length() - 1));
			replaceName.add(para[0].substring(1, para[0].length()));
			// Only the first occurrence of a name adds a table row, so that row keeps the first
			// occurrence's type and value.
			if (!paraName.contains(para[0].substring(1, para[0].length()))) {
				paraName.add(para[0].substring(1, para[0].length()));
				paraType.add(para[1]);
				paraValue.add(para[2].substring(0, para[2].length() - 1));
			}
		}
		
		
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// The only bar button is Close, registered under CANCEL_ID; it never calls replaceAll, so
		// closing this way leaves the SQL text unchanged.
		super.createButton(
				parent,
				IDialogConstants.CANCEL_ID,
				Messages.getMessage("isql.dialog.template_para_replace_dialog.button.close"),
				false);
	}
}
