/*
 * Lets an editor part report its current location as an EditorLoaction.
 */
package com.norrolix.manager.editor.location;

import com.norrolix.manager.command.location.EditorLoaction;

public interface IFindLocationPart {
	/***
	 * 有的Editor需要先初始化内容，才能正确的获取位置信息，比如ViewEditor
	 */
	public EditorLoaction getEditorLoaction();
}
