/*
 * Holds the Session used by completion and forwards each ISqlEditorSub method shown here to a
 * wrapped implementation, whether that is an SWT or a GWT editor. The wrapped editor may be null,
 * as in SqlAssistantUtil.main, only if no forwarding method is called, because each one
 * dereferences it.
 */
package com.norrolix.isql.editor.assistant;

import com.norrolix.common.persistence.session.Session;

/**
 * <code>SqlEditorSub</code>
 * 
 *         sql编辑器的代理，用于代理不同类型的sql编辑器，SWT和GWT
 */
public class SqlEditorSub implements ISqlEditorSub {

	/**
	 * Editor-kind codes; getSqlEditorType returns the delegate's value rather than choosing one of
	 * these here.
	 */
	public static final int SWT_EDITOR = 0x0;
	public static final int GWT_EDITOR = 0x1;
	/**
	 * Replaceable through setSession independently of the wrapped editor.
	 */
	private Session session;
	private ISqlEditorSub sqlEditorSub;
	

	public SqlEditorSub(Session session, ISqlEditorSub sqlEditorSub) {
		this.session = session;
		this.sqlEditorSub = sqlEditorSub;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	@Override
	public String getSqlEditorText() {
		return sqlEditorSub.getSqlEditorText();
	}

	@Override
	public void clearAllErrorMarks() {
		sqlEditorSub.clearAllErrorMarks();
	}

	@Override
	public void showErrorPosition(Integer[] errorPosition, int startOffset, int startLine) {
		sqlEditorSub.showErrorPosition(errorPosition, startOffset, startLine);
	}

	@Override
	public void showErrorPositionForDEM(int startOffset, int endOffset, int lineNum) {
		sqlEditorSub.showErrorPositionForDEM(startOffset, endOffset, lineNum);
	}

	@Override
	public boolean isPreCompileEnable() {

		return sqlEditorSub.isPreCompileEnable();
	}

	@Override
	public boolean isAssistantEnable() {
		return sqlEditorSub.isAssistantEnable();
	}

	@Override
	public int getSqlEditorType() {

		return sqlEditorSub.getSqlEditorType();
	}

	@Override
	public int getType() {

		return sqlEditorSub.getType();
	}

	@Override
	public int getQueryPromptsLimit() {
		return sqlEditorSub.getQueryPromptsLimit();
	}
	@Override
	public int getUpdatePromptsInterval() {
		return sqlEditorSub.getUpdatePromptsInterval();
	}

}
