/*
 * Extends DatabaseObjectDialog with an addPages override that adds no pages.
 */
package com.norrolix.manager.dialog;

import com.norrolix.tool.dialog.DatabaseObjectDialog;

/**
 * <p>
 * Description: 类型别名管理对话框
 * </p>
 * 
 */
public class DataTypeAliasDialog extends DatabaseObjectDialog {

	@Override
	protected void addPages() {
	}

}
