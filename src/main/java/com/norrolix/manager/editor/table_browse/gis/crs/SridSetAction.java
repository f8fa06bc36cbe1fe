package com.norrolix.manager.editor.table_browse.gis.crs;

import com.norrolix.manager.editor.table_browse.gis.TableBrowseGisContentDialog;

import org.eclipse.jface.action.Action;

/**
 * Menu entry of the SRID drop-down: draws the geometries in the given SRID; 0 is "Simple", plain
 * x/y without a coordinate system. The entry of the SRID in use is checked.
 */
public class SridSetAction extends Action {
    private final TableBrowseGisContentDialog dialog;
    private final CrsSelectAction crsSelectAction;
    private final int srid;

    public SridSetAction(TableBrowseGisContentDialog dialog, CrsSelectAction crsSelectAction, int srid) {
        super(srid == 0 ? "Simple" : "EPSG:" + srid, Action.AS_CHECK_BOX);
        this.dialog = dialog;
        this.crsSelectAction = crsSelectAction;
        this.srid = srid;
        // The check mark is set only here, from the SRID in use when the entry is made.
        setChecked(dialog.getValueSRID() == srid);
    }

    @Override
    public void run() {
        // Once the SRID changes, the map is drawn in it.
        dialog.setValueSRID(srid);
        // The drop-down's label follows the chosen entry, e.g. "EPSG:4326" or "Simple".
        crsSelectAction.setText(getText());
    }
}
