package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.editor.debug.DebugBottomTabFolder;
import com.norrolix.manager.editor.debug.DebugExplainLineTableViewer;
import com.norrolix.manager.model.DebugExplain;
import com.norrolix.manager.model.DebugLine;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

/**
 * Dialog to add, edit or view one breakpoint line of a debug explain table; actionType 1, 2 or 3
 * picks the title, which fields appear and what OK does. For add or edit, OK validates the number
 * against the table's other lines, copies that line's text from the editor, and adds or updates
 * the row. When the debug form is initialised it then calls doService, with service holding the
 * DAO lookup of the explain text. Finally it refreshes and selects the row and shows it in the
 * bottom tab folder. View mode shows the number and stored content read-only and simply closes on
 * OK.
 */
public class DebugLineDialog extends AbstractDialog {
	private DebugLine debugLine;// 断点
	/**
	 * Only set when an existing line is passed in, otherwise 0. checkField drops it from the taken
	 * numbers so an edit may keep its own number.
	 */
	private int orgLineNum;// 原始断点行数
	// 1: 添加, 2: 修改, 3: 查看
	private int actionType;

	private Text lineNumText;
	private Text lineContentText;
	private DebugExplainLineTableViewer explainLineTv;
	private DebugBottomTabFolder debugBottomTabFolder;
	private StyledText styledText;
	private IDebugDao debugDao;
	private List<Integer> lineNumList;
	/**
	 * Parsed number of the accepted line, stored by okPressed so service can key its result by it.
	 */
	private int lineNum;

	public DebugLineDialog(Shell parent, DebugLine debugLine,
			DebugExplainLineTableViewer explainLineTv, StyledText styledText,
			DebugBottomTabFolder debugBottomTabFolder, IDebugDao debugDao,
			int actionType) {
		super(parent);
		// Without a line a blank DebugLine is used; in add mode okPressed replaces it with a new
		// one anyway.
		if (debugLine == null) {
			this.debugLine = new DebugLine();
		} else {
			this.orgLineNum = debugLine.getLineNum();
			this.debugLine = debugLine;
		}
		this.explainLineTv = explainLineTv;
		this.styledText = styledText;
		this.debugDao = debugDao;
		this.debugBottomTabFolder = debugBottomTabFolder;
		this.actionType = actionType;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (actionType == 1) {
			newShell.setText(Messages
					.getMessage("manager.editor.debug.debug_explain_line_table_viewer.title_add"));
		} else if (actionType == 2) {
			newShell.setText(Messages
					.getMessage("manager.editor.debug.debug_explain_line_table_viewer.title_modify"));
		} else if (actionType == 3) {
			newShell.setText(Messages
					.getMessage("manager.editor.debug.debug_explain_line_table_viewer.title_view"));
		}
		// Only view mode sets a fixed size, making room for the multi-line content box; other
		// modes keep the default size.
		if (actionType == 3) {
			newShell.setSize(450, 300);
		}
		newShell.setImage(ImageFactory.getImage(Images.EXPLAIN_PLAN));
		SWTUtility.centerShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		comp.setLayout(gl);

		Label lineNumLabel = new Label(comp, SWT.NONE);
		lineNumLabel.setText(Messages
				.getMessage("manager.dialog.debug_line_dialog.line_num"));

		lineNumText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		lineNumText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Made editable so add and edit can type a number; view mode turns editing back off below.
		lineNumText.setEditable(true);

		// Edit and view prefill the current number, and only view adds the content box that fills
		// the remaining space.
		if (actionType == 3 || actionType == 2) {
			lineNumText.setText(String.valueOf(debugLine.getLineNum()));
			if (actionType == 3) {
				Label lineContentLabel = new Label(comp, SWT.NONE);
				lineContentLabel.setText(Messages
						.getMessage("manager.dialog.debug_line_dialog.content"));
				lineContentText = new Text(comp, SWT.MULTI | SWT.BORDER
						| SWT.READ_ONLY | SWT.V_SCROLL);
				lineContentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
						true, true));
				lineContentText.setText(debugLine.getLineContent());
				lineContentText.setEditable(false);
			}
		}

		if (actionType == 3) {
			lineNumText.setEditable(false);
		}

		return comp;
	}

	@Override
	protected void okPressed() {
		// View mode changes nothing and closes at once.
		if (actionType == 3) {
			super.okPressed();
			return;
		}
		if (checkField()) {
			// checkField has already rejected empty, non-integer and non-positive text before this
			// parse.
			lineNum = Integer.parseInt(StringUtil
					.trimToEmpty(lineNumText.getText()));
			String lineContent = "";
			// 若编辑器中存在该行，则取该行文本作为断点行内容
			if (styledText != null && styledText.getLineCount() >= lineNum) {
				lineContent = StringUtil.trimToEmpty(styledText
						.getLine(lineNum - 1));
			}
			// Add creates a fresh line and appends it to the table; edit renumbers the passed-in
			// object in place, so the table row shares that object.
			if (actionType == 1) {
				debugLine = new DebugLine();
				debugLine.setLineNum(lineNum);
				explainLineTv.add(debugLine);
			} else if (actionType == 2) {
				debugLine.setLineNum(lineNum);
			}
			debugLine.setLineContent(lineContent);

			// The explain text is only fetched once the debug form is initialised; otherwise the
			// line's explain value is left untouched.
			if (debugBottomTabFolder.getDebugForm().isInited()) {
				if (StringUtil.isNotEmpty(lineContent)) {
					lineNumList = new ArrayList<Integer>();
					lineNumList.add(lineNum);
					Throwable t = this.doService();
					// A non-null Throwable from doService means the lookup failed, so the explain
					// is blanked rather than left holding old text.
					if (t != null) {
						debugLine.setExplain("");
					}
				} else {// 若行内容为空，则不用执行explain语句
					debugLine.setExplain("");
				}
			}
			// Refresh, select and the bottom-tab update run for both add and edit, so the row and
			// the tab show the new number and explain.
			explainLineTv.refresh(debugLine);
			explainLineTv.selectElement(debugLine);
			debugBottomTabFolder.initShowExplain(debugLine);

			super.okPressed();
		}
	}

	protected void service() {
		try {
			// The DAO gets a one-element list holding this line plus the current stack item, and
			// its first result is wrapped in a one-entry map keyed by lineNum.
			Map<Integer, String> debugExplainMap = Collections.singletonMap(lineNum, debugDao.getExplains(
					Collections.<DebugExplain>singletonList(debugLine), debugBottomTabFolder.getStackTv().getCurStackItem()).get(0));
			if (debugExplainMap.containsKey(lineNum)) {
				String explain = debugExplainMap.get(lineNum);
				// Explain output containing this marker text is replaced by the localised message
				// that the current statement is not explainable.
				if (explain
						.contains("INSERT/DELETE/UPDATE/SELECT")) {
					explain = Messages
							.getMessage("manager.editor.debug.debug_bottom_tab_folder.cur_state_is_not_explain_sql");
				}
				debugLine.setExplain(explain);
			} else {
				debugLine.setExplain("");
			}
		} catch (Throwable e) {
			// Any failure, runtime errors included, is rethrown as an OSGi ServiceException
			// carrying an empty message and the original cause.
			throw new ServiceException("", e);
		}
	}

	private boolean checkField() {
		// 校验断点行号
		boolean flag = checkLineNum();
		if (!flag) {
			return false;
		}

		// 判断行号是否已存在
		Object[] objArr = explainLineTv.getElements();
		// Collects the numbers already used in the table, skipping rows whose isCurLine is true.
		Set<Integer> lineNumSet = new HashSet<Integer>();
		for (int i = 0; i < objArr.length; i++) {
			DebugLine debugLine = (DebugLine) objArr[i];
			if (!debugLine.isCurLine()) {
				lineNumSet.add(debugLine.getLineNum());
			}
		}

		int lineNum = Integer.parseInt(StringUtil.trimToEmpty(lineNumText
				.getText()));
		if (actionType == 1 || actionType == 2) {
			if (actionType == 2) {
				lineNumSet.remove(orgLineNum);
			}
			if (lineNumSet.contains(lineNum)) {
				SimpleMessageDialog.openWarning(
						getShell(),
						Messages.getMessage(
								"manager.dialog.debug_line_dialog.line_num_is_exist",
								new Object[] { lineNum }));
				// Focus returns to the number field so the user can correct it; the dialog stays
				// open.
				lineNumText.forceFocus();
				return false;
			}
		}

		return true;
	}

	// 校验断点行号：非空、整数且为正数
	private boolean checkLineNum() {
		String lineNumStr = StringUtil.trimToEmpty(lineNumText.getText());
		if (StringUtil.isEmpty(lineNumStr)) {
			SimpleMessageDialog.openWarning(
					getShell(),
					Messages.getMessage("manager.dialog.debug_line_dialog.line_num_is_empty"));
			lineNumText.forceFocus();
			return false;
		}
		// The integer check comes before parseInt, so non-numeric text raises a warning instead of
		// a NumberFormatException.
		if (!StringUtil.isInteger(lineNumStr)) {
			SimpleMessageDialog.openWarning(
					getShell(),
					Messages.getMessage("manager.dialog.debug_line_dialog.line_num_is_illegal"));
			lineNumText.forceFocus();
			return false;
		}
		int lineNum = Integer.parseInt(lineNumStr);
		// Line numbers start at 1, which okPressed relies on when it reads getLine(lineNum - 1).
		if (lineNum <= 0) {
			SimpleMessageDialog.openWarning(
					getShell(),
					Messages.getMessage("manager.dialog.debug_line_dialog.line_num_must_be_positive"));
			lineNumText.forceFocus();
			return false;
		}
		return true;
	}

	public boolean isHelpAvailable() {
		return false;
	}

}
