/*
 * Shows a popup quick outline for the active SQL editor: an information presenter installed on the
 * editor's text viewer creates a popup with a filter text field above the editor's outline tree.
 * Typing in the filter wraps the text in '*' wildcards, rebuilds a matcher, keeps only the
 * top-level nodes whose SQL matches and selects the first of them. Enter in the filter, or a
 * default selection in the tree, closes the popup and selects the chosen node's text range in the
 * editor. If that range cannot be mapped to the widget, the code falls back to parent nodes.
 * Escape or dispose strips key and mouse listeners from the tree table and closes the popup.
 */
package com.norrolix.isql.command;

import com.norrolix.common.gui.text.JavaWordFinder;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringMatcher;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.editor.SqlOutlineTreeViewer;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;

/**
 * 显示SQL编辑器的快速大纲
 *
 */
public class ShowSqlQuickOutlineHandler extends AbstractHandler {

    /**
     * Does nothing unless the active editor is a SqlEditor, and always returns null as the handler
     * result.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart editor = WorkbenchManager.getActiveEditor();
        if (editor instanceof SqlEditor) {
            showQuickOutline((SqlEditor) editor);
        }
        return null;
    }

    /**
     * Each call builds a new presenter, installs it on both the viewer and its text widget, and
     * shows it at once; the creator captures the editor so that every popup it makes works on that
     * editor.
     */
    private void showQuickOutline(final SqlEditor editor) {
        IInformationControlCreator creator = new IInformationControlCreator() {
            public IInformationControl createInformationControl(Shell parent) {
                return new SqlQuickOutlineControl(parent, editor);
            }
        };
        InformationPresenter presenter = new InformationPresenter(creator);
        IInformationProvider provider = new SqlInformationProvider(editor);
        presenter.setInformationProvider(provider, IDocument.DEFAULT_CONTENT_TYPE);
        presenter.install(editor.getSqlTextViewer());
        presenter.install(editor.getSqlTextViewer().getTextWidget());
        presenter.showInformation();
    }

    /**
     * Tells the presenter which region the popup is about: the word found at the offset, or an
     * empty region at the offset.
     */
    class SqlInformationProvider implements IInformationProvider, IInformationProviderExtension {
        private SqlEditor fEditor;

        public SqlInformationProvider(SqlEditor editor) {
            this.fEditor = editor;
        }

        /**
         * Returns null when there is no viewer or editor; otherwise, if no word region is found at
         * offset 12, for example, the subject is Region(12, 0).
         */
        public IRegion getSubject(ITextViewer textViewer, int offset) {
            if (textViewer != null && fEditor != null) {
                IRegion region = JavaWordFinder.findWord(textViewer.getDocument(), offset);
                if (region != null)
                    return region;
                return new Region(offset, 0);
            }
            return null;
        }

        /**
         * Yields the same fixed content as getInformation2; the popup builds its tree from the
         * editor, not from this string.
         */
        public String getInformation(ITextViewer textViewer, IRegion subject) {
            return getInformation2(textViewer, subject).toString();
        }

        /**
         * Returns a constant whatever the subject is; the control's setInformation drops the text,
         * and setInput only refreshes the tree.
         */
        public Object getInformation2(ITextViewer textViewer, IRegion subject) {
            return "DM";
        }
    }

    /**
     * Popup that is both a JFace PopupDialog and an information control, so the presenter can
     * size, place, show and dispose it; it also listens for its own shell's disposal so it can
     * drop its widget references.
     */
    class SqlQuickOutlineControl extends PopupDialog implements IInformationControl, IInformationControlExtension,
            IInformationControlExtension2, DisposeListener {

        // 窗口所在的编辑器
        private SqlEditor editor;

        // 过滤文本控件
        private Text fFilterText;

        // 树状控件
        private SqlOutlineTreeViewer treeViewer;

        // 匹配器
        protected StringMatcher fStringMatcher;

        public SqlQuickOutlineControl(Shell parent, SqlEditor editor) {
            // Takes focus on open, persists its size but not its location, shows the dialog menu
            // and persist actions, and has no title or info text.
            super(parent, SWT.NONE, true, true, false, true, true, null, null);
            this.editor = editor;
            setTitleText("");
            // create() must run before setSize, because setSize works on the shell that create()
            // builds.
            create();
            setSize(400, 400);
        }

        protected Color getBackground() {
            return ColorFactory.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        }

        protected Color getForeground() {
            return ColorFactory.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        }

        /**
         * Because the dialog menu is shown, PopupDialog builds a title area and puts this control
         * in it, above the tree.
         */
        protected Control createTitleControl(Composite parent) {
            fFilterText = createFilterText(parent);
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(1, 1)
                    .applyTo(fFilterText);
            return fFilterText;
        }

        protected Text createFilterText(Composite parent) {
            fFilterText = new Text(parent, SWT.NONE);
            Dialog.applyDialogFont(fFilterText);
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.horizontalAlignment = GridData.FILL;
            data.verticalAlignment = GridData.CENTER;
            fFilterText.setLayoutData(data);
            // Enter jumps to the selected node, either arrow key moves focus into the tree table
            // so the user can pick among matches, and Escape closes the popup.
            fFilterText.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {
                    if (e.keyCode == SWT.CR) {
                        gotoSelectedElement();
                    }
                    if (e.keyCode == SWT.ARROW_DOWN) {
                        treeViewer.getTable().setFocus();
                    }
                    if (e.keyCode == SWT.ARROW_UP) {
                        treeViewer.getTable().setFocus();
                    }
                    if (e.character == SWT.ESC) {
                        dispose();
                    }
                }

                public void keyReleased(KeyEvent e) {
                }
            });
            return fFilterText;
        }

        /**
         * 光标跳到一个指定的节点
         */
        private void gotoSelectedElement() {
            // With nothing selected, only the editor's highlight is cleared and the popup stays
            // open.
            Object[] selectedElements = treeViewer.getSelectionElements();
            if (selectedElements == null || selectedElements.length == 0) {
                // 清空选中样式
                editor.resetHighlightRange();
                return;
            }

            try {
                // The popup closes before the jump, so a later failure still leaves it closed;
                // every exception below is swallowed.
                dispose();
                ITreeNode selectedNode = (ITreeNode) selectedElements[0];
                // A node without a SQL position has nothing to select in the editor.
                if (((SqlOutlineTreeViewer.SqlBean) selectedNode.getNodeObject()).getSqlPosition() == null) {
                    return;
                }
                try {
                    int[] range = getSelectionRange(selectedNode);
                    int start = range[0];
                    int length = range[1];
                    // Passes start and start + length; for example, range {40, 12} gives (40, 52).
                    // If the viewer rejects the range with IllegalArgumentException, the highlight
                    // is cleared instead.
                    editor.getSqlTextViewer().setSelection(start, start + length);
                } catch (IllegalArgumentException e) {
                    // 清空选中样式
                    editor.resetHighlightRange();
                }

            } catch (Exception e) {
                // ignore
            }
        }

        /**
         * 获取选中范围
         *
         * @param selectedNode 选中的节点
         * @return 起始偏移和长度
         */
        private int[] getSelectionRange(ITreeNode selectedNode) {
            // 选中位置开始偏移
            int start = ((SqlOutlineTreeViewer.SqlBean) selectedNode.getNodeObject()).getSqlPosition().startOffset;

            // 选中区域的长度
            int length = selectedNode.getText().length();

            // Maps the model range (SQL start offset, length of the node's label text) to widget
            // coordinates. A null mapping retries with the parent recursively, and {-1, -1}
            // results when the root cannot be mapped either. If the mapping throws, the unmapped
            // model start and length are returned.
            try {
                // 定位到节点的范围
                IRegion element = new Region(start, length);
                IRegion region = editor.getSqlTextViewer().modelRange2WidgetRange(element);

                // 如果选中位置无法确认，则选中上一级
                if (region == null) {
                    if (selectedNode.getParent() != null) {
                        return getSelectionRange(selectedNode.getParent());
                    }
                    // 选中位置开始偏移
                    start = -1;

                    // 选中区域的长度
                    length = -1;
                } else {
                    start = region.getOffset();
                    length = region.getLength();
                }
            } catch (Exception e) {
                // ignore
            }
            return new int[]{start, length};
        }

        protected Control createDialogArea(Composite parent) {
            treeViewer = new SqlOutlineTreeViewer(parent, editor) {
                @Override
                public void selectElement(Object element) {
                    super.selectElement(element);
                }
            };
            // Escape in the tree also closes the popup.
            treeViewer.getTable().addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {
                    if (e.character == SWT.ESC) {
                        dispose();
                    }
                }

                public void keyReleased(KeyEvent e) {
                }
            });
            // A default selection in the table, such as Enter or a double click, jumps to the
            // node; plain selection changes do nothing.
            treeViewer.addSelectionListener(new SelectionListener() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    gotoSelectedElement();

                }
            });

            // installFilter needs fFilterText, which createTitleControl has already built by this
            // point.
            installFilter();

            // Registers the dialog on its own shell so that widgetDisposed runs when the shell
            // goes away.
            addDisposeListener(this);
            return treeViewer.getTable();
        }

        private void installFilter() {
            // The text is cleared before the listener is added, so no filter pass runs at startup.
            fFilterText.setText("");
            fFilterText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    String text = ((Text) e.widget).getText();
                    int length = text.length();
                    // The wildcards make the filter a substring match: 'sel', '*sel' and 'sel*'
                    // all become '*sel*', while '*' stays '*'. Empty text stays empty, which
                    // clears the matcher.
                    if (length > 0 && text.charAt(length - 1) != '*') {
                        text = text + '*';
                    }
                    if (length > 0 && text.charAt(0) != '*') {
                        text = '*' + text;
                    }
                    setMatcherString(text, true);
                }
            });
        }

        protected void setMatcherString(String pattern, boolean update) {
            // An empty pattern removes the matcher, so findElement returns every top-level node.
            if (pattern.length() == 0) {
                fStringMatcher = null;
            } else {
                fStringMatcher = new StringMatcher(pattern, true, false);
            }

            if (update) {
                stringMatcherUpdated();
            }
        }

        protected void stringMatcherUpdated() {
            // Redraw is suspended around the refresh and reselection so the table repaints once.
            treeViewer.getTable().setRedraw(false);
            // 刷新树
            treeViewer.refresh();
            // 选中第一个匹配的元素
            selectFirstMatch();

            treeViewer.getTable().setRedraw(true);
        }

        protected void selectFirstMatch() {
            // The matches replace the viewer's elements, so the tree shows only those. With no
            // match the selection is cleared, and Enter then only resets the editor highlight.
            Object[] elements = findElement();

            treeViewer.setElements(elements);

            // 选择找到的第一个元素
            if (elements != null && elements.length > 0) {
                treeViewer.selectElement(elements[0]);
            } else {
                treeViewer.setSelection(StructuredSelection.EMPTY);
            }

        }

        /**
         * Tests only the top-level list from getNodes against each node's SQL text, not its label.
         * Returns an empty array when there are no nodes, and all top-level nodes when there is no
         * matcher.
         */
        private Object[] findElement() {
            List<ITreeNode> root = treeViewer.getNodes();
            if (root == null || root.size() == 0) {
                return new Object[0];
            }

            if (fStringMatcher == null) {
                return root.toArray();
            }

            // 按过滤文本匹配节点的SQL
            List<Object> elements = new ArrayList<Object>();
            for (int i = 0; i < root.size(); i++) {
                SqlOutlineTreeViewer.SqlBean nodeElement = (SqlOutlineTreeViewer.SqlBean) root.get(i).getNodeObject();
                if (fStringMatcher.match(nodeElement.getSql())) {
                    elements.add(root.get(i));
                }
            }
            return elements.toArray();
        }

        /**
         * Drops the references to the disposed widgets.
         */
        public void widgetDisposed(DisposeEvent e) {
            treeViewer = null;
            fFilterText = null;
        }

        /**
         * The input is ignored; the tree is reloaded from the editor instead.
         */
        public void setInput(Object input) {
            treeViewer.refreshTreeViewer();
        }

        /**
         * Always reports content, so the presenter shows the popup even though setInformation
         * drops the text.
         */
        public boolean hasContents() {
            return true;
        }

        public void setInformation(String information) {
        }

        public void setSizeConstraints(int maxWidth, int maxHeight) {
        }

        /**
         * The hint is the current shell size, which starts at 400 by 400 from the constructor.
         */
        public Point computeSizeHint() {
            return getShell().getSize();
        }

        /**
         * Showing opens the dialog; hiding saves its bounds for the persisted size and then hides
         * the shell without disposing it.
         */
        public void setVisible(boolean visible) {
            if (visible)
                open();
            else {
                saveDialogBounds(getShell());
                getShell().setVisible(false);
            }
        }

        public void setSize(int width, int height) {
            getShell().setSize(width, height);
        }

        public void setLocation(Point location) {
            // Location persistence is off in the constructor, so getPersistLocation() is false and
            // the presenter's location is always applied.
            if (!getPersistLocation() || getDialogSettings() == null)
                getShell().setLocation(location);
        }

        private void removeListiners(int type) {
            // Removes every listener of the given event type from the tree table.
            Listener[] listeners = treeViewer.getTable().getListeners(type);
            if (listeners == null) {
                return;
            }
            for (Listener listener : listeners) {
                treeViewer.getTable().removeListener(type, listener);
            }
        }

        /**
         * Strips the key and mouse listeners from the table before closing the popup.
         */
        public void dispose() {
            removeListiners(SWT.KeyDown);
            removeListiners(SWT.KeyUp);
            removeListiners(SWT.MouseDoubleClick);
            removeListiners(SWT.MouseDown);
            removeListiners(SWT.MouseMove);
            removeListiners(SWT.MouseUp);
            removeListiners(SWT.MouseEnter);
            removeListiners(SWT.MouseExit);
            close();
        }

        public void addDisposeListener(DisposeListener listener) {
            getShell().addDisposeListener(listener);
        }

        public void removeDisposeListener(DisposeListener listener) {
            getShell().removeDisposeListener(listener);
        }

        public void setForegroundColor(Color foreground) {
            applyForegroundColor(foreground, getContents());
        }

        public void setBackgroundColor(Color background) {
            applyBackgroundColor(background, getContents());
        }

        @Override
        public boolean isFocusControl() {
            // 弹出框是否为焦点窗口
            if (getShell().getDisplay().getActiveShell() == getShell()) {
                return true;
            }
            return false;
        }

        @Override
        public void setFocus() {
            // 弹出框获取焦点
            getShell().forceFocus();
            // Focus then moves to the filter field so that typing filters at once.
            fFilterText.setFocus();
        }

        @Override
        public void addFocusListener(FocusListener listener) {
            // Focus listeners are attached to the shell rather than to an inner control.
            getShell().addFocusListener(listener);
        }

        @Override
        public void removeFocusListener(FocusListener listener) {
            getShell().removeFocusListener(listener);
        }
    }

}
