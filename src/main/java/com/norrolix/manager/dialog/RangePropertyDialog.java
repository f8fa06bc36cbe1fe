/*
 * Shows a single Range in the shared property dialog, with the range name in the title and the
 * range icon. The DDL text is built once in the constructor by the policy DAO from the range's
 * policy and the range itself. The property tab holds three rows: policy name, range name and
 * range id.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Range;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class RangePropertyDialog extends BasePropertyDialog {

	private Range range;

	@Override
	public DatabaseObject getDatabaseObject() {
		return range;
	}

	private String rangeDDL;

	private IPolicyDao policyDao = DaoFactory.getDao(
			IPolicyDao.class);
	
	public RangePropertyDialog(Range range) {
		this.range = range;
		// Built once; later changes to the range are not reflected in getDDL.
		rangeDDL = policyDao.buildRangeCreateDDL(this.range
				.getPolicy(), this.range);
	}
	
	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.range_property_dialog.title",new Object[]{range.getName()});
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.RANGE);
	}

	@Override
	protected String getDDL() {
		return rangeDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Three rows of three cells each: label, value and description, in that order.
		SQLRow[] rows = new SQLRow[3];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		rows[0].setValue(0,
				Messages.getMessage("manager.dialog.range_property_dialog.property_policy_name"));
		rows[0].setValue(1, range.getPolicy().getName());
		rows[0].setValue(2, 
				Messages.getMessage("manager.dialog.range_property_dialog.property_policy_desc"));
		
		rows[1].setValue(0,
				Messages.getMessage("manager.dialog.range_property_dialog.property_range_name"));
		rows[1].setValue(1, range.getName());
		rows[1].setValue(2,
				Messages.getMessage("manager.dialog.range_property_dialog.property_range_desc"));
		
		rows[2].setValue(0, 
				Messages.getMessage("manager.dialog.range_property_dialog.property_rangeid_name"));
		// Row 2 shows the range id beside its localised label and description.
		rows[2].setValue(1, range.getId());
		rows[2].setValue(2,
				Messages.getMessage("manager.dialog.range_property_dialog.property_rangeid_desc"));
		return rows;
	}
}
