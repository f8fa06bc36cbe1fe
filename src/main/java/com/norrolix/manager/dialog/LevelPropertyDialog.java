/*
 * Displays the read-only properties of one level. The constructor builds the level's create DDL
 * once through the policy DAO and caches it. The base dialog then pulls the title, icon, DDL text
 * and property rows through the overridden getters. The property table has three rows, for the
 * owning policy, the level name and the level id.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Level;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class LevelPropertyDialog extends BasePropertyDialog {

	private Level level;
	
	private String levelDDL;
	
	private IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class); 
	
	@Override
	public DatabaseObject getDatabaseObject() {
		return level;
	}
	
	public LevelPropertyDialog(Level level) {
		this.level = level;
		// Computed eagerly so getDDL only returns the cached text; a null level fails here at
		// construction, because its policy is read.
		this.levelDDL = policyDao.buildLevelCreateDDL(level.getPolicy(), level);
	}
	
	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.level_property_dialog.title.level_property", //$NON-NLS-1$
				level.getName());
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.LEVEL);
	}

	@Override
	protected String getDDL() {
		return levelDDL;
	}
	
	@Override
	protected SQLRow[] getProperty() {
		// Each row has three cells: index 0 is the localized label, 1 the value and 2 the
		// localized description.
		SQLRow[] rows = new SQLRow[3];
		for(int i = 0; i < rows.length; ++i) {
			rows[i] = new SQLRow(3);
		}
		
		rows[0].setValue(0, Messages.getMessage("manager.dialog.level_property_dialog.policy")); //$NON-NLS-1$
		rows[0].setValue(1, level.getPolicy().getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.level_property_dialog.the_policy")); //$NON-NLS-1$

		rows[1].setValue(0, Messages.getMessage("manager.dialog.level_property_dialog.level_name")); //$NON-NLS-1$
		rows[1].setValue(1, level.getName());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.level_property_dialog.the_level_name")); //$NON-NLS-1$
		
		rows[2].setValue(0, Messages.getMessage("manager.dialog.level_property_dialog.level_id")); //$NON-NLS-1$
		rows[2].setValue(1, level.getId());
		rows[2].setValue(2, Messages.getMessage("manager.dialog.level_property_dialog.the_level_id")); //$NON-NLS-1$
		
		return rows;
	}
}
