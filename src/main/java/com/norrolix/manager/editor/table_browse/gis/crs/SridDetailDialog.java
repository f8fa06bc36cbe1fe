/*
 * Shows a read-only detail view of one EPSG coordinate reference system, and is marked deprecated.
 * The constructor resolves "EPSG:<srid>" through GisTransformUtil's CTS CRS factory and keeps the
 * result. createDialogArea then fills a two-column group with label and read-only text pairs for
 * the authority key, name, coordinate system, projection, type and WKT. If the lookup throws, an
 * error message is shown, the field stays null and the dialog area is left empty.
 */
package com.norrolix.manager.editor.table_browse.gis.crs;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.editor.table_browse.gis.util.GisTransformUtil;

import org.cts.crs.CoordinateReferenceSystem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@Deprecated
public class SridDetailDialog extends AbstractDialog {
    private CoordinateReferenceSystem crs;

    /**
     * The lookup runs in the constructor, so crs is already set or null by the time
     * createDialogArea builds the widgets.
     */
    public SridDetailDialog(Shell msparent, int srid) {
        super(msparent);
        this.setShellStyle(super.getShellStyle() | SWT.RESIZE | SWT.MAX);
        initCrs(srid);
    }

    private void initCrs(int srid) {
        try {
            // The integer is turned into an authority code; for example, 4326 becomes "EPSG:4326".
            crs = GisTransformUtil.getCRSFactory().getCRS("EPSG:" + srid);
        } catch (Exception e) {
            // The exception is reported and not rethrown, so the dialog can still be opened, with
            // no details.
            SimpleMessageDialog.openError(getShell(), "Error reading SRID " + srid + " details", e);
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        // The second setText replaces the first, so the title shown is the localized message.
        newShell.setText("Select Coordinate Reference System(CRS) Identifier");
        newShell.setText(Messages.getMessage("manager.dialog.srid_detail_dialog.title"));
        newShell.setSize(600, 480);
        this.setHelpAvailable(false);
        super.configureShell(newShell);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        // Without a resolved CRS none of the fields below can be filled, so the area is returned
        // empty.
        if (crs == null) {
            return rootComposite;
        }

        // Two columns: each label sits on the left and its read-only text takes the remaining
        // width.
        Group crsGroup = new Group(rootComposite, SWT.NONE);
        crsGroup.setText(Messages.getMessage("manager.dialog.srid_detail_dialog.group"));
        GridLayout gl = new GridLayout(2, false);
        crsGroup.setLayout(gl);
        crsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

        // SRID
        Label sridLabel = new Label(crsGroup, SWT.NONE);
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        gd.horizontalSpan = 1;
        sridLabel.setLayoutData(gd);
        sridLabel.setText(Messages.getMessage("manager.dialog.srid_detail_dialog.label_srid"));
        Text sridText = new Text(crsGroup, SWT.READ_ONLY | SWT.BORDER);
        sridText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The key shown comes from the CRS object, not from the srid integer passed in.
        sridText.setText(crs.getAuthorityKey());
        // Name
        Label nameLabel = new Label(crsGroup, SWT.NONE);
        gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        gd.horizontalSpan = 1;
        nameLabel.setLayoutData(gd);
        nameLabel.setText(Messages.getMessage("manager.dialog.srid_detail_dialog.label_name"));
        Text nameText = new Text(crsGroup, SWT.READ_ONLY | SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        nameText.setText(crs.getName());
        // Coordinate system name
        Label coordinateSystemLabel = new Label(crsGroup, SWT.NONE);
        gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        gd.horizontalSpan = 1;
        coordinateSystemLabel.setLayoutData(gd);
        coordinateSystemLabel.setText(Messages.getMessage("manager.dialog.srid_detail_dialog.label_cs"));
        Text coordinateSystemText = new Text(crsGroup, SWT.READ_ONLY | SWT.BORDER);
        coordinateSystemText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The coordinate system is shown through its toString form.
        coordinateSystemText.setText(crs.getCoordinateSystem().toString());
        // Projection name
        Label projectionLabel = new Label(crsGroup, SWT.NONE);
        gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        gd.horizontalSpan = 1;
        projectionLabel.setLayoutData(gd);
        projectionLabel.setText(Messages.getMessage("manager.dialog.srid_detail_dialog.label_projection"));
        Text projectionText = new Text(crsGroup, SWT.READ_ONLY | SWT.BORDER);
        projectionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // A CRS without a projection shows "N/A" instead of failing on null; the type below is
        // handled the same way.
        projectionText.setText(crs.getProjection() == null ? "N/A" : crs.getProjection().toString());
        // CRS Type
        Label typeLabel = new Label(crsGroup, SWT.NONE);
        gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        gd.horizontalSpan = 1;
        typeLabel.setLayoutData(gd);
        typeLabel.setText(Messages.getMessage("manager.dialog.srid_detail_dialog.label_type"));
        Text typeText = new Text(crsGroup, SWT.READ_ONLY | SWT.BORDER);
        typeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        typeText.setText(crs.getType() == null ? "N/A" : crs.getType().toString());
        // WKT
        Label wktLabel = new Label(crsGroup, SWT.NONE);
        gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        gd.horizontalSpan = 1;
        wktLabel.setLayoutData(gd);
        wktLabel.setText(Messages.getMessage("manager.dialog.srid_detail_dialog.label_wkt"));
        // The WKT can be long, so this field is multi-line, wraps and scrolls vertically.
        // FILL_BOTH lets it take the remaining height.
        Text wktText = new Text(crsGroup, SWT.READ_ONLY | SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        gd = new GridData(GridData.FILL_BOTH);
        wktText.setLayoutData(gd);
        wktText.setText(crs.toWKT());

        return rootComposite;
    }

    /**
     * The dialog only displays information, so it returns false here and offers no Cancel choice.
     */
    @Override
    protected boolean hasCancelButton() {
        return false;
    }
}
