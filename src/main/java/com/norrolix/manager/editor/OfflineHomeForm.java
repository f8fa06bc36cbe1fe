/*
 * Builds an offline welcome panel as an SWT composite with three stacked sections: a header with a
 * logo and localized title text, a group of eight tool entries, and a launcher of four
 * documentation items. Each tool entry is a ToolItem made of an icon label and a FormText. Clicks
 * and arrow, Home and End keys move one shared selection index, and the selected entry's text gets
 * a highlight background. A double click on a tool, or picking a document, goes through exec. exec
 * resolves the path against the DM_HOME system property and, when opening or launching reports
 * failure, opens the parent folder in the system file browser instead.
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

/**
 * 脱机的欢迎窗口
 */
public class OfflineHomeForm extends Composite {
	/**
	 * Highlight used for the selected tool text and the launcher's selected document; changeColor
	 * does nothing while this is null.
	 */
	private Color selectedColor = ColorFactory.getColor(ColorFactory.toRGB("#CCE5FF"));
	/**
	 * Tool entries in creation order; a list position is the value held in selection.
	 */
	private List<ToolItem> items = new LinkedList<ToolItem>();
	/**
	 * Index into items of the highlighted tool, or -1 before anything has been selected.
	 */
	private int selection = -1;

	public OfflineHomeForm(Composite parent, int style) {
		super(parent, style);

		// 最上面的公司标示和产品介绍
		Composite infoComposite = new Composite(this, SWT.BORDER);
		infoComposite.setBackground(parent.getBackground());
		// The header stretches horizontally but keeps a fixed height of 165 pixels.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.heightHint = 165;
		infoComposite.setLayoutData(gd);
		// Two columns: the logo cell on the left, the title text on the right.
		GridLayout infoLayout = new GridLayout(2, false);
		infoLayout.marginHeight = 0;
		infoLayout.marginWidth = 0;
		infoLayout.horizontalSpacing = 0;
		infoLayout.verticalSpacing = 0;
		infoLayout.marginRight = 10;
		infoComposite.setLayout(infoLayout);

		Label label = new Label(infoComposite, SWT.NONE);
		label.setBackground(parent.getBackground());
		gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		label.setLayoutData(gd);
		label.setImage(ImageFactory.getImage(Images.LOGO));

		FormText title = new FormText(infoComposite, SWT.NO_FOCUS | SWT.WRAP | SWT.READ_ONLY);
		title.setBackground(parent.getBackground());
		gd = new GridData(SWT.FILL, GridData.CENTER, true, true);
		title.setLayoutData(gd);
		// The span font and color keys "title" and "info" must match the names registered by the
		// setFont and setColor calls below; the localized strings are inserted as markup because
		// tag parsing is enabled.
		title.setText(new StringBuilder("<form>").append("<li style=\"text\"><span font=\"title\" color=\"title\">  ")
				.append(Messages.getMessage("homeEditor.offline.title")).append("</span>").append("</li>")
				.append("<li style=\"text\" >").append("<span font=\"info\" color=\"info\">  ")
				.append(Messages.getMessage("homeEditor.offline.info")).append("</span>").append("</li>")
				.append("</form>").toString(), true, true);
		// Both header fonts reuse the face name of the parent's first font data and change only
		// the point size.
		title.setFont("title", new Font(parent.getDisplay(), parent.getFont().getFontData()[0].getName(), 14, SWT.NONE));
		title.setFont("info", new Font(parent.getDisplay(), parent.getFont().getFontData()[0].getName(), 10, SWT.NONE));
		title.setColor("title", ColorFactory.getSystemColor(SWT.COLOR_BLACK));
		title.setColor("info", ColorFactory.getSystemColor(SWT.COLOR_GRAY));

		// 中间的工具介绍
		Group toolComposite = new Group(this, SWT.DOUBLE_BUFFERED);
		toolComposite.setBackground(parent.getBackground());
		toolComposite.setText(Messages.getMessage("homeEditor.offline.tool"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		toolComposite.setLayoutData(gd);
		// Each ToolItem adds two cells, a label and a FormText, so four columns give two tools per
		// row. The eight tools fill four rows, and the key navigation's steps of two and its
		// even/odd tests depend on this shape.
		GridLayout toolLayout = new GridLayout(4, false);
		toolLayout.horizontalSpacing = 0;
		toolLayout.marginHeight = 0;
		toolLayout.marginWidth = 0;
		toolLayout.verticalSpacing = 0;
		toolLayout.marginRight = 10;
		toolComposite.setLayout(toolLayout);

		// The order of these calls fixes each tool's index from 0 to 7 and its grid position; each
		// command path is relative to DM_HOME.
		addToolItem(toolComposite, Messages.getMessage("homeEditor.offline.tool_manager"),
				Messages.getMessage("homeEditor.offline.tool_manager_info"), ImageFactory.getImage(Images.MANAGER), "tool/manager");

		addToolItem(toolComposite, Messages.getMessage("homeEditor.offline.tool_monitor"),
				Messages.getMessage("homeEditor.offline.tool_monitor_info"), ImageFactory.getImage(Images.MONITOR), "tool/monitor");

		addToolItem(toolComposite, Messages.getMessage("homeEditor.offline.tool_dts"),
				Messages.getMessage("homeEditor.offline.tool_dts_info"), ImageFactory.getImage(Images.DTS), "tool/dts");

		addToolItem(toolComposite, Messages.getMessage("homeEditor.offline.tool_console"),
				Messages.getMessage("homeEditor.offline.tool_console_info"), ImageFactory.getImage(Images.CONSOLE), "tool/console");

		addToolItem(toolComposite, Messages.getMessage("homeEditor.offline.tool_analyze"),
				Messages.getMessage("homeEditor.offline.tool_analyze_info"), ImageFactory.getImage(Images.ANALYZER), "tool/analyzer");

		addToolItem(toolComposite, Messages.getMessage("homeEditor.offline.tool_dbca"),
				Messages.getMessage("homeEditor.offline.tool_dbca_info"), ImageFactory.getImage(Images.DBCA), "tool/dbca");

		addToolItem(toolComposite, Messages.getMessage("homeEditor.offline.tool_dmservice"),
				Messages.getMessage("homeEditor.offline.tool_dmservice_info"), ImageFactory.getImage(Images.DMSERVICE), "tool/dmservice");

		// This entry points into bin rather than tool, so its command resolves to
		// DM_HOME/bin/disql.
		addToolItem(toolComposite, Messages.getMessage("homeEditor.offline.tool_disql"),
				Messages.getMessage("homeEditor.offline.tool_disql_info"), ImageFactory.getImage(Images.DISQL), "bin/disql");

		// 下面的文档介绍
		Group docComposite = new Group(this, SWT.NONE);
		docComposite.setBackground(parent.getBackground());
		docComposite.setText(Messages.getMessage("homeEditor.offline.doc"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// The document section also stretches horizontally only, with a fixed height of 180
		// pixels.
		gd.heightHint = 180;
		docComposite.setLayoutData(gd);
		docComposite.setLayout(new FillLayout());

		final Launcher docLauncher = new Launcher(docComposite, SWT.NONE);
		docLauncher.setHorizontalSpacing(80);
		docLauncher.setItemMinimumWidth(120);
		docLauncher.setBackground(parent.getBackground());
		docLauncher.setSelectedBackground(selectedColor);
		// Four columns put all four documents on a single row.
		docLauncher.setNumColumns(4);
		docLauncher.setItemStyle(SWT.CENTER);
		docLauncher.setFont(new Font(parent.getDisplay(), parent.getFont().getFontData()[0].getName(), 10, SWT.NONE));
		docLauncher.addItem(Messages.getMessage("homeEditor.offline.doc_sql"), ImageFactory.getImage(Images.DOC_SQL));
		docLauncher.addItem(Messages.getMessage("homeEditor.offline.doc_dba"), ImageFactory.getImage(Images.DOC_DBA));
		docLauncher.addItem(Messages.getMessage("homeEditor.offline.doc_develop"), ImageFactory.getImage(Images.DOC_DEVELOP));
		docLauncher.addItem(Messages.getMessage("homeEditor.offline.doc_install"), ImageFactory.getImage(Images.DOC_INSTALL));
		docLauncher.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String dir = "";
				// The launcher index is mapped to a Docs key, so these cases must follow the
				// addItem order above. Any other index leaves dir empty, and exec is then asked to
				// open the bare DM_HOME path.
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
				}
				// Documents are opened with exec's file-opening branch rather than launched as
				// programs.
				exec(dir, true);
			}
		});
	}

	/**
	 * 执行程序
	 * 
	 * @param path
	 */
	private void exec(String path, boolean doc) {
		String dir = "";
		boolean success = true;
		// DM_HOME is read from Java system properties, not from the environment, and trimmed; when
		// it is absent the base is the empty string.
		dir = System.getProperty("DM_HOME", "").trim();
		// Adds a separator unless one is already there. For example, "C:\dm" plus "tool/manager"
		// gives "C:\dm/tool/manager". An empty DM_HOME gives "/tool/manager".
		if (!dir.endsWith("\\") && !dir.endsWith("/")) dir += "/";
		dir += path;
		// The flag picks how the path is used: documents go to openFile, tools go to execNoWait,
		// which does not block the UI thread waiting for the program.
		if (doc)
			success = SystemUtil.openFile(dir);
		else
			success = SystemUtil.execNoWait(dir);
		// On failure the user is shown the containing folder. For example, "/opt/dm/tool/manager"
		// falls back to "/opt/dm/tool".
		if (!success) {
			dir = new File(dir).getParent();
			SystemUtil.openExplorer(dir);
		}
	}

	private void addToolItem(Composite parent, String text, String info, Image image, String cmd) {
		// Building a ToolItem creates its widgets in parent at once, so the order of calls sets
		// both the grid cells and the index in items.
		items.add(new ToolItem(parent, text, info, image, cmd));
	}

	/**
	 * A tool entry's widgets and command. It reads and writes the enclosing form's items and
	 * selection, so any instance's handlers act on the shared state.
	 */
	class ToolItem {
		private Label label;
		private String cmd;
		private FormText title;

		public ToolItem(Composite parent, String text, String info, Image image, String cmd) {
			this.cmd = cmd;

			// The icon is right-aligned and its cell is placed at the end, so the icon sits
			// against its own text on the right.
			label = new Label(parent, SWT.DOUBLE_BUFFERED | SWT.RIGHT);
			label.setBackground(parent.getBackground());
			label.setImage(image);
			label.setCursor(new Cursor(parent.getDisplay(), SWT.CURSOR_HAND));

			GridData gd = new GridData(GridData.END, GridData.CENTER, true, true);
			gd.minimumWidth = 60;
			label.setLayoutData(gd);

			title = new FormText(parent, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS | SWT.LEFT | SWT.WRAP | SWT.READ_ONLY);
			// Hyperlink colors are black normally and blue when active, with underline shown only
			// on hover.
			HyperlinkSettings hlSettings = new HyperlinkSettings(parent.getDisplay());
			hlSettings.setHyperlinkUnderlineMode(HyperlinkSettings.UNDERLINE_HOVER);
			hlSettings.setForeground(ColorFactory.getSystemColor(SWT.COLOR_BLACK));
			hlSettings.setActiveForeground(ColorFactory.getSystemColor(SWT.COLOR_BLUE));
			title.setHyperlinkSettings(hlSettings);
			// The default 12-point font renders the tool name; the "info" font renders the smaller
			// description line.
			title.setFont(new Font(parent.getDisplay(), parent.getFont().getFontData()[0].getName(), 12, SWT.NONE));
			title.setFont("info", new Font(parent.getDisplay(), parent.getFont().getFontData()[0].getName(), 10, SWT.NONE));
			title.setColor("title", ColorFactory.getSystemColor(SWT.COLOR_BLACK));
			title.setColor("info", ColorFactory.getSystemColor(SWT.COLOR_GRAY));
			title.setCursor(new Cursor(parent.getDisplay(), SWT.CURSOR_HAND));
			title.setBackground(parent.getBackground());
			// text and info are inserted into markup with tag parsing on, so markup characters in
			// them are interpreted rather than shown.
			title.setText(new StringBuilder("<form><li style=\"text\">").append(text).append("</li>")
					.append("<li style=\"text\">").append("<span font=\"info\" color=\"info\"> ").append(info)
					.append("</span>").append("</li>").append("</form>").toString(), true, true);
			gd = new GridData(SWT.FILL, GridData.CENTER, true, true);
			title.setLayoutData(gd);

			// The same key, click and double-click handlers are attached to both the icon and the
			// text, so either widget acts for the whole entry.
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

		protected void handleClickEvent(Event event) {
			// Finds the entry owning the clicked widget by a linear search. Clicking the entry
			// that is already selected leaves the highlight unchanged.
			for (int i = 0; i < items.size(); i++) {
				ToolItem item = items.get(i);

				if (item.label != null && (item.label.equals(event.widget) || item.title.equals(event.widget))) {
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
		 * 根据序号修改颜色
		 * 
		 * @param index
		 */
		private void changeColor(int index, boolean isSelected) {
			// An index of -1, as on the first selection, is skipped. Deselecting restores the
			// label's background, which was copied from the group's background.
			if (selectedColor != null && index != -1 && items.get(index).label != null)
				items.get(index).title.setBackground(isSelected ? selectedColor : items.get(index).label.getBackground());
		}

		/**
		 * 处理按键事件
		 * 
		 * @param event
		 */
		private void handleKeyPressedEvent(Event event) {
			// Moves within the two-column grid: even indices are left cells, odd indices right
			// cells. With no selection yet, any arrow key first selects index 0. With 8 items,
			// Down from 5 goes to 7, while Down from 6 stays put because 6 < 6 fails.
			switch (event.keyCode) {
			case SWT.ARROW_DOWN:
				if (selection == -1) {
					selection = 0;
					changeColor(selection, true);
				} else if (selection < items.size() - 2) {
					changeColor(selection, false);
					selection += 2;
					changeColor(selection, true);
				}
				break;
			// Up moves back one row only from index 2 or more, so the top row, indices 0 and 1,
			// does not move.
			case SWT.ARROW_UP:
				if (selection == -1) {
					selection = 0;
					changeColor(selection, true);
				} else if (selection >= 2) {
					changeColor(selection, false);
					selection -= 2;
					changeColor(selection, true);
				}
				break;
			// Left moves only from an odd right-hand cell, for example from 3 to 2.
			case SWT.ARROW_LEFT:
				if (selection == -1) {
					selection = 0;
					changeColor(selection, true);
				} else if (selection % 2 != 0) {
					changeColor(selection, false);
					selection -= 1;
					changeColor(selection, true);
				}
				break;
			// Right moves only from an even left-hand cell, for example from 4 to 5.
			case SWT.ARROW_RIGHT:
				if (selection == -1) {
					selection = 0;
					changeColor(selection, true);
				} else if (selection % 2 == 0) {
					changeColor(selection, false);
					selection += 1;
					changeColor(selection, true);
				}
				break;
			// Home and End jump without checking the current index, relying on changeColor to
			// ignore -1.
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
			}
		}

		/**
		 * 双击事件
		 */
		protected void doubleClickEvent() {
			// Runs this entry's command relative to DM_HOME; if that fails, exec opens its folder
			// instead.
			exec(cmd, false);
		}
	}
}
