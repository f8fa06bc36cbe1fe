/*
 * A read-only property view of one sequence for BasePropertyDialog. The sequence is either looked
 * up by id through ISequenceDao or passed in directly. Its DDL is fetched once in the constructor
 * and returned as stored afterwards. getProperty turns the sequence into ten three-column rows
 * (label, value, description) for display.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Sequence;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class SequencePropertyDialog extends BasePropertyDialog {
	private Sequence sequence;
	private String sequenceDDL;
	/**
	 * DAO used both for looking up a sequence by id and for fetching its DDL.
	 */
	private ISequenceDao sequenceDao = DaoFactory.getDao(ISequenceDao.class);
	
	@Override
	public DatabaseObject getDatabaseObject() {
		return sequence;
	}
	
	/**
	 * Takes the first sequence the id lookup returns. If the list is null or empty, both sequence
	 * and sequenceDDL stay null.
	 */
	public SequencePropertyDialog(String seqId) {
		List<Sequence> seqList = sequenceDao.getSequences(null, false, false, seqId, false, false, 0L, 0L, null);
		if(seqList != null && seqList.size() > 0) {
			sequence = seqList.get(0);
			sequenceDDL = sequenceDao.getDDL(sequence);
		}
	}
	
	/**
	 * The DDL is fetched here, once, rather than on each getDDL call.
	 */
	public SequencePropertyDialog(Sequence sequence) {
		this.sequence = sequence;
		sequenceDDL = sequenceDao.getDDL(sequence);
	}
	
	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.sequence_property_dialog.title", new Object[]{sequence.getFullName()});
	}
	
	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.SEQUENCE);
	}

	@Override
	protected String getDDL() {
		return sequenceDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Every row is created with three cells before any is filled, because each row below sets
		// columns 0 to 2: localized property name, current value and localized description.
		SQLRow[] rows = new SQLRow[10];
		for(int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		rows[0].setValue(0, Messages.getMessage("manager.dialog.sequence_property_dialog.property_schema_name"));
		rows[0].setValue(1, sequence.getSchema().getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.sequence_property_dialog.property_schema_desc"));

		rows[1].setValue(0, Messages.getMessage("manager.dialog.sequence_property_dialog.property_sequence_name"));
		rows[1].setValue(1, sequence.getName());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.sequence_property_dialog.property_sequence_desc"));

		rows[2].setValue(0, Messages.getMessage("manager.dialog.sequence_property_dialog.property_startvalue_name"));
		rows[2].setValue(1, sequence.getStartValue());
		rows[2].setValue(2, Messages.getMessage("manager.dialog.sequence_property_dialog.property_startvalue_desc"));

		rows[3].setValue(0, Messages.getMessage("manager.dialog.sequence_property_dialog.property_increment_name"));
		rows[3].setValue(1, sequence.getIncrement());
		rows[3].setValue(2, Messages.getMessage("manager.dialog.sequence_property_dialog.property_increment_desc"));
		
		rows[4].setValue(0, Messages.getMessage("manager.dialog.sequence_property_dialog.property_minvalue_name"));
		rows[4].setValue(1, sequence.getMinValue());
		rows[4].setValue(2, Messages.getMessage("manager.dialog.sequence_property_dialog.property_minvalue_desc"));
		
		rows[5].setValue(0, Messages.getMessage("manager.dialog.sequence_property_dialog.property_maxvalue_name"));
		rows[5].setValue(1, sequence.getMaxValue());
		rows[5].setValue(2, Messages.getMessage("manager.dialog.sequence_property_dialog.property_maxvalue_desc"));
		
		rows[6].setValue(0, Messages.getMessage("manager.dialog.sequence_property_dialog.property_currentvalue_name"));
		rows[6].setValue(1, sequence.getCurrentValue());
		rows[6].setValue(2, Messages.getMessage("manager.dialog.sequence_property_dialog.property_currentvalue_desc"));
		
		rows[7].setValue(0, Messages.getMessage("manager.dialog.sequence_property_dialog.property_iscache_name"));
		// A cached sequence shows the localized true text followed by its cache size in
		// parentheses, so a cache size of 20 appends "(20)". An uncached one shows only the false
		// text.
		rows[7].setValue(1, sequence.isCache() ? (Messages.getMessage("bool.true") + "(" + sequence.getCacheExp() + ")") : Messages.getMessage("bool.false"));
		rows[7].setValue(2, Messages.getMessage("manager.dialog.sequence_property_dialog.property_iscache_desc"));
		
		rows[8].setValue(0, Messages.getMessage("manager.dialog.sequence_property_dialog.property_iscycle_name"));
		rows[8].setValue(1, sequence.isCycle() ? Messages.getMessage("bool.true") : Messages.getMessage("bool.false"));
		rows[8].setValue(2, Messages.getMessage("manager.dialog.sequence_property_dialog.property_iscycle_desc"));
		
		rows[9].setValue(0, Messages.getMessage("manager.dialog.sequence_property_dialog.property_isorder_name"));
		// The cycle and order rows map their flags straight to the localized true/false text, with
		// no extra detail.
		rows[9].setValue(1, sequence.isOrder() ? Messages.getMessage("bool.true") : Messages.getMessage("bool.false"));
		rows[9].setValue(2, Messages.getMessage("manager.dialog.sequence_property_dialog.property_isorder_desc"));
		
		return rows;
	}

}
