/*
 * Toolbar drop-down for the GIS viewer's base map. Its label and the menu's checked entry both
 * read the default tile from the shared TileManagerRegistry. Choosing a tile in the menu sets that
 * default tile. Either that choice or closing the tile manager with OK updates the label and
 * reloads the dialog's geometries.
 */
package com.norrolix.manager.editor.table_browse.gis.tile;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.editor.table_browse.gis.TableBrowseGisContentDialog;
import com.norrolix.manager.editor.table_browse.gis.model.LeafletTile;
import com.norrolix.manager.editor.table_browse.gis.util.TileManagerRegistry;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Drop-down toolbar action whose label is the base map drawn. Clicking it opens the tile manager;
 * the arrow lists the visible tiles to draw another one.
 */
public class TileSelectAction extends Action {
    private final TableBrowseGisContentDialog dialog;

    public TileSelectAction(TableBrowseGisContentDialog dialog) {
        // The label is read once here from the registry's default tile, or "-" when there is none.
        // After that it changes only through setText.
        super(getActionText(), Action.AS_DROP_DOWN_MENU);
        this.dialog = dialog;
    }

    private static String getActionText() {
        LeafletTile tile = TileManagerRegistry.getInstance().getDefaultTile();
        return tile == null ? "-" : tile.getLabel();
    }

    @Override
    public void run() {
        TileManageDialog manageDialog = new TileManageDialog(dialog.getShell());
        // Cancel leaves the label and the map untouched. On OK the label is re-read from the
        // registry before the geometries are reloaded.
        if (manageDialog.open() == Window.OK) {
            setText(getActionText());
            dialog.reloadGeometryData(false);
        }
    }

    @Override
    public IMenuCreator getMenuCreator() {
        return new IMenuCreator() {
            // Built anew on each getMenu(Control) call and released in dispose.
            private MenuManager menuManager;

            @Override
            public void dispose() {
                // dispose can run before any menu was built, hence the null check.
                if (menuManager != null) {
                    menuManager.dispose();
                }
                menuManager = null;
            }

            @Override
            public Menu getMenu(Menu parent) {
                // There is no cascading submenu form. The menu only drops down from a toolbar
                // control.
                return null;
            }

            @Override
            public Menu getMenu(Control parent) {
                menuManager = new MenuManager();
                // Rebuilt each time it opens, so tile changes show at once.
                menuManager.setRemoveAllWhenShown(true);
                // Because the menu is emptied before each show, this listener refills it every
                // time. It adds one radio entry per visible tile, a separator, then an entry that
                // opens the tile manager.
                menuManager.addMenuListener(manager -> {
                    LeafletTile current = TileManagerRegistry.getInstance().getDefaultTile();
                    for (LeafletTile tile : TileManagerRegistry.getInstance().getVisibleTileList()) {
                        Action tileAction = new Action(tile.getLabel(), Action.AS_RADIO_BUTTON) {
                            @Override
                            public void run() {
                                TileManagerRegistry.getInstance().setDefaultTile(tile);
                                // The registry is written first, then this drop-down's label, then
                                // the map is redrawn.
                                TileSelectAction.this.setText(tile.getLabel());
                                dialog.reloadGeometryData(false);
                            }
                        };
                        // The check uses LeafletTile.equals, which compares id, layers definition,
                        // kind and visibility. A tile with the same id but another definition than
                        // the default shows unchecked.
                        tileAction.setChecked(tile.equals(current));
                        manager.add(tileAction);
                    }
                    manager.add(new Separator());
                    manager.add(new Action(Messages.getMessage("manager.dialog.tile_manage_dialog.title")) {
                        @Override
                        public void run() {
                            // Takes the same path as clicking the button itself, including the OK
                            // check and the reload.
                            TileSelectAction.this.run();
                        }
                    });
                });
                return menuManager.createContextMenu(parent);
            }
        };
    }
}
