package com.norrolix.manager.editor_dialog;

/**
 * 数据库对象的操作界面(对话框和“编辑器”)
 */
public interface IDatabaseObjectWindow {
}
