/*
 * Shows a form with a tile's label and layer definition, blank for a new tile or filled from an
 * existing one, and read-only when that tile is predefined. On OK, checkFields trims and checks
 * both fields in order, warns about the first empty one and focuses it, and only on success builds
 * a user-defined tile into newTile and closes. Callers read getNewTile after open returns OK; it
 * stays null after a cancel or while validation keeps failing.
 */
package com.norrolix.manager.editor.table_browse.gis.tile;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.table_browse.gis.model.LeafletTile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Tile Define Dialog
 */
public class TileDefineDialog extends AbstractDialog {
	private Text labelText;
	private Text layerDefinitionText;
	/**
	 * Tile given to the constructor, null for a new one; it fills the fields, picks the title and
	 * supplies the visibility of the result.
	 */
	private LeafletTile orgTile;
	/**
	 * Assigned only in okPressed after validation passes, so it is null until the dialog closes
	 * with OK.
	 */
	private LeafletTile newTile;
	/**
	 * Label, definition and visibility are written by checkFields and then read by okPressed to
	 * build the tile.
	 */
	private String label;
	private String definition;
	private boolean isVisible;
	/**
	 * Only a predefined tile turns this off; createDialogArea applies it to both text fields.
	 */
	private boolean editable = true;
	
	/**
	 * Tile Define Dialog
	 * 
	 * @param parent
	 * @param tile tile to show or modify, null for a new one
	 */
	public TileDefineDialog(Shell parent, LeafletTile tile) {
		super(parent);
		setShellStyle(super.getShellStyle() | SWT.RESIZE | SWT.MAX);
		
		orgTile = tile;
		
		// A null tile counts as new and stays editable.
		if (orgTile != null && orgTile.isPredefined()) {
			editable = false;
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(this.getTitle());
		shell.setSize(600, 480);
		this.setHelpAvailable(false);
	}
	
	/** Title depending on new, show or modify */
	private String getTitle() {
		if (orgTile == null) {
			return Messages.getMessage("manager.dialog.tile_difine_dialog.title_new");
		} else if (orgTile.isPredefined()) {
			return Messages.getMessage("manager.dialog.tile_difine_dialog.title_show");
		} else {
			return Messages.getMessage("manager.dialog.tile_difine_dialog.title_modify");
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected Composite createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);

		Group g = new Group(rootComposite, SWT.NONE);
		g.setText(Messages.getMessage("manager.dialog.tile_manage_dialog.group"));
		g.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl = new GridLayout(2, false);
		g.setLayout(gl);
		
		Label labelLabel = new Label(g, SWT.NONE);
		labelLabel.setText(Messages.getMessage("manager.dialog.tile_manage_dialog.label_label"));
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gd.horizontalSpan = 1;
		labelLabel.setLayoutData(gd);
		labelText = new Text(g, SWT.BORDER);
		// A null tile leaves both fields empty.
		labelText.setText(orgTile == null ? "" : orgTile.getLabel());
		labelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		labelText.setEditable(this.editable);
		
		Label definitionLabel = new Label(g, SWT.NONE);
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gd.horizontalSpan = 1;
		definitionLabel.setLayoutData(gd);
		definitionLabel.setText(Messages.getMessage("manager.dialog.tile_manage_dialog.label_definition"));
		layerDefinitionText = new Text(g,  SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_BOTH);
		layerDefinitionText.setLayoutData(gd);
		layerDefinitionText.setText(orgTile == null ? "" : orgTile.getLayersDefinition());
		layerDefinitionText.setEditable(this.editable);
		
		return rootComposite;
	}

	/** 
	 * Validates the fields and creates the resulting tile
	 * 
	 */
	@Override
	protected void okPressed() {
		boolean success = this.checkFields();
		if (!success) {
			return;
		} else {
			// The result is always created as user-defined, also when the dialog opened on an
			// existing tile; the caller decides what it replaces.
			newTile = LeafletTile.createUserDefined(label, definition, isVisible);
			super.okPressed();
		}
	}
	
	private boolean checkFields() {
		// The trimmed text is both stored and checked, so surrounding blanks never reach the new
		// tile.
		this.label = this.labelText.getText().trim();
		
		if(StringUtil.isEmpty(label)) {
			SimpleMessageDialog.openWarning(this.getShell(), 
					Messages.getMessage("manager.dialog.tile_difine_dialog.error.empty_label"));
			this.labelText.setFocus();
			return false;
		}
		
		// The definition is read only after the label passes, so one failed OK reports a single
		// field at a time.
		this.definition = this.layerDefinitionText.getText().trim();
		
		if(StringUtil.isEmpty(definition)) {
			SimpleMessageDialog.openWarning(this.getShell(), 
					Messages.getMessage("manager.dialog.tile_difine_dialog.error.empty_definition"));
			this.layerDefinitionText.setFocus();
			return false;
		}
		
		// New tiles are visible, edited tiles keep their visibility
		this.isVisible = orgTile == null ? true : orgTile.isVisible();
		
		return true;
	}

	/** New Definition */
	public LeafletTile getNewTile() {
		return this.newTile;
	}
}
