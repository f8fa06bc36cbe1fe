/*
 * Builds the syntax-coloring page: an on/off checkbox, a list of SQL token categories, one set of
 * color, bold and italic editors, and a read-only preview of sample SQL. The three style editors
 * are pointed at the selected category's preference keys and write to a PreferenceStoreProxy
 * rather than the real store, so edits show up in the preview at once. Changes fire the proxy's
 * listener, which calls storePropertyChanged to restyle or reconfigure the preview. initialize
 * wires the listeners and swaps in the proxy after the base class has loaded the editors.
 * performOk then copies every category from the proxy into the real store.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.text.highlight.HighlightTextViewer;
import com.norrolix.common.gui.text.highlight.TextViewerConfiguration;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.preference.IsqlPreference.SQLTextAttribute;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Syntax Highlightを設定します
 *
 */
public class SyntaxColoringPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage{

	/**
	 * Sample SQL for the preview, built once per class, with localized comment text and a comment,
	 * keyword, type, string and operator so each category can be seen.
	 */
	private static final String PREVIEW_CONTENT;

	static{
		PREVIEW_CONTENT = new StringBuilder("--")
            .append(Messages.getMessage("isql.preference.syntax_coloring_preference_page.single_line_comment")).append("\n")
            .append("create table USERS\n(\n  ID int,\n  NAME varchar(20),\n  AGE int\n);\n\n/*\n")
            .append(Messages.getMessage("isql.preference.syntax_coloring_preference_page.mult_line_comment"))
            .append("\n*/").append("\nselect * from USERS where NAME='peter';\n")
            .append("select count(*) from USERS where AGE<30;").toString();
	}

	/**
	 * Covers all 27 style keys, three for each of the nine categories, so per-category edits stay
	 * in the proxy until performOk copies them out.
	 */
	private PreferenceStoreProxy preferenceStoreProxy = null;

	private BooleanFieldEditor syntaxColoringFieldEditor;

	/**
	 * Entries follow IsqlPreference.sqlTextAttributes order, so a selection index can also be used
	 * to look up an attribute.
	 */
	private List colorListWidget;

	private Composite stylesComposite;
	private Composite colorFiledComposite;

	private ColorFieldEditor colorFieldEditor;
	private BooleanFieldEditor boldFieldEditor;
	private BooleanFieldEditor italicFieldEditor;

	private HighlightTextViewer previewSQLViewer;

	/**
	 * True while the preview has its highlighting configuration applied; storePropertyChanged
	 * reconfigures only when this is false.
	 */
	private boolean textViewerConfigured;


	public SyntaxColoringPreferencePage() {
		super(GRID);

		setPreferenceStore(IsqlPreference.getPreferenceStore());

		// 属性ストアのProxyを生成する
		preferenceStoreProxy = new PreferenceStoreProxy(getPreferenceStore(),
				new String[]{
				"isql.editor.sql.keyword.color",
				"isql.editor.sql.keyword.bold",
				"isql.editor.sql.keyword.italic",

				"isql.editor.sql.datatype.color",
				"isql.editor.sql.datatype.bold",
				"isql.editor.sql.datatype.italic",

				"isql.editor.sql.function.color",
				"isql.editor.sql.function.bold",
				"isql.editor.sql.function.italic",

				"isql.editor.sql.operator.color",
				"isql.editor.sql.operator.bold",
				"isql.editor.sql.operator.italic",

				"isql.editor.sql.string.color",
				"isql.editor.sql.string.bold",
				"isql.editor.sql.string.italic",

				"isql.editor.sql.single.comment.color",
				"isql.editor.sql.single.comment.bold",
				"isql.editor.sql.single.comment.italic",

				"isql.editor.sql.multi.comment.color",
                "isql.editor.sql.multi.comment.bold",
                "isql.editor.sql.multi.comment.italic",

                "isql.editor.sql.separator.color",
                "isql.editor.sql.separator.bold",
                "isql.editor.sql.separator.italic",

                "isql.editor.sql.default.color",
		        "isql.editor.sql.default.bold",
		        "isql.editor.sql.default.italic",
		});
	}

	//	 このメソッドはワークベンチに追加される直前に呼び出されます。
	public void init(IWorkbench workbench) {
	}

	/**
	 * The page receives field editor events here; once super has refreshed validity, a valid page
	 * stores the three style editors into the proxy right away, and that drives the preview.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if (!isValid())
			return;

		// 変更された属性を記憶する
		colorFieldEditor.store();
		boldFieldEditor.store();
		italicFieldEditor.store();
	}

	protected void createFieldEditors() {
		// 親を取得する
		Composite fieldParentComposite = getFieldEditorParent();

		// Syntax Highlightを有効にするかどうかのフィールドを追加する
		syntaxColoringFieldEditor = new BooleanFieldEditor(
				"isql.editor.syntax.coloring",
				Messages.getMessage("isql.preference.syntax_coloring_preference_page.syntax_highlight"),
				fieldParentComposite);
		addField(syntaxColoringFieldEditor);

		// 基礎となる複合したコントロールを生成
		Composite colorComposite = new Composite(fieldParentComposite, SWT.NONE);
		// Two columns: the category list on the left and the style controls on the right.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// The span of 3 and the DLU height give the combined list and style area a fixed height
		// across the page grid.
		gridData.horizontalSpan = 3;
		gridData.heightHint = DLUsToPixels
				.convertVerticalDLUsToPixels(120);
		colorComposite.setLayout(gridLayout);
		colorComposite.setLayoutData(gridData);

		// SQLカテゴリを選択するListControlを生成する
		colorListWidget = new List(colorComposite, SWT.SINGLE
				| SWT.V_SCROLL | SWT.BORDER);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		gridData.widthHint = DLUsToPixels
				.convertVerticalDLUsToPixels(180);
		colorListWidget.setLayoutData(gridData);

		colorListWidget.addSelectionListener(new SelectionAdapter() {
			@Override
            public  void  widgetSelected(SelectionEvent e) {
				// 選択したカテゴリの設定を読み込む
				handleColorListWidgetSelection();
			}
		});

		// create List of SQLTextAttribute
		for (SQLTextAttribute sqlTextAttribute : IsqlPreference.sqlTextAttributes) {
			// Added in list order, which keeps list index i matched to sqlTextAttributes.get(i).
			colorListWidget.add(sqlTextAttribute.descrition);
		}

		// スタイルControlを生成する
		stylesComposite = new Composite(colorComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		stylesComposite.setLayoutData(gridData);

		// Colorコントロールを生成する
		colorFiledComposite = new Composite(stylesComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		gridData.widthHint = DLUsToPixels
				.convertVerticalDLUsToPixels(120);
		colorFiledComposite.setLayoutData(gridData);

		// doInit retargets this editor and the two below to the selected category before the user
		// sees them.
		colorFieldEditor = new ColorFieldEditor(
				"isql.editor.sql.keyword.color",
				Messages.getMessage("isql.preference.syntax_coloring_preference_page.color"),
				colorFiledComposite);
		addField(colorFieldEditor);
		boldFieldEditor = new BooleanFieldEditor(
				"isql.editor.sql.keyword.bold",
				Messages.getMessage("isql.preference.syntax_coloring_preference_page.bold"),
				stylesComposite) {
			// Reports two controls instead of one for a plain checkbox, and the page uses this
			// count when it sizes its grid columns.
			public int getNumberOfControls() {
				return 2;
			}
		};
		addField(boldFieldEditor);

		italicFieldEditor = new BooleanFieldEditor(
				"isql.editor.sql.keyword.italic",
				Messages.getMessage("isql.preference.syntax_coloring_preference_page.italic"),
				stylesComposite) {
			public int getNumberOfControls() {
				return 2;
			}
		};
		addField(italicFieldEditor);

		// プレビューを生成する
		Label label = new Label(fieldParentComposite, SWT.NONE);
		label.setText(Messages.getMessage("isql.preference.syntax_coloring_preference_page.view"));
		// The preview goes under its label in the main page grid, spanning all three columns and
		// taking the spare space.
		Control previewer = createPreviewer(fieldParentComposite);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		previewer.setLayoutData(gridData);
	}

	/**
	 * super.initialize loads each editor from the real store; this is why the proxy is swapped in
	 * only afterward, since doing it first would let the base class reset the stores.
	 */
	protected void initialize() {
		super.initialize();

		// 属性ストアのProxyで属性が変更する場合
		preferenceStoreProxy
				.addPropertyChangeListener(new IPropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						// No attribute is passed, so storePropertyChanged applies the change to
						// the category selected in the list.
						storePropertyChanged(event.getProperty(), event
								.getNewValue(), null);
					}
				});

		// Syntax Hilightを有効にした場合
		syntaxColoringFieldEditor
				.setPropertyChangeListener(new IPropertyChangeListener() {
					// Replaces the page as this checkbox's listener, so toggling it restyles the
					// preview at once instead of passing through the page's propertyChange.
					public void propertyChange(PropertyChangeEvent event) {
						storePropertyChanged(
								"isql.editor.syntax.coloring",
								event.getNewValue(), null);
					}
				});

		colorFieldEditor.setPreferenceStore(preferenceStoreProxy);
		boldFieldEditor.setPreferenceStore(preferenceStoreProxy);
		italicFieldEditor.setPreferenceStore(preferenceStoreProxy);

		// 初期化する
		doInit(getPreferenceStore().getBoolean(
				"isql.editor.syntax.coloring"));
	}

	/**
	 * プロパティを初期化する
	 * @param syntaxColoring syntax Highlightを使用するかどうか
	 */
	private void doInit(boolean syntaxColoring) {
		// Selects the first entry first, because with no selection getSelectionIndex returns -1
		// and the lookup in handleColorListWidgetSelection would fail.
		colorListWidget
				.setSelection(0);
		handleColorListWidgetSelection();

		// When enabled, every category's color, bold and italic is replayed from the proxy into
		// the preview with its attribute given explicitly; when disabled, only the controls and
		// preview are switched off.
		if (syntaxColoring) {
			storePropertyChanged("isql.editor.syntax.coloring",
					true, null);
			for (SQLTextAttribute sqlTextAttribute : IsqlPreference.sqlTextAttributes) {
				storePropertyChanged(sqlTextAttribute.colorPreference,
						preferenceStoreProxy
								.getString(sqlTextAttribute.colorPreference),
						sqlTextAttribute);
				storePropertyChanged(sqlTextAttribute.boldPreference,
						preferenceStoreProxy
								.getBoolean(sqlTextAttribute.boldPreference),
						sqlTextAttribute);
				storePropertyChanged(sqlTextAttribute.italicPreference,
						preferenceStoreProxy
								.getBoolean(sqlTextAttribute.italicPreference),
						sqlTextAttribute);
			}
		} else
			storePropertyChanged("isql.editor.syntax.coloring",
					false, null);
	}

	/**
	 * Syntax Highlight Previewを生成する
	 * @param parent parent
	 * @return previewer of created
	 */
	private Control createPreviewer(Composite parent) {
		previewSQLViewer = new HighlightTextViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION,
				false);
		previewSQLViewer.setUndoable(false);
		previewSQLViewer.setEditable(false);
		// processSyntaxColoring later changes this configuration object in place, and
		// storePropertyChanged reapplies it with configure.
		previewSQLViewer.configure(new TextViewerConfiguration());
		previewSQLViewer.setText(PREVIEW_CONTENT);
		textViewerConfigured = true;

		return previewSQLViewer.getControl();
	}

	/**
	 * プロパティの変更をプレビューに反映する
	 * @param property property key
	 * @param value property value
	 * @param sqlTextAttribute use update textAttribute
	 */
	private void storePropertyChanged(String property, Object value,
			SQLTextAttribute sqlTextAttribute) {
		// The on/off key also enables or disables the list and style editors; every other key is
		// treated as a style change.
		if ("isql.editor.syntax.coloring".equals(property)) {
			// The cast requires a Boolean, which both the checkbox event and doInit supply.
			boolean useSyntaxColoring = (Boolean) value;
			colorListWidget.setEnabled(useSyntaxColoring);
			colorFieldEditor.setEnabled(useSyntaxColoring,
					colorFiledComposite);
			boldFieldEditor.setEnabled(useSyntaxColoring, stylesComposite);
			italicFieldEditor.setEnabled(useSyntaxColoring, stylesComposite);

			if (useSyntaxColoring) {
				previewSQLViewer.configure(previewSQLViewer.getConfiguration());
				textViewerConfigured = true;
			} else {
				// Removing the configuration and refreshing shows the sample as plain text.
				previewSQLViewer.unconfigure();
				previewSQLViewer.refresh();
				textViewerConfigured = false;
			}
		} else {
			// With no attribute given, the list selection decides, for example when the proxy
			// reports an edit to the category that is shown.
			if (sqlTextAttribute == null)
				sqlTextAttribute = IsqlPreference.sqlTextAttributes
						.get(colorListWidget.getSelectionIndex());
			IsqlPreference.processSyntaxColoring(preferenceStoreProxy,
					previewSQLViewer.getConfiguration(), sqlTextAttribute,
					property);

			// ビューワーを更新する
			if (!textViewerConfigured) {
				previewSQLViewer.configure(previewSQLViewer.getConfiguration());
				textViewerConfigured = true;
			}
		}
		// Always runs, so every branch redraws the preview.
		previewSQLViewer.invalidateTextPresentation();
	}

	/**
	 * Points the three style editors at the selected category's keys and reloads them, through the
	 * proxy once initialize has run; choosing entry 2, for example, loads
	 * sqlTextAttributes.get(2).
	 */
	private void handleColorListWidgetSelection() {
		int index = colorListWidget.getSelectionIndex();
		SQLTextAttribute sqlTextAttribute = IsqlPreference.sqlTextAttributes
				.get(index);

		colorFieldEditor.setPreferenceName(sqlTextAttribute.colorPreference);
		boldFieldEditor.setPreferenceName(sqlTextAttribute.boldPreference);
		italicFieldEditor.setPreferenceName(sqlTextAttribute.italicPreference);

		colorFieldEditor.load();
		boldFieldEditor.load();
		italicFieldEditor.load();
	}

	@Override
    protected void performDefaults() {
		// super resets only the style keys the editors currently point at, so the loop below
		// resets all nine categories in the proxy.
		super.performDefaults();

		for (SQLTextAttribute sqlTextAttribute : IsqlPreference.sqlTextAttributes) {
			preferenceStoreProxy.setToDefault(sqlTextAttribute.colorPreference);
			preferenceStoreProxy.setToDefault(sqlTextAttribute.boldPreference);
			preferenceStoreProxy.setToDefault(sqlTextAttribute.italicPreference);
		}

		// 初期化する
		doInit(getPreferenceStore().getDefaultBoolean(
				"isql.editor.syntax.coloring"));
	}

	@Override
    public boolean performOk() {
		// Copies each category from the proxy into the real store before super.performOk stores
		// the field editors, which sends the style editors to the proxy and the checkbox to the
		// real store.
		for (SQLTextAttribute sqlTextAttribute : IsqlPreference.sqlTextAttributes) {
			getPreferenceStore().setValue(
					sqlTextAttribute.colorPreference,
					preferenceStoreProxy
							.getString(sqlTextAttribute.colorPreference));
			getPreferenceStore()
					.setValue(
							sqlTextAttribute.boldPreference,
							preferenceStoreProxy
									.getBoolean(sqlTextAttribute.boldPreference));
			getPreferenceStore().setValue(
					sqlTextAttribute.italicPreference,
					preferenceStoreProxy
							.getBoolean(sqlTextAttribute.italicPreference));
		}

		return super.performOk();
	}

}
