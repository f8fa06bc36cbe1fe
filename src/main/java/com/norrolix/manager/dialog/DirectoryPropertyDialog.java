/*
 * Shows a directory's name and path as read-only property rows, with its creation DDL. The DDL is
 * built once in the constructor with a false flag, and getDDL returns that cached string on every
 * call. getProperty builds two rows, each holding a label, the value and a description.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IDirectoryDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Directory;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class DirectoryPropertyDialog extends BasePropertyDialog {
	private Directory dir;
	private String dirDDL;

	public DatabaseObject getDatabaseObject() {
		return dir;
	}

	public DirectoryPropertyDialog(Directory dir) {
		this.dir = dir;
		IDirectoryDao dirDao = DaoFactory
				.getDao(IDirectoryDao.class);
		this.dirDDL = dirDao.buildDirectoryCreateDDL(dir, false);
	}

	protected String getTitle() {
		return Messages.getMessage(
				"com.norrolix.manager.dialog.directory_property_dialog.title",
				new Object[] { dir.getFullName() });
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.DIRECTORY);
	}

	protected SQLRow[] getProperty() {
		// Each SQLRow has three cells: the localized label, the directory's value and a localized
		// description, for the name and then the path.
		SQLRow[] sqlRow = new SQLRow[2];
		sqlRow[0] = new SQLRow(3);
		sqlRow[0].setValue(0, Messages
				.getMessage("com.norrolix.manager.dialog.directory_property_dialog.name"));
		sqlRow[0].setValue(1, dir.getName());
		sqlRow[0].setValue(2, Messages
				.getMessage("com.norrolix.manager.dialog.directory_property_dialog.name_desc"));

		sqlRow[1] = new SQLRow(3);
		sqlRow[1].setValue(0, Messages
				.getMessage("com.norrolix.manager.dialog.directory_property_dialog.path"));
		sqlRow[1].setValue(1, dir.getPath());
		sqlRow[1].setValue(2, Messages
				.getMessage("com.norrolix.manager.dialog.directory_property_dialog.path_desc"));
		return sqlRow;
	}

	protected String getDDL() {
		return dirDDL;
	}
}
