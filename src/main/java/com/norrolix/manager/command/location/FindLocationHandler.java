/*
 * Keeps one shared history of editor cursor positions and drives back and forward navigation over
 * it through Eclipse command handlers and actions. Editors call insert to append their position;
 * update trims the list to MAX_NUM entries, drops entries whose check and reopen callbacks both
 * fail, and refreshes both actions' enablement. Back and forward commands and the history menus
 * end in selectEditor, which runs the entry's find callback with insertion blocked, records the
 * position left behind and moves curIndex. The list, cursor, insert flag and action map are
 * static, so all handlers and menus share them.
 */
package com.norrolix.manager.command.location;

import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.location.IFindLocationPart;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * 编辑器历史位置命令Handler(如：向前向后，回退前进命令)
 */
abstract public class FindLocationHandler extends AbstractHandler {

	/**
	 * 回退命令ID
	 */
	public final static String BACK = "com.norrolix.manager.command.location.back";

	/**
	 * 前进命令ID
	 */
	public final static String FORWARD = "com.norrolix.manager.command.location.forward";

	/**
	 * 所有编辑器的历史光标位置列表
	 */
	private static LinkedList<EditorLoaction> editors = new LinkedList<>();
	
	/**
	 * 是否输出调试信息
	 */
	private static boolean DEBUG_OUT_PUT = false ;


	/**
	 * 当前使用的回退或前进Action
	 */
	protected static Map<String, Action> actions = new HashMap<>();

	/**
	 * Enablement follows the shared action for this handler's command id, and stays false until
	 * some handler has registered that action.
	 */
	@Override
	public boolean isEnabled() {
		IAction action = getAction(getCommandId());
		return action != null ? action.isEnabled() : false;
	}

	public static IAction getAction(String actionId) {
		return actions.get(actionId);
	}

	@Override
	public void setEnabled(Object evaluationContext) {
		// Copies the action's current enablement into the handler's base state whenever the
		// framework re-evaluates it.
		setBaseEnabled(isEnabled());
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Delegates to the registered action's run, which ends in execute(String); with no
		// registered action the command does nothing.
		IAction action = getAction(getCommandId());
		if (action != null) {
			action.run();
		}
		return null;
	}

	/**
	 * 获取命令ID
	 * 
	 * @return 返回命令ID
	 */
	abstract protected String getCommandId();

	/**
	 * 当前编辑器历史位置列表的当前位置
	 */
	private static int curIndex;

	/**
	 * 编辑器历史位置最大数量
	 */
	private final static int MAX_NUM = 10;

	/**
	 * 是否能插入编辑器光标历史位置表中<br />
	 * 在按历史位置前进后退时，为了不把该插入历史位置列表中
	 */
	private static boolean canInsert = true;

	/**
	 * 加入编辑器光标历史位置列表
	 * 
	 * @param editorLoaction 需要插入编辑器光标历史位置列表的编辑器位置
	 */
	public static void insert(EditorLoaction editorLoaction) {
		if (DEBUG_OUT_PUT) {
			System.out.println("insert - 0: " + editorLoaction.toString());
		}

		// Blocked while selectEditor is moving to a history entry, so the cursor move caused by
		// navigation is not recorded as a new entry.
		if (!canInsert) {
			return;
		}

		int size = editors.size();
		if (size != 0) {
			EditorLoaction lastLocation = editors.get(size - 1);
			// Compares only ids, so repeated moves inside the same editor keep a single last entry
			// whose location is refreshed instead of growing the list.
			if (equals(lastLocation, editorLoaction, false)) {
				lastLocation.setLocation(editorLoaction.getLocation());
				// Puts the cursor one past the last entry, so the next back targets the newest
				// entry; entries after the old cursor are kept, not cut off.
				curIndex = editors.size();
				update();
				return;
			}
		}

		if (DEBUG_OUT_PUT) {
			System.out.println("insert: " + editorLoaction.toString());
		}

		// Example: with three entries an append gives size 4 and curIndex 4, so back targets index
		// 3 and forward stays disabled because 4 is not below 3.
		editors.add(editorLoaction);
		curIndex = editors.size();
		update();
	}

	/**
	 * 判断是否能前进或后退
	 * 
	 * @param commandId 回退或前进命令
	 * @param index     编辑器历史光标位置列表的当前位置
	 * 
	 * @return 返回是否能回退或前进
	 */
	private static boolean isEnabled(String commandId, int index) {
		if (editors.size() == 0) {
			return false;
		}

		if (DEBUG_OUT_PUT) {
			System.out.println("isEnabled: commandId - " + commandId + ", index - " + index);
		}
		
		// The cursor may sit one past the end: back is allowed for 1..size, forward only while an
		// entry exists after the cursor. With size 3, curIndex 3 enables back only, 1 enables
		// both, and 0 enables forward only.
		if (StringUtil.equals(BACK, commandId) && index > 0 && index <= editors.size()) {
			if (DEBUG_OUT_PUT) {
				System.out.println("isEnabled: BACK is true");
			}
			return true;
		} else if (StringUtil.equals(FORWARD, commandId) && index >= 0 && index < editors.size() - 1) {
			if (DEBUG_OUT_PUT) {
				System.out.println("isEnabled: FORWARD is true");
			}
			return true;
		}
		return false;
	}

	/**
	 * 检查是否有可回退和前进的编辑器位置
	 */
	public static void update() {
		
		// 总数大于历史列表最大值，则删除最旧的编辑器历史位置
		while(editors.size() > MAX_NUM){
			// Drops the oldest entries beyond MAX_NUM and shifts curIndex with them; 11 entries
			// with curIndex 11 become 10 entries with curIndex 10.
			editors.remove(0);
			curIndex--; 
		}
		
		// 当前位置小于0时，重置到列表末尾
		if(curIndex < 0){
			// Trimming pushes curIndex below zero when it pointed at a dropped entry; it then
			// moves to one past the end.
			curIndex = editors.size() ; 
		}
		
		// 列出需要删除多余的编辑器
		LinkedList<EditorLoaction> removeList = new LinkedList<>();
		for (int i = 0; i < editors.size(); i++) {
			EditorLoaction editorLoaction = editors.get(i);
			boolean check = false;
			try {
				// A missing callback or one that throws counts as false, so such an entry is
				// removed unless the other callback returns true.
				check = editorLoaction.getCheckFunc().check();
			} catch (Throwable e) {
			}

			boolean reopen = false;
			try {
				reopen = editorLoaction.getReopenFunc().isReOpen();
			} catch (Throwable e) {
			}

			if (!check && !reopen) {
				removeList.add(editorLoaction);
			}

		}
		
		// 删除多余的编辑器
		for (int i = 0; i < removeList.size(); i++) {
			EditorLoaction removeEditorLoaction = removeList.get(i);
			// Removals are collected first and applied here so the index loop above is not
			// disturbed; removing the entry under the cursor sends the cursor to the end, and
			// removing one before it shifts the cursor down by one.
			int index = editors.indexOf(removeEditorLoaction);
			if (index != -1) {
				boolean flag = editors.remove(removeEditorLoaction);
				if (flag) {
					if (index == curIndex) {
						curIndex = editors.size();
					} else if (index < curIndex) {
						curIndex-- ; 
					}
				}
			}
		}
		setActionsEnabled();
	}

	/**
	 * 设置Action的可用性
	 */
	private static void setActionsEnabled() {
		// Both actions must already be registered by BackHandler and ForwardHandler, since
		// getAction returns null for a missing id.
		getAction(BACK).setEnabled(isEnabled(BACK, curIndex));
		getAction(FORWARD).setEnabled(isEnabled(FORWARD, curIndex));
	}

	/**
	 * 执行回退或前进命令
	 * 
	 * @param commandId 回退或前进命令
	 */
	private void execute(String commandId) {
		update();
		int tmpIndex = curIndex;
		
		if (DEBUG_OUT_PUT) {
			System.out.println("execute - curIndex:" + curIndex);
		}

		// Back targets one below curIndex and forward one above; with curIndex 2, back selects
		// index 1 and forward selects index 3.
		tmpIndex -= StringUtil.equals(BACK, commandId) ? 1 : -1;

		if (DEBUG_OUT_PUT) {
			System.out.println("execute - tmpIndex:" + tmpIndex);
		}

		selectEditor(tmpIndex);
	}

	/**
	 * 当前编辑器列表
	 * 
	 * @param isBack 是否前进或后退，为{@code true}表示后退，否则前进
	 * 
	 * @return 返回前进或回退的编辑器位置列表
	 */
	protected static List<Pair<EditorLoaction, Integer>> getEditors(boolean isBack) {
		List<Pair<EditorLoaction, Integer>> pairList = new ArrayList<>();

		if (isBack) {
			// Back entries are listed nearest first, from curIndex - 1 down to 0, skipping
			// positions past the end; forward entries run from curIndex + 1 to the last index.
			// Each pair carries its list index so a menu item can select it later.
			for (int i = curIndex - 1; i >= 0; i--) {
				if (i < editors.size()) {
					pairList.add(new Pair<EditorLoaction, Integer>(editors.get(i), i));
				}
			}
		} else {
			for (int i = curIndex + 1; i < editors.size(); i++) {
				pairList.add(new Pair<EditorLoaction, Integer>(editors.get(i), i));
			}
		}

		return pairList;
	}

	/**
	 * 获取当前编辑对象的位置
	 * 
	 * @return 返回当前编辑对象的位置
	 */
	private static EditorLoaction getToInsertLoaction() {
		EditorLoaction editorLoaction = null;
		// Yields null when no editor is active or the active one does not support location
		// history, and selectEditor then records nothing.
		IEditorPart editorPart = WorkbenchManager.getActiveEditor();
		if (editorPart instanceof IFindLocationPart) {
			editorLoaction = ((IFindLocationPart) editorPart).getEditorLoaction();
		}
		return editorLoaction;
	}

	/**
	 * 转到指定编辑器的当前位置
	 * 
	 * @param index 位于编辑器位置表中的索引
	 */
	protected static void selectEditor(int index) {
		// Suppresses insert while find moves the cursor, so the navigation itself adds no entry;
		// it is restored after the finally block has run.
		canInsert = false;
		boolean openFlag = false;
		EditorLoaction editorLoaction = null;
		EditorLoaction toInsertLoaction = null;

		try {
			// Captured before find runs, so it holds the position the user is leaving.
			toInsertLoaction = getToInsertLoaction();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			// An index out of range throws here and is handled like a failed find, with curIndex
			// moved to the end of the list.
			editorLoaction = editors.get(index);
			if (editorLoaction == null) {
				return;
			}

			if (DEBUG_OUT_PUT) {
				System.out.println("selectEditor: " + editorLoaction.toString() + " index: " + index);
			}

			// 定位到编辑器对应位置
			openFlag = editorLoaction.getFindFunc().find();
		} catch (Throwable e) {
			curIndex = editors.size();
		} finally {
			try {
				// A failed or skipped find removes the target entry and parks the cursor past the
				// end. A successful one first appends the departed position if it differs,
				// including location, from the entry at the old cursor, then sets the cursor to
				// the target.
				if (openFlag) {

					if (toInsertLoaction != null) {
						EditorLoaction curEditorLoaction = null;
						if (curIndex >= 0 && curIndex < editors.size()) {
							curEditorLoaction = editors.get(curIndex);
						}
						// 如果当前编辑器对象不等于要插入的对象，则新加入列表
						if (!equals(toInsertLoaction, curEditorLoaction, true)) {
							// Appended at the end, so the target index stays valid; leaving a spot
							// with five entries and curIndex 4 for index 2 adds a sixth entry and
							// sets curIndex to 2.
							editors.add(toInsertLoaction);
						}
					}

					// 设置当前位置
					curIndex = index;
				} else {

					// 需要移除该编辑器
					editors.remove(editorLoaction);

					// 列表减少了，需要矫正当前position
					curIndex = editors.size();
				}
			} catch (Throwable e) {
				curIndex = editors.size();
			} finally {
				setActionsEnabled();
			}

			canInsert = true;
		}
	}

	/**
	 * 判断两个编辑器历史位置是否相等
	 * 
	 * @param editorLoaction1 编辑器历史位置
	 * @param editorLoaction2 编辑器历史位置
	 * @param checkLocation   是否检查光标位置和偏移量
	 * 
	 * @return 如果两个都不为{@code null}，并且编辑器标识一样，可选地，光标位置和偏移量一样就返回{@code true}，否则返回
	 *         {@code false}
	 */
	private static boolean equals(EditorLoaction editorLoaction1, EditorLoaction editorLoaction2,
			boolean checkLocation) {
		if (editorLoaction1 == null || editorLoaction2 == null) {
			return false;
		}

		if (!StringUtil.equals(editorLoaction1.getId(), editorLoaction2.getId())) {
			return false;
		}

		if (checkLocation) {
			Pair<Integer, Point> pair1 = editorLoaction1.getLocation();
			Pair<Integer, Point> pair2 = editorLoaction2.getLocation();
			// Only the integer key and the point's x are compared, not y; key 5 with (3, 7) equals
			// key 5 with (3, 9).
			if (pair1.getKey().intValue() != pair2.getKey().intValue() || pair1.getValue().x != pair2.getValue().x) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 前进Action
	 */
	class ForwardAction extends ActionBase implements IUpdate {

		/**
		 * Inner instance class whose run calls execute on the handler that created it; it starts
		 * disabled until the history allows moving forward.
		 */
		ForwardAction() {
			setId(FORWARD);
			setActionDefinitionId(getId());
			setEnabled(false);
		}

		@Override
		public void run() {
			execute(FORWARD);
		}

		@Override
		public void update() {
			// Recomputes both actions from the shared cursor, not just this one.
			setActionsEnabled();
		}
	}

	/**
	 * 回退Action
	 */
	class BackAction extends ActionBase implements IUpdate {

		/**
		 * Starts disabled until the history has an entry before the cursor.
		 */
		BackAction() {
			setId(BACK);
			setActionDefinitionId(getId());
			setEnabled(false);
		}

		@Override
		public void run() {
			execute(BACK);
		}

		@Override
		public void update() {
			setActionsEnabled();
		}
	}
}
