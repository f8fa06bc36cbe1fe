/*
 * Builds the SQL editor preference page as a grid of field editors that all read and write the
 * IsqlPreference store. createFieldEditors adds on/off checkboxes, an auto-save checkbox that
 * enables or disables the save-interval field beneath it, range-checked integer fields for tab
 * width and undo history, and a separator text field. The pre-compile checkbox is added only when
 * Globals.DM8 is set, and when it stores its value it also pushes the new setting into each
 * SqlEditor open on the active page. The page base class loads every editor after
 * createFieldEditors returns, so the auto-save callbacks can safely use the interval editor that
 * is created after them.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SqlEditorPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Kept as a field so the auto-save checkbox's callbacks can enable or disable it, both on load
	 * and whenever the user toggles the box.
	 */
	private IntegerFieldEditor saveIntervalEditor;

	/**
	 * SQLエディタのpreferenceページを生成します。
	 */
	public SqlEditorPreferencePage() {
		// GRID lays the field editors out in a grid whose column count follows the editor with the
		// most controls.
		super(GRID);
		// Must be set here, before the base class loads and stores the field editors, because
		// every editor on this page uses this store.
		setPreferenceStore(IsqlPreference.getPreferenceStore());
	}

	/**
	 * このメソッドはワークベンチに追加される直前に呼び出されます。
	 * 
	 * @param workbench
	 *            Norrolix workbench
	 */
	public void init(final IWorkbench workbench) {
	}


	/**
	 * コントロールを作成します。
	 */
	public void createFieldEditors() {
		// Every editor, and every setEnabled call below, uses this one parent composite.
		final Composite fieldParentComposite = getFieldEditorParent();

        // 行番号表示
		addField(new BooleanFieldEditor("lineNumberRuler",
				Messages.getMessage("isql.preference.sql_editor_preference_page.show_line_num"),
				fieldParentComposite));

		// 空白文字表示
		addField(
				new BooleanFieldEditor(
				        "showWhitespaceCharacters",
				        Messages.getMessage("isql.preference.sql_editor_preference_page.show_space"),
						fieldParentComposite));

		// テキストDrag And Dropの有効にする
		addField(new BooleanFieldEditor(
		        "textDragAndDropEnabled",
		        Messages.getMessage("isql.preference.sql_editor_preference_page.enable_text_drag"),
				fieldParentComposite));

		// 現在行を強調表示
		addField(new BooleanFieldEditor("currentLine",
		        Messages.getMessage("isql.preference.sql_editor_preference_page.highlight_current_line"),
		        fieldParentComposite));

		// 折畳みオプション表示
		final BooleanFieldEditor foldingMenuFieldEditor = new BooleanFieldEditor(
				"isql.editor.foldingMenu",
				Messages.getMessage("isql.preference.sql_editor_preference_page.folding_menu"),
				fieldParentComposite);
		addField(foldingMenuFieldEditor);

		// returnを改行として処理
		addField(new BooleanFieldEditor(
		        "isql.editor.returnnewline2newline",
		        Messages.getMessage("isql.preference.sql_editor_preference_page.rn2n"),
				fieldParentComposite));

		// 出現箇所Markのオン・オフを表示
		addField(new BooleanFieldEditor(
		        "isql.editor.toggleMarkOccurrences",
		        Messages.getMessage("isql.preference.sql_editor_preference_page.toggle_mark_occurences"),
				fieldParentComposite));

		// プリコンパイルを有効にする
		if(Globals.DM8)
			addField(new BooleanFieldEditor(
			        "isql.editor.preCompileEnable",
			        Messages.getMessage("isql.preference.sql_editor_preference_page.pre_compile_enable"),
					fieldParentComposite){
				// Runs when the page stores its values, so open editors change only on OK or
				// Apply, not while the box is being toggled.
				protected void doStore() {
					// The value is written first so that IsqlPreference.isPreCompileEnable() below
					// already returns the new setting.
					super.doStore();

					// 開いているSQLエディタに新しい設定を反映する
					final IEditorReference[] refs = WorkbenchManager
							.getActivePage().getEditorReferences();
					// Only editors on the active workbench page are reached.
					for (final IEditorReference ref : refs) {
						// Passing false does not restore editors that have not been created yet;
						// those return null, which the instanceof check then skips.
						final IEditorPart teditor = ref.getEditor(false);
						if (teditor instanceof SqlEditor) {
							final SqlEditor tsqlEditor = (SqlEditor) teditor;
							tsqlEditor
									.resetPreCompileEnable(IsqlPreference.
											isPreCompileEnable());
						}
					}
				}
		});

		// Object説明表示のオン・オフを表示
		final BooleanFieldEditor promitObjDefinitionFieldEditor = new BooleanFieldEditor(
				"isql.editor.promitObjectDefinition",
				Messages.getMessage("isql.preference.sql_editor_preference_page.object_definition_prompt"),
				fieldParentComposite);
		addField(promitObjDefinitionFieldEditor);

		// 詳細オプションメニューオン・オフ
		final BooleanFieldEditor advancedMenuFieldEditor = new BooleanFieldEditor(
				"isql.editor.advancedMenu",
				Messages.getMessage("isql.preference.sql_editor_preference_page.advanced_menu"),
				fieldParentComposite);
		addField(advancedMenuFieldEditor);

		// Saveしない場合にAuto Save
		final BooleanFieldEditor enableSaveDirtyEditorFieldEditor = new BooleanFieldEditor(
                "isql.enable_save_dirty_editor",
                Messages.getMessage("isql.preference.sql_editor_preference_page.auto_save"),
				fieldParentComposite) {
                    // Fires on each user toggle, so the interval field follows the checkbox at
                    // once, before anything is stored.
                    protected void valueChanged(boolean oldValue, boolean newValue) {
                        super.valueChanged(oldValue, newValue);
                        saveIntervalEditor.setEnabled(newValue, fieldParentComposite);
                    }

                    // After the stored value is loaded, the interval field's enabled state is
                    // matched to it; this runs after saveIntervalEditor has been assigned below.
                    protected void doLoad() {
                        super.doLoad();
                        saveIntervalEditor.setEnabled(getBooleanValue(), fieldParentComposite);
                    }

                    // Restore Defaults may flip the checkbox, so the interval field's enabled
                    // state is synced again here.
                    protected void doLoadDefault() {
                        super.doLoadDefault();
                        saveIntervalEditor.setEnabled(getBooleanValue(), fieldParentComposite);
                    }
		};
		// Must be added before the interval editor so that it appears directly above the field it
		// controls.
		addField(enableSaveDirtyEditorFieldEditor);

		// 自動保存間隔
		saveIntervalEditor = new IntegerFieldEditor(
						"isql.save_interval",
						new StringBuilder("   ").append(
                                Messages.getMessage("isql.preference.sql_editor_preference_page.save_interval")).toString(),
						fieldParentComposite) {
					@Override
                    protected void doFillIntoGrid(Composite parent, int numColumns) {
						// The page's field parent is passed in place of the parent argument, which
						// keeps the field in the page grid.
						super.doFillIntoGrid(fieldParentComposite, numColumns);
						// The cast depends on super.doFillIntoGrid having already given the text
						// control GridData; the 80-pixel width and left alignment stop the box
						// stretching across the page.
						final GridData gridData = (GridData) getTextControl().getLayoutData();
		                gridData.widthHint = 80;
		                gridData.horizontalAlignment = SWT.BEGINNING;
		            }
				};
		addField(saveIntervalEditor);



        // タブ幅
        final IntegerFieldEditor tabWidthFieldEditor = new IntegerFieldEditor(
				"tabWidth",
				Messages.getMessage("isql.preference.sql_editor_preference_page.tab_width"),
				fieldParentComposite) {
                    @Override
                    protected void doFillIntoGrid(Composite parent, int numColumns) {
                        super.doFillIntoGrid(fieldParentComposite, numColumns);
                        final GridData gridData = (GridData) getTextControl().getLayoutData();
                        gridData.widthHint = 80;
                        gridData.horizontalAlignment = SWT.BEGINNING;
                    }
        };

        // Values outside 1 to 16, such as 0 or 17, mark the page invalid and block OK until they
        // are corrected.
        tabWidthFieldEditor.setValidRange(1, 16);
        addField(tabWidthFieldEditor);

        // 最大Undo回数
        final IntegerFieldEditor undoLimitFieldEditor = new IntegerFieldEditor(
                "undoHistorySize",
                Messages.getMessage("isql.preference.sql_editor_preference_page.max_undo_count"),
                fieldParentComposite) {
                    @Override
                    protected void doFillIntoGrid(Composite parent, int numColumns) {
                        super.doFillIntoGrid(fieldParentComposite, numColumns);
                        final GridData gridData = (GridData) getTextControl().getLayoutData();
                        gridData.widthHint = 80;
						gridData.horizontalAlignment = SWT.BEGINNING;
					}
				};
		// Zero is accepted, so the undo history may be set empty.
		undoLimitFieldEditor.setValidRange(0, 999999);
		addField(undoLimitFieldEditor);

		// 区切り文字列
        final StringFieldEditor splitFieldEditor = new StringFieldEditor(
                "isql.editor.split",
                Messages.getMessage("isql.preference.sql_editor_preference_page.split"),
                fieldParentComposite) {
                    @Override
                    protected void doFillIntoGrid(Composite parent, int numColumns) {
                        // Unlike the integer editors, this one lays out in the parent it is given.
                        super.doFillIntoGrid(parent, numColumns);
                        final GridData gridData = (GridData) getTextControl().getLayoutData();
                        gridData.widthHint = 80;
                        gridData.horizontalAlignment = SWT.BEGINNING;
                    }
        };
        // Caps the typed separator text at 20 characters.
        splitFieldEditor.setTextLimit(20);
        addField(splitFieldEditor);
	}

}
