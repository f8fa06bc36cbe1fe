/*
 * Builds the dialog from what subclasses report about the value and from the data the operator
 * holds. createDialogArea adds the description table first. The content comes next, either
 * directly or in a text tab beside a GIS tab, followed by the edit row when the dialog is
 * editable. Large objects are read only up to maxLobSize. The decoded image belongs to the dialog
 * and is disposed with the shell. In editable mode okPressed takes the new value from the widgets,
 * lets operator.check veto it, and otherwise calls operator.saveData before closing.
 */
package com.norrolix.tool.dialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import com.norrolix.common.i18n.Messages;

/**
 * Shows (and, when editable, edits) one value: a table describing the value, then its content as
 * text, as an image for binary values, or in a GIS viewer tab for spatial values. When editable,
 * the value can be set to NULL or loaded from a file; OK hands it to the operator.
 */
public abstract class AbstractViewContentDialog extends Dialog {

	protected final String title;

	protected final AbstractViewContentOperator operator;

	protected final boolean editable;

	private Font font;

	/**
	 * Held in characters or bytes once setMaxLobSize has converted the kilobytes; -1 means no
	 * limit.
	 */
	private int maxLobSize = -1;

	/**
	 * Stays null when the content is shown as an image; okPressed and the null checkbox both allow
	 * for that.
	 */
	private StyledText contentText;

	private Button nullButton;

	private Text fileText;

	/**
	 * Decoded by createContentArea; an SWT image holds native resources, which is why it is
	 * disposed when the shell closes.
	 */
	private Image image;

	public AbstractViewContentDialog(Shell parentShell, String title, AbstractViewContentOperator operator,
			boolean editable) {
		super(parentShell);
		this.title = title;
		this.operator = operator;
		this.editable = editable;
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	/** Rows (name, value) describing the value. */
	public abstract String[][] getElements();

	/** Headers of the description table. */
	public abstract String[] getColumnNamesOfElement();

	/** Whether the value is binary (shown as an image). */
	public abstract boolean isImage();

	/** Whether the value is spatial (shown in the GIS viewer too). */
	public abstract boolean isGis();

	/** Whether the value shown is NULL. */
	public abstract boolean isNullOperatorSrc();

	/** The text shown for NULL. */
	protected abstract String getNullStr();

	public void setFont(Font font) {
		this.font = font;
	}

	/** Shows at most this many kilobytes of a large value (negative: no limit), as the preference gives it. */
	public void setMaxLobSize(int maxLobSize) {
		// The product is computed as a long and capped at Integer.MAX_VALUE: 64 gives 65536, while
		// 3000000 gives 3072000000, which is capped to 2147483647.
		this.maxLobSize = maxLobSize < 0 ? -1 : (int) Math.min(Integer.MAX_VALUE, maxLobSize * 1024L);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title == null ? "" : title); //$NON-NLS-1$
		// Disposes the decoded image when the dialog goes away; without this, its native resources
		// would outlive the dialog.
		shell.addDisposeListener(e -> {
			if (image != null) {
				image.dispose();
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		createElementTable(composite);
		// A spatial value puts the content in a tab folder with the GIS tab selected first; any
		// other value places the content straight under the description table.
		if (isGis()) {
			TabFolder tabFolder = new TabFolder(composite, SWT.TOP);
			tabFolder.setLayoutData(contentLayoutData());
			TabItem textItem = new TabItem(tabFolder, SWT.NONE);
			textItem.setText(Messages.getMessage("tool.dialog.view_content_dialog.text")); //$NON-NLS-1$
			Composite textPage = new Composite(tabFolder, SWT.NONE);
			textPage.setLayout(new GridLayout());
			createContentArea(textPage);
			textItem.setControl(textPage);
			TabItem gisItem = new TabItem(tabFolder, SWT.NONE);
			gisItem.setText(Messages.getMessage("tool.dialog.view_content_dialog.gis")); //$NON-NLS-1$
			Composite gisPage = new Composite(tabFolder, SWT.NONE);
			gisPage.setLayout(new GridLayout());
			createGisArea(gisPage);
			gisItem.setControl(gisPage);
			tabFolder.setSelection(gisItem);
		} else {
			createContentArea(composite);
		}
		if (editable) {
			createEditArea(composite);
		}
		return composite;
	}

	private GridData contentLayoutData() {
		// Each control gets a new GridData, because SWT layout data must not be shared between
		// controls.
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 560;
		data.heightHint = 320;
		return data;
	}

	private void createElementTable(Composite parent) {
		String[][] elements = getElements();
		// With no rows, no table is created at all rather than an empty one.
		if (elements == null || elements.length == 0) {
			return;
		}
		Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		for (String columnName : getColumnNamesOfElement()) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columnName);
			column.setWidth(200);
		}
		for (String[] element : elements) {
			TableItem item = new TableItem(table, SWT.NONE);
			for (int i = 0; i < element.length; i++) {
				// SWT rejects null item text, so null cells show as empty; a row shorter than the
				// header leaves its later cells blank.
				item.setText(i, element[i] == null ? "" : element[i]); //$NON-NLS-1$
			}
		}
	}

	/** The value as text, the image for a binary value that is one. */
	private void createContentArea(Composite parent) {
		Object data = operator.getData();
		// A NULL binary value skips decoding and shows the null text instead.
		if (isImage() && !isNullOperatorSrc()) {
			byte[] bytes = toBytes(data);
			if (bytes != null) {
				try (InputStream in = new ByteArrayInputStream(bytes)) {
					// Bytes that SWT cannot decode as an image leave image null, so the value
					// falls back to hex text below.
					image = new Image(parent.getDisplay(), in);
				} catch (SWTException | java.io.IOException e) {
					image = null;
				}
			}
			if (image != null) {
				ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
				scrolled.setLayoutData(contentLayoutData());
				Label imageLabel = new Label(scrolled, SWT.NONE);
				imageLabel.setImage(image);
				// The label must be sized to the image so the scrolled composite can scroll over
				// it.
				imageLabel.setSize(imageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				scrolled.setContent(imageLabel);
				return;
			}
		}
		contentText = new StyledText(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| (editable ? SWT.NONE : SWT.READ_ONLY));
		contentText.setLayoutData(contentLayoutData());
		if (font != null) {
			contentText.setFont(font);
		}
		contentText.setText(toText(data));
	}

	private String toText(Object data) {
		if (isNullOperatorSrc() || data == null) {
			// Editing a NULL value starts from empty text, while read-only mode shows getNullStr.
			return editable ? "" : getNullStr(); //$NON-NLS-1$
		}
		String text;
		if (data instanceof byte[] || data instanceof Blob) {
			byte[] bytes = toBytes(data);
			StringBuilder sb = new StringBuilder(bytes == null ? 0 : bytes.length * 2);
			if (bytes != null) {
				for (byte b : bytes) {
					// Two upper-case hex digits per byte, so bytes 0x0A and 0xFF give "0AFF".
					sb.append(String.format("%02X", b)); //$NON-NLS-1$
				}
			}
			text = sb.toString();
		} else if (data instanceof Clob) {
			try {
				Clob clob = (Clob) data;
				// Clob positions start at 1; with maxLobSize 1024, a 5000-character clob has only
				// 1024 characters fetched.
				long length = maxLobSize >= 0 ? Math.min(clob.length(), maxLobSize) : clob.length();
				text = clob.getSubString(1, (int) length);
			} catch (SQLException e) {
				text = e.getMessage();
			}
		} else {
			text = String.valueOf(data);
		}
		// The limit is applied again to the text: a binary limited to 1024 bytes gives 2048 hex
		// characters, which are cut to 1024, so 512 bytes are shown.
		if (maxLobSize >= 0 && text.length() > maxLobSize) {
			text = text.substring(0, maxLobSize);
		}
		return text;
	}

	private byte[] toBytes(Object data) {
		if (data instanceof byte[]) {
			return (byte[]) data;
		}
		if (data instanceof Blob) {
			try {
				Blob blob = (Blob) data;
				long length = maxLobSize >= 0 ? Math.min(blob.length(), maxLobSize) : blob.length();
				return blob.getBytes(1, (int) length);
			} catch (SQLException e) {
				return null;
			}
		}
		return null;
	}

	/** Creates the GIS viewer; the base shows that there is none. */
	protected void createGisArea(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(Messages.getMessage("tool.dialog.view_content_dialog.no_gis_viewer")); //$NON-NLS-1$
	}

	private void createEditArea(Composite parent) {
		Composite editComposite = new Composite(parent, SWT.NONE);
		editComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The four columns hold, from left to right, the NULL checkbox, the file label, the path
		// field and the browse button.
		editComposite.setLayout(new GridLayout(4, false));
		nullButton = new Button(editComposite, SWT.CHECK);
		nullButton.setText(Messages.getMessage("tool.dialog.view_content_dialog.set_null")); //$NON-NLS-1$
		nullButton.setSelection(isNullOperatorSrc());
		Label fileLabel = new Label(editComposite, SWT.NONE);
		fileLabel.setText(Messages.getMessage("tool.dialog.view_content_dialog.from_file")); //$NON-NLS-1$
		fileText = new Text(editComposite, SWT.BORDER);
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button browseButton = new Button(editComposite, SWT.PUSH);
		browseButton.setText(Messages.getMessage("tool.dialog.view_content_dialog.browse")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				String path = fileDialog.open();
				if (path != null) {
					fileText.setText(path);
				}
			}
		});
		nullButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing NULL disables the other ways of giving a value, matching okPressed,
				// where NULL takes precedence over a file and over text.
				boolean setNull = nullButton.getSelection();
				fileText.setEnabled(!setNull);
				browseButton.setEnabled(!setNull);
				if (contentText != null) {
					contentText.setEnabled(!setNull);
				}
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (editable) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		} else {
			// Read-only dialogs get only a Close button bound to CANCEL_ID, so okPressed, which
			// needs the edit widgets, never runs without them.
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
		}
	}

	/** Hands the edited value to the operator: NULL, a file to load, or the text. */
	@Override
	protected void okPressed() {
		boolean setNull = nullButton.getSelection();
		String path = fileText.getText().trim();
		// A path counts only when NULL is not chosen: with NULL unticked and the path
		// "/tmp/a.png", the value is that path and fileWay is true.
		boolean fileWay = !setNull && path.length() > 0;
		Object value;
		if (setNull) {
			value = null;
		} else if (fileWay) {
			value = path;
		} else if (contentText != null) {
			value = contentText.getText();
		} else {
			// An image value with no text area and no file keeps the operator's current data.
			value = operator.getData();
		}
		if (!operator.check(value, setNull, fileWay, isImage())) {
			// A failed check leaves the dialog open so the user can correct the input.
			return;
		}
		operator.saveData(value, setNull, fileWay, isImage());
		super.okPressed();
	}

}
