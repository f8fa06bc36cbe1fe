/*
 * Provides a drop-down toolbar action that shows and changes the SRID used for the geometry values
 * of a TableBrowseGisContentDialog. The label reads "Simple" for SRID 0 and "EPSG:<n>" otherwise,
 * and is computed from the dialog when the action is built. Clicking the button calls run(), which
 * refuses with a warning when the current geometries carry different SRIDs; otherwise it opens a
 * SridSelectDialog and writes the chosen SRID back to the dialog. The arrow menu is rebuilt each
 * time it is shown. It lists fixed SridSetAction entries, then recent SRIDs from
 * GisRecentSridUtil, then an entry that reuses run(), then one that opens a preference page.
 */
package com.norrolix.manager.editor.table_browse.gis.crs;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.editor.table_browse.gis.TableBrowseGisContentDialog;
import com.norrolix.manager.editor.table_browse.gis.model.ManagerGeometry;
import com.norrolix.manager.editor.table_browse.gis.util.GisRecentSridUtil;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class CrsSelectAction extends Action {
    private TableBrowseGisContentDialog dialog;

    public CrsSelectAction(TableBrowseGisContentDialog dialog) {
        // AS_DROP_DOWN_MENU makes JFace render a button with an arrow and ask getMenuCreator for
        // the arrow's menu.
        super(getActionText(dialog), Action.AS_DROP_DOWN_MENU);
        this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.GIS_COORDINATE));
        this.dialog = dialog;
    }

    /**
     * Only 0 maps to "Simple"; any other value, for example 4326, becomes "EPSG:4326".
     */
    private static String getActionText(TableBrowseGisContentDialog dialog) {
        if (dialog.getValueSRID() == 0) {
            return "Simple";
        } else {
            return "EPSG:" + dialog.getValueSRID();
        }
    }

    @Override
    public void run() {
        // A new SRID would apply to all values at once, so the change is refused while the values
        // disagree.
        if (hasDistinctSrid()) {
            SimpleMessageDialog.openWarning(dialog.getShell(), Messages.getMessage("manager.action.crs_select_action.error.change_crs"));
            return;
        }
        SridSelectDialog sridSelectDialog = new SridSelectDialog(dialog.getShell(), dialog.getValueSRID());
        if (sridSelectDialog.open() == Window.OK) {
            // The label is updated before the value is pushed to the dialog, and only when the
            // user confirms with OK.
            this.setText("EPSG:" + sridSelectDialog.getSrid());
            dialog.setValueSRID(sridSelectDialog.getSrid());
        }
    }

    /**
     * -1 marks "nothing seen yet": the first geometry sets srid, and any later geometry with a
     * different SRID returns true. For SRIDs 4326, 4326, 3857 the result is true at the third. An
     * empty list or a single geometry gives false.
     */
    private boolean hasDistinctSrid() {
        int srid = -1;
        for (ManagerGeometry geometry : dialog.getCurrentValue()) {
            if (srid == -1 || srid == geometry.getSRID()) {
                srid = geometry.getSRID();
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public IMenuCreator getMenuCreator() {
        return new IMenuCreator() {
            private MenuManager menuManager;

            // Releases the manager built by the latest getMenu(Control) call and clears the field
            // so a second dispose does nothing.
            @Override
            public void dispose() {
                if (menuManager != null)
                    menuManager.dispose();
                menuManager = null;
            }


            // No menu is offered for a Menu parent; the action only supplies its drop-down for a
            // Control such as a toolbar.
            @Override
            public Menu getMenu(Menu parent) {
                return null;
            }

            @Override
            public Menu getMenu(Control parent) {
                // setRemoveAllWhenShown empties the menu before each show, so the listener below
                // refills it and the recent SRID list is read fresh every time.
                menuManager = new MenuManager();
                menuManager.setRemoveAllWhenShown(true);
                menuManager.addMenuListener(new IMenuListener() {
                    @Override
                    public void menuAboutToShow(IMenuManager manager) {
                        // Fixed entries come first, with SRID 0 last among them; each
                        // SridSetAction gets both the dialog and this action.
                        menuManager.add(new SridSetAction(dialog, CrsSelectAction.this, 4326));
                        menuManager.add(new SridSetAction(dialog, CrsSelectAction.this, 3857));
                        menuManager.add(new SridSetAction(dialog, CrsSelectAction.this, 3395));
                        menuManager.add(new SridSetAction(dialog, CrsSelectAction.this, 0));

                        menuManager.add(new Separator());
                        // The separator after the recent entries is added only when the list is
                        // non-empty, so an empty list does not produce two separators in a row.
                        List<Integer> recentSRIDs = GisRecentSridUtil.getRecentSridList();
                        if (!recentSRIDs.isEmpty()) {
                            for (Integer recentSRID : recentSRIDs) {
                                menuManager.add(new SridSetAction(dialog, CrsSelectAction.this, recentSRID));
                            }
                            menuManager.add(new Separator());
                        }
                        // This entry runs the same code as the button, so the mixed-SRID check and
                        // the selection dialog apply here too.
                        menuManager.add(new Action(Messages.getMessage("manager.action.crs_select_action.menu_other")) {
                            @Override
                            public void run() {
                                CrsSelectAction.this.run();
                            }
                        });

                        menuManager.add(new Separator());
                        menuManager.add(new Action(Messages.getMessage("manager.action.crs_select_action.menu_configuration")) {
                            @Override
                            public void run() {
                                // The preference dialog is opened on this page id and is filtered
                                // to show just that page. The local name dialog shadows the outer
                                // field inside this method.
                                String id = "com.norrolix.isql.preference.GisPreferencePage";
                                PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, id, new String[]{id}, null, 0);
                                if (dialog != null) {
                                    dialog.open();
                                }
                            }
                        });
                    }
                });

                return menuManager.createContextMenu(parent);
            }
        };
    }

}
