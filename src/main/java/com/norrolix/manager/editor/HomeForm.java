/*
 * Builds a home page panel in three stacked areas: a header with a logo and localized title text,
 * a group of tool entries, and a document launcher with four entries. Each tool entry is a
 * ToolItem kept in `items` in creation order, and the shared `selection` index is moved by clicks
 * and arrow keys, with changeColor painting the selected entry's text background. Double-clicking
 * a tool or choosing a document hands a relative path to exec, which resolves it against the
 * DM_HOME system property and either runs or opens it. If that call reports failure, the
 * containing folder is opened in a file explorer instead.
 */
package com.norrolix.manager.editor;

import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.Docs;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.nebula.widgets.opal.launcher.Launcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.FormText;

public class HomeForm extends Composite {
    /**
     * Shared by the tool highlight and the document launcher's selected-item background;
     * changeColor does nothing while it is null.
     */
    private Color selectedColor = ColorFactory.getColor(ColorFactory.toRGB("#CCE5FF"));
    /**
     * Positions in this list are the indices that `selection` and the key handler work with, so
     * the order of the addToolItem calls fixes the navigation order.
     */
    private List<ToolItem> items = new LinkedList<ToolItem>();
    /**
     * -1 means no tool is selected; changeColor ignores -1, and the key handlers treat it as the
     * starting state.
     */
    private int selection = -1;

    public HomeForm(Composite parent, int style) {
        super(parent, style);
        // info
        Composite infoComposite = new Composite(this, SWT.BORDER);
        infoComposite.setBackground(parent.getBackground());
        // The header grabs only horizontal space, and its fixed height hint of 165 keeps it from
        // growing when the window is resized.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.heightHint = 165;
        infoComposite.setLayoutData(gd);
        // Two columns with no margins or spacing: the logo cell, then the title text.
        GridLayout l = new GridLayout(2, false);
        l.marginHeight = 0;
        l.marginWidth = 0;
        l.horizontalSpacing = 0;
        l.verticalSpacing = 0;
        l.marginRight = 10;
        infoComposite.setLayout(l);
        Label label = new Label(infoComposite, SWT.NONE);
        label.setBackground(parent.getBackground());
        // The logo cell grabs vertical space but not horizontal, so the title text takes all
        // remaining width.
        gd = new GridData(SWT.FILL, SWT.FILL, false, true);

        label.setLayoutData(gd);
        label.setImage(ImageFactory.getImage(Images.LOGO));

        FormText title = new FormText(infoComposite, SWT.NO_FOCUS | SWT.WRAP | SWT.READ_ONLY);
        title.setBackground(parent.getBackground());
        gd = new GridData(SWT.FILL, GridData.CENTER, true, true);

        title.setLayoutData(gd);
        // The markup is parsed as tags, and the span font and color keys "title" and "info"
        // resolve to the fonts and colors registered just below.
        title.setText(new StringBuilder("<form><li style=\"text\"><span font=\"title\" color=\"title\">  ").append(Messages.getMessage("homeEditor.offline.title")).append("</span>")
                .append("</li>")
                .append("<li style=\"text\" >")
                .append("<span font=\"info\" color=\"info\">  ").append(Messages.getMessage("homeEditor.offline.info")).append("</span>")
                .append("</li>")
                .append("</form>").toString(), true, true);
        // Both fonts reuse the face name of the parent's first FontData and change only the size,
        // 14 for the title and 10 for the info line.
        title.setFont("title", new Font(parent.getDisplay(), parent.getFont().getFontData()[0].getName(), 14, SWT.NORMAL));
        title.setFont("info", new Font(parent.getDisplay(), parent.getFont().getFontData()[0].getName(), 10, SWT.NORMAL));
        title.setColor("title", ColorFactory.getSystemColor(SWT.COLOR_BLACK));
        title.setColor("info", ColorFactory.getSystemColor(SWT.COLOR_GRAY));

        // tool
        Group toolComposite = new Group(this, SWT.DOUBLE_BUFFERED);
        toolComposite.setBackground(parent.getBackground());
        toolComposite.setText(Messages.getMessage("homeEditor.offline.tool"));
        // The tool group grabs space in both directions, so it absorbs the height left between the
        // fixed-height header and the document group.
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);

        toolComposite.setLayoutData(gd);

        // Each ToolItem adds two cells (icon label, then text), so four columns hold two tools
        // per row, the grid the arrow keys move in.
        GridLayout toolLayout = new GridLayout(4, false);
        toolLayout.horizontalSpacing = 0;
        toolLayout.marginHeight = 0;
        toolLayout.marginWidth = 0;
        toolLayout.verticalSpacing = 0;
        toolLayout.marginRight = 10;
        toolComposite.setLayout(toolLayout);
        // The seven calls below give indices 0 to 6, which fill rows of two; the last row holds
        // only index 6.
        addToolItem(toolComposite,
                Messages.getMessage("homeEditor.offline.tool_manager"),
                Messages.getMessage("homeEditor.offline.tool_manager_info"),
                ImageFactory.getImage(Images.MANAGER),
                "tool/manager");
        addToolItem(toolComposite,
                Messages.getMessage("homeEditor.offline.tool_monitor"),
                Messages.getMessage("homeEditor.offline.tool_monitor_info"),
                ImageFactory.getImage(Images.MONITOR),
                "tool/monitor");
        addToolItem(toolComposite,
                Messages.getMessage("homeEditor.offline.tool_dts"),
                Messages.getMessage("homeEditor.offline.tool_dts_info"),
                ImageFactory.getImage(Images.DTS),
                "tool/dts");
        addToolItem(toolComposite,
                Messages.getMessage("homeEditor.offline.tool_console"),
                Messages.getMessage("homeEditor.offline.tool_console_info"),
                ImageFactory.getImage(Images.CONSOLE),
                "tool/console");

        addToolItem(toolComposite,
                Messages.getMessage("homeEditor.offline.tool_analyze"),
                Messages.getMessage("homeEditor.offline.tool_analyze_info"),
                ImageFactory.getImage(Images.ANALYZER),
                "tool/analyzer");
        // The extension is chosen per platform, .exe on Windows and .sh elsewhere, and the path
        // stays relative until exec prefixes DM_HOME.
        addToolItem(toolComposite,
                Messages.getMessage("homeEditor.offline.tool_dbca"),
                Messages.getMessage("homeEditor.offline.tool_dbca_info"),
                ImageFactory.getImage(Images.DBCA),
                new StringBuilder("tool/dbca").append(SystemUtil.isWindows() ? ".exe" : ".sh").toString());

        addToolItem(toolComposite,
                Messages.getMessage("homeEditor.offline.tool_dmservice"),
                Messages.getMessage("homeEditor.offline.tool_dmservice_info"),
                ImageFactory.getImage(Images.DMSERVICE),
                new StringBuilder("tool/dmservice").append(SystemUtil.isWindows() ? ".exe" : ".sh").toString());
        // doc
        Group docComposite = new Group(this, SWT.NONE);
        docComposite.setBackground(parent.getBackground());
        docComposite.setText(Messages.getMessage("homeEditor.offline.doc"));
        // A fixed height hint of 180 with no vertical grab keeps this group at the bottom at a
        // constant size.
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.heightHint = 180;
        docComposite.setLayoutData(gd);
        docComposite.setLayout(new FillLayout());
        final Launcher docLauncher = new Launcher(docComposite, SWT.NONE);
        docLauncher.setHorizontalSpacing(80);
        docLauncher.setItemMinimumWidth(120);
        docLauncher.setBackground(parent.getBackground());
        docLauncher.setSelectedItemBackgroundColor(selectedColor);
        // Four columns place all four document entries in one row.
        docLauncher.setNumberOfColumns(4);
        docLauncher.setFont(new Font(parent.getDisplay(), parent.getFont().getFontData()[0].getName(), 10, SWT.NORMAL));
        docLauncher.addItem(Messages.getMessage("homeEditor.offline.doc_sql"), ImageFactory.getImage(Images.DOC_SQL));
        docLauncher.addItem(Messages.getMessage("homeEditor.offline.doc_dba"), ImageFactory.getImage(Images.DOC_DBA));
        docLauncher.addItem(Messages.getMessage("homeEditor.offline.doc_develop"), ImageFactory.getImage(Images.DOC_DEVELOP));
        docLauncher.addItem(Messages.getMessage("homeEditor.offline.doc_install"), ImageFactory.getImage(Images.DOC_INSTALL));
        docLauncher.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String dir = "";
                // The launcher index maps to a document key, so these cases must follow the order
                // of the addItem calls above. Any other index leaves `dir` empty, and exec then
                // works on the DM_HOME directory itself.
                switch (docLauncher.getSelection()) {
                    case 0:
                        dir = Docs.getDoc("sql");
                        break;
                    case 1:
                        dir = Docs.getDoc("dba");
                        break;
                    case 2:
                        dir = Docs.getDoc("program");
                        break;
                    case 3:
                        dir = Docs.getDoc("install");
                        break;
                    default:
                        break;
                }
                // Passing true makes exec open the target with openFile rather than launch it.
                exec(dir, true);
            }
        });
    }

    /**
     * Builds an absolute path from DM_HOME and `path`. With DM_HOME "/opt/dm" and path
     * "tool/monitor", a slash is added and the result is "/opt/dm/tool/monitor". With "C:\dm\" no
     * separator is added. If DM_HOME is unset, the result is "/tool/monitor".
     */
    private void exec(String path, boolean doc) {
        String dir = "";
        boolean success = true;
        // The property defaults to an empty string, so the trim never meets null. Surrounding
        // whitespace is removed before the separator check.
        dir = System.getProperty("DM_HOME", "").trim();
        if (!dir.endsWith("\\") && !dir.endsWith("/")) {
            dir = new StringBuilder(dir).append("/").toString();
        }
        dir = new StringBuilder(dir).append(path).toString();
        if (doc) {
            success = SystemUtil.openFile(dir);
        } else {
            success = SystemUtil.execNoWait(dir);
        }
        // On failure the parent of the built path is opened, for example "/opt/dm/tool" for
        // "/opt/dm/tool/monitor".
        if (!success) {
            dir = new File(dir).getParent();
            SystemUtil.openExplorer(dir);
        }
    }

    /**
     * Each ToolItem adds two widgets straight into `parent`, so the four-column grid lays out two
     * tools per row.
     */
    private void addToolItem(Composite parent, String text, String info, Image image, String cmd) {
        items.add(new ToolItem(parent, text, info, image, cmd));
    }

    /**
     * An inner class rather than a static one, so each item reads and updates the enclosing form's
     * `items`, `selection` and `selectedColor` and calls its exec.
     */
    class ToolItem {
        private Label label;
        private String cmd;
        private FormText title;

        public ToolItem(Composite parent, String text, String info, Image image, String cmd) {
            this.cmd = cmd;
            // The icon is right-aligned, and the END alignment below pushes it against its text
            // cell; minimumWidth keeps the icon column at least 60 pixels wide.
            label = new Label(parent, SWT.RIGHT | SWT.DOUBLE_BUFFERED);
            label.setBackground(parent.getBackground());
            label.setImage(image);
            label.setCursor(new Cursor(parent.getDisplay(), SWT.CURSOR_HAND));
            GridData gd = new GridData(GridData.END, GridData.CENTER, true, true);
            gd.minimumWidth = 60;
            label.setLayoutData(gd);

            title = new FormText(parent, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS | SWT.LEFT | SWT.WRAP | SWT.READ_ONLY);
            // Hyperlinks are underlined only on hover, black normally and blue while active.
            HyperlinkSettings hlSettings = new HyperlinkSettings(parent.getDisplay());
            hlSettings.setHyperlinkUnderlineMode(HyperlinkSettings.UNDERLINE_HOVER);
            hlSettings.setForeground(ColorFactory.getSystemColor(SWT.COLOR_BLACK));
            hlSettings.setActiveForeground(ColorFactory.getSystemColor(SWT.COLOR_BLUE));

            title.setHyperlinkSettings(hlSettings);
            // The unnamed font, at size 12, applies to the tool name line, which has no span. The
            // "info" font, at size 10, applies to the description span.
            title.setFont(new Font(parent.getDisplay(), parent.getFont().getFontData()[0].getName(), 12, SWT.NORMAL));
            title.setFont("info", new Font(parent.getDisplay(), parent.getFont().getFontData()[0].getName(), 10, SWT.NORMAL));
            title.setColor("title", ColorFactory.getSystemColor(SWT.COLOR_BLACK));
            title.setColor("info", ColorFactory.getSystemColor(SWT.COLOR_GRAY));

            title.setCursor(new Cursor(parent.getDisplay(), SWT.CURSOR_HAND));
            title.setBackground(parent.getBackground());
            // The first list entry is the tool name in the default font; the second is the
            // description in the gray "info" span.
            title.setText(new StringBuilder("<form><li style=\"text\">")
                    .append(text).append("</li>")
                    .append("<li style=\"text\">")
                    .append("<span font=\"info\" color=\"info\"> ").append(info).append("</span>")
                    .append("</li>")
                    .append("</form>")
                    .toString(), true, true);
            gd = new GridData(SWT.FILL, GridData.CENTER, true, true);
            title.setLayoutData(gd);

            // The label and the text get the same listeners, so either widget of an entry handles
            // keys, clicks and double-clicks the same way. Keys are handled on release.
            label.addListener(SWT.KeyUp, new Listener() {
                public void handleEvent(Event event) {
                    handleKeyPressedEvent(event);
                }
            });
            title.addListener(SWT.KeyUp, new Listener() {
                public void handleEvent(Event event) {
                    handleKeyPressedEvent(event);
                }
            });
            label.addListener(SWT.MouseUp, new Listener() {
                public void handleEvent(Event event) {
                    handleClickEvent(event);
                }
            });
            title.addListener(SWT.MouseUp, new Listener() {
                public void handleEvent(Event event) {
                    handleClickEvent(event);
                }
            });
            label.addListener(SWT.MouseDoubleClick, new Listener() {
                public void handleEvent(Event event) {
                    doubleClickEvent();
                }
            });
            title.addListener(SWT.MouseDoubleClick, new Listener() {
                public void handleEvent(Event event) {
                    doubleClickEvent();
                }
            });
        }

        /**
         * Whichever item's listener fires, the loop searches every item for the widget that raised
         * the event, because the selection state belongs to the form. For example, clicking the
         * third tool's text with selection at 0 clears item 0 and highlights item 2. Clicking the
         * item that is already selected changes nothing.
         */
        protected void handleClickEvent(Event event) {
            for (int i = 0; i < items.size(); i++) {
                ToolItem item = items.get(i);
                if (item.label == null) {
                    continue;
                }
                if (item.label.equals(event.widget) || (item.title.equals(event.widget))) {
                    if (selection != i) {
                        changeColor(selection, false);
                        selection = i;
                        changeColor(selection, true);
                    }
                    break;
                }
            }
        }

        /**
         * A deselected entry gets its label's background, which was copied from the group, so it
         * blends back in. The -1 guard lets the first selection run with no earlier item to clear.
         */
        private void changeColor(int index, boolean isSelected) {
            if (selectedColor != null && index != -1 && items.get(index).label != null) {
                items.get(index).title.setBackground(isSelected ? selectedColor : items.get(index).label.getBackground());
            }
        }

        // Keyboard navigation treats the items as a grid of two columns.
        private void handleKeyPressedEvent(Event event) {
            // The moves assume two items per row. With seven items: up from 4 goes to 2, and up
            // from 1 stays because it needs an index of at least 2. Down needs an index below 5,
            // so 4 goes to 6 and 5 stays. Right works only from an even index that is not the last
            // one, so 6 stays. Left works only from an odd index.
            switch (event.keyCode) {
                case SWT.ARROW_UP:
                    if (selection == -1) {
                        selection = 0;
                        changeColor(selection, true);
                    } else if (selection >= 2) {
                        changeColor(selection, false);
                        selection = selection - 2;
                        changeColor(selection, true);
                    }
                    break;
                case SWT.ARROW_DOWN:
                    if (selection == -1) {
                        selection = 0;
                        changeColor(selection, true);
                    } else if (selection < items.size() - 2) {
                        changeColor(selection, false);
                        selection = selection + 2;
                        changeColor(selection, true);
                    }
                    break;
                case SWT.ARROW_LEFT:
                    if (selection == -1) {
                        selection = 0;
                        changeColor(selection, true);
                    } else if (selection % 2 != 0) {
                        changeColor(selection, false);
                        selection = selection - 1;
                        changeColor(selection, true);
                    }
                    break;
                case SWT.ARROW_RIGHT:
                    if (selection == -1) {
                        selection = 0;
                        changeColor(selection, true);
                    } else if (selection % 2 == 0 && selection < items.size() - 1) {
                        changeColor(selection, false);
                        selection = selection + 1;
                        changeColor(selection, true);
                    }
                    break;
                // Clears the current highlight, which does nothing when `selection` is -1, then
                // selects index 0. END does the same for the last index, which is 6 with seven
                // items.
                case SWT.HOME:
                    changeColor(selection, false);
                    selection = 0;
                    changeColor(selection, true);
                    break;
                case SWT.END:
                    changeColor(selection, false);
                    selection = items.size() - 1;
                    changeColor(selection, true);
                    break;
                default:
                    break;
            }
        }

        /**
         * Passing false makes exec launch the tool with execNoWait.
         */
        protected void doubleClickEvent() {
            exec(cmd, false);
        }
    }
}
